/*
 * Opens a named database connection, runs a mapping query for one experiment, and copies data
 * files so that each is stored under its mapped name. openDB fills the shared connection,
 * statement and result fields. getDataTransformation uses those fields, and closeDB then commits
 * and closes in its finally block. rollbackDB does the same cleanup with a rollback instead of a
 * commit.
 */
package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

public class TestUtil {

	protected DestConnection dest;
	protected Connection dbConnection;
	protected Statement stmt;
	protected ResultSet rs;


	public TestUtil()
	{

	}

	/**
	 * The JNDI DataSource must be an OracleDataSource: its URL is used to look up the password,
	 * which is set before connecting. Any failure, including a failed cast, falls through to the
	 * configured connection string. Errors in that fallback are printed, which can leave stmt
	 * null.
	 */
	public void openDB(String dbName) {
		try {
			try {
				Context initContext = new InitialContext();
				Context envContext = (Context) initContext.lookup("java:/comp/env");
				DataSource ds = (DataSource) envContext.lookup(dbName);
				OracleDataSource bds = (OracleDataSource) ds;
				String url = bds.getURL();
				bds.setPassword(XMLUtil.findConnectionPwUrl(url));
				dbConnection = bds.getConnection();

			} catch (Exception e) {
				String url = XMLUtil.findConnectionString(dbName);
				System.out.println(url);
				dest = new DestConnection(url);
				dbConnection = dest.getConnection();
			}
			stmt = dbConnection.createStatement();
			dbConnection.setAutoCommit(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void closeDB() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			// Commits before closing, so pending changes on this connection are kept; rollbackDB
			// discards them instead.
			if(dbConnection !=null &&  !dbConnection.isClosed()) {
				dbConnection.commit();
				dbConnection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void rollbackDB() {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}

			if(dbConnection !=null &&  !dbConnection.isClosed()) {
				dbConnection.rollback();
				dbConnection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public AppServerReturnObject getDataTransformation(String experiment_id) {
		
		AppServerReturnObject asro = new AppServerReturnObject("Failed in runQuery", false, null);
		
		try {
			
			String queryString = "";
			
			// The single bind parameter is the experiment id. Each row gives a source file name in
			// sane_props_file_name and a target name in rainier_props_file_name.
			queryString = "select rp.r_sample_id, rp.r_props_id as rainier_props_file_name, sp.s_sample_id, sp.s_props_id as sane_props_file_name "+'\n'
							+"from "+'\n'
							+"(select s.id as r_sample_id, bd.value_text as s_sample_id"+'\n'
							
							+"from   svc_rainier_ro.bat_file@rainier_test bf, bat_column@rainier_test bc, bat_row@rainier_test br, bat_data@rainier_test bd, sample_source@rainier_test ss, sample@rainier_test s"+'\n'
							+"where  bf.experiment_id = ? and"+'\n'
							+"bc.bat_file_id = bf.id and"+'\n'
							+"bc.column_number = 2 and"+'\n'
							+"br.bat_file_id = bf.id and"+'\n'
							+"bd.bat_row_id = br.id and"+'\n'
							+"bd.bat_column_id = bc.id and"+'\n'
							+"ss.id = br.sample_source_id and"+'\n'
							+"s.sample_source_id = ss.id) r, OMICSHUB_MART.RAINIER_PROPS_MAP rp, OMICSHUB_MART.sane_PROPS_MAP sp"+'\n'
							+"where  "+'\n'
							+"r.r_sample_id = rp.r_sample_id"+'\n'
							+"and r.s_sample_id = sp.s_sample_id "+'\n';
			
			System.out.println(queryString);
			
			this.openDB("jdbc/omicshubmart");
			PreparedStatement ps = dbConnection.prepareStatement(queryString);
			ps.setString(1, experiment_id);
			rs= ps.executeQuery();
			
			String rainier_props_file_name_path;
			String sane_props_file_name_path;
			String path ="\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\omicsHub\\rainier\\"+experiment_id;
			String new_path ="\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\omicsHub\\rainier\\"+experiment_id+"\\renamed";
			// mkdir creates only the renamed level, so the experiment directory itself must
			// already exist.
			File f =  new File(new_path);
			if (!f.exists())
			{
				f.mkdir();
			}
			// copy each source file to the renamed directory under its mapped name
			while (rs.next()) {
				String rainier_props_file_name = rs.getString("rainier_props_file_name");
				String sane_props_file_name = rs.getString("sane_props_file_name");
				
				
				// For example, with experiment 437, source name A and target name B, the file
				// A.CEL in the experiment directory is copied to B.CEL in its renamed
				// subdirectory.
				sane_props_file_name_path = path + File.separator + sane_props_file_name + ".CEL";
				rainier_props_file_name_path = new_path + File.separator + rainier_props_file_name+ ".CEL";
				FileUtil.fileBinCopy(sane_props_file_name_path, rainier_props_file_name_path);
			}

			// Reached once the loop finishes without an exception; zero rows still counts as
			// success.
			asro.setCallSucceed(true);

			return asro;
		}catch (Exception e){
			asro.setCallSucceed(false);
			e.printStackTrace();
			return asro;
		}
			finally {
				// closeDB runs on both return paths, so it commits even after a failure.
				this.closeDB();
			
		}
	}
	

	public static void main(String[] args) {
		testCopyFiles();
	}
	/**
	 * Runs the copy for experiment 437 and ignores the returned status.
	 */
	public static void testCopyFiles()
	{

		AppServerReturnObject asro=null;
		TestUtil tu = new TestUtil();
		String experiment_id = null;
		experiment_id = "437";
		asro=tu.getDataTransformation(experiment_id);
	}

}
