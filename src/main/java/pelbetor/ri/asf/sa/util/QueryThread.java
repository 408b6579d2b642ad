/*
 * Runs a single SQL query on its own thread and keeps the ResultSet and status flags for the code
 * that started it. run sets rs and queryExecuted only when executeQuery returns normally. If the
 * query fails, the stack trace is printed and both stay unchanged. queryProcessed and queryType
 * change only through their setters, so their meaning is up to the caller.
 */
package pelbetor.ri.asf.sa.util;

import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * QueryThread  Class is a thread used to execute a query and keep its result set
 * and execution state for the requesting class
 */
	public class QueryThread extends Thread {
	
	private Statement stmt;
	private ResultSet rs;
	private String query;
	private boolean queryExecuted = false;
	private boolean queryProcessed = false;
	private String queryType = "";
	Logger aigLogger = Logger.getLogger("rg_service");

	public QueryThread(Statement stmt, String query) {
		this.stmt = stmt;
		this.query = query;
	}

	public QueryThread(Statement stmt, String query, String queryType) {
		this.stmt = stmt;
		this.query = query;
		this.queryType = queryType;
	}

	@Override
	public void run() {
		try {
			aigLogger.info(query);
			rs = stmt.executeQuery(query);
			aigLogger.info("Executed Query: " + query);
			queryExecuted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until run has completed successfully.
	 */
	public ResultSet getRs() {
		return rs;
	}

	public boolean isQueryExecuted() {
		return queryExecuted;
	}
	public boolean isQueryProcessed() {
		return queryProcessed;
	}
	
	public String getQueryType() {
		return queryType;
	}

	public void setQueryProcessed(boolean queryProcessed) {
		this.queryProcessed = queryProcessed;
	}

	public void setQueryExecuted(boolean queryExecuted) {
		this.queryExecuted = queryExecuted;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
}
