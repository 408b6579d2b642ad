/*
 * Opens a database connection by name, runs read-only SQL and packs the rows into
 * AppServerReturnObject results. Each query method calls openDB, works through the shared stmt and
 * rs fields, and closes everything before returning. getSingleValue and getPairValue close in a
 * finally block, and callProcedure closes on both its exit paths. Because the connection is
 * carried in fields, one instance must not serve two calls at once.
 */
package pelbetor.ri.asf.sa.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * The StandardDbInfo class implements a standard DB access for prepared SQL queries.
 * No update DML allowed!
 */
public class StandardDbInfo {

	private Properties assayProperties;
	/**
	 * Set only by the fallback path of openDB, and released in closeDB.
	 */
	private DestConnection dest;
	private Connection dbConnection;
	private Statement stmt;
	private ResultSet rs;
	private String loginid;
	Logger aigLogger = Logger.getLogger("rg_service");

	/**
	 * Tries the container's JNDI DataSource first. On any exception it builds a connection from
	 * the configured connection string instead. Failures in either path are printed, not thrown,
	 * so stmt may stay null and the caller's next executeQuery then fails inside the caller's own
	 * try block.
	 */
	public void openDB(String dbName) {
	
		try {
			
			try {
				Context initContext = new InitialContext();
				Context envContext = (Context) initContext.lookup("java:/comp/env");
				DataSource ds = (DataSource) envContext.lookup(dbName);
				dbConnection = ds.getConnection();
			} catch (Exception e) {
	            //If the JNDI lookup failed, fall back to the
	            //configured connection string
				String url = XMLUtil.findConnectionString(dbName);
				aigLogger.info("url: "+ url);
				dest = new DestConnection(url);
				dbConnection = dest.getConnection();

			}
			// Auto-commit is turned off here, and closeDB neither commits nor rolls back.
			stmt = dbConnection.createStatement();
			dbConnection.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes in order: result set, statement, connection, then the fallback DestConnection. The
	 * first exception skips all remaining steps.
	 */
	public void closeDB() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if(dbConnection !=null) {
				if (!dbConnection.isClosed()) {
					dbConnection.close();
				}
			}
			if (dest != null) {
				dest.closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Performs the same steps as closeDB.
	 */
	public void closeNoRsDB() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if(dbConnection !=null) {
				if (!dbConnection.isClosed()) {
					dbConnection.close();
				}
			}
			if (dest != null) {
				dest.closeConnection();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a Vector holding the first column of every row as a string, in row order. An empty
	 * result still succeeds, with an empty Vector. The return inside try still runs closeDB
	 * through finally. On any exception the result has callSucceed false and carries the given
	 * comment.
	 */
	public AppServerReturnObject getSingleValue(String queryString,String dbname, String comment) {
		AppServerReturnObject appServerReturnObject = new AppServerReturnObject(comment, false, null);
		Vector result = new Vector();
		try {

			openDB(dbname);

			aigLogger.info(queryString);
			rs = stmt.executeQuery(queryString);
			while (rs.next()) {
				result.addElement(rs.getString(1));
			}
						
			appServerReturnObject.setCallSucceed(true);
			appServerReturnObject.setReturnObject(result); 
			return appServerReturnObject;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
		appServerReturnObject.setCallSucceed(false);
		appServerReturnObject.setComment(comment);
		return appServerReturnObject;
	}
	/**
	 * Returns a HashMap with two entries. "keys" is an ArrayList of first-column values in row
	 * order, and "values" is a HashMap from the first column to the second. allOption and
	 * noneOption put Any and None ahead of the rows. A duplicated first-column value appears twice
	 * in keys but keeps only its last second-column value in values.
	 */
	public AppServerReturnObject getPairValue(String queryString,String dbname,
			boolean allOption, boolean noneOption, String comment) {
		AppServerReturnObject appServerReturnObject = new AppServerReturnObject(comment, false, null);
		HashMap result = new HashMap();
		HashMap values = new HashMap();
		ArrayList keys = new ArrayList();
		try {

			openDB(dbname);
			aigLogger.info(queryString);
			if (allOption) {
				values.put("Any", "Any");
				keys.add("Any");
			}
			if (noneOption) {
				values.put("None", "None");
				keys.add("None");
			}
			rs = stmt.executeQuery(queryString);
			while (rs.next()) {
				values.put(rs.getString(1), rs.getString(2));
				keys.add(rs.getString(1));
			}
			
			result.put("keys",keys);
			result.put("values",values);
			appServerReturnObject.setCallSucceed(true);
			appServerReturnObject.setReturnObject(result); 
			return appServerReturnObject;

		} catch (Exception e) {
			aigLogger.error("Error in "+ queryString, e);
		} finally {
			closeDB();
		}
		appServerReturnObject.setCallSucceed(false);
		appServerReturnObject.setComment(comment);
		return appServerReturnObject;
	}
	
    /**
     * Opens the fixed assay catalogue source and calls the stored procedure with input 5141 and
     * five cursor outputs. It then prints selected columns of the second cursor only; the other
     * four cursors are registered but not read.
     */
    public AppServerReturnObject callProcedure() {
    	AppServerReturnObject appServerReturnObject = new AppServerReturnObject();
    	try {
    		
    		// Remember to add jdbc/assaycatalog to context.xml if run in eclipse
    		this.openDB("jdbc/assaycatalog");

    		String queryString = "{call ADS.ASSAY_CATALOG.Get_Assay(?,?,?,?,?,?)}";
    		CallableStatement cstmt = dbConnection.prepareCall(queryString);
    		cstmt.setInt(1, 5141);
    		cstmt.registerOutParameter(2, OracleTypes.CURSOR);
    		cstmt.registerOutParameter(3, OracleTypes.CURSOR);
    		cstmt.registerOutParameter(4, OracleTypes.CURSOR);
    		cstmt.registerOutParameter(5, OracleTypes.CURSOR);
    		cstmt.registerOutParameter(6, OracleTypes.CURSOR);
    		cstmt.execute();
    		rs = (ResultSet) cstmt.getObject(2);

    		while (rs.next()) {
    			System.out.println("Assay_Id: " + rs.getString("ASSAY_ID"));
    			System.out.println("Assay_class: " +rs.getString("Assay_class"));
    			System.out.println("ASSAY_NAME: " + rs.getString("ASSAY_NAME"));
    			System.out.println("DESCRIPTION: " + rs.getString("DESCRIPTION"));
    			System.out.println("ASSAY_STATUS: " + rs.getString("ASSAY_STATUS"));
    		}

    		cstmt.close();
    		this.closeDB();
    		return appServerReturnObject;
    	}catch (Exception e){
    		// On failure the connection is closed, and the result carries callSucceed false and a
    		// fixed message.
    		this.closeDB();
    		appServerReturnObject.setCallSucceed(false);
    		appServerReturnObject.setComment("The user has not been configured in the system, please report the problem to informatics");
    		e.printStackTrace();
    		return appServerReturnObject;
    	}
    } 
    

	/**
	 * Runs testPairedValue. On success that test prints a map size of 2, since the map always
	 * holds exactly the keys and values entries.
	 */
	public static void main(String[] args) {

		testPairedValue();
	}
	public static void testAssay() {
		
		StandardDbInfo sdinfo = new StandardDbInfo();
		sdinfo.callProcedure();
	}
	public static void testSingleValue() {
		
		StandardDbInfo sdinfo = new StandardDbInfo();
		AppServerReturnObject asro = sdinfo.getSingleValue("select assay_number from bio_assay","RS3T_Bruno","");
		if (asro.isCallSucceed()){
			Vector v =(Vector)asro.getReturnObject();
			System.out.println(v.size());
			
		}
		
		
	}

	public static void testSingleValuePK() {
		
		StandardDbInfo sdinfo = new StandardDbInfo();
		AppServerReturnObject asro = sdinfo.getSingleValue("select project_name from ppd.project","PK","");
		if (asro.isCallSucceed()){
			Vector v =(Vector)asro.getReturnObject();
			System.out.println(v.size());
		}
	}
	public static void testPairedValue() {
		
		StandardDbInfo sdinfo = new StandardDbInfo();
		AppServerReturnObject asro = sdinfo.getPairValue("select project_id, name from rgdh.project where project_id = 10690","jdbc/aigrgdh",false,false,"");
		if (asro.isCallSucceed()){
			HashMap h =(HashMap)asro.getReturnObject();
			System.out.println(h.size());
			System.out.println(h);
		}
	}
}
