/*
 * Sends an analysis session out for review or as an error report. It zips the session folder into
 * a "reviews" folder and emails the zip, together with the originally uploaded input file, to the
 * requesting user and to a support login. processRequest checks the analysis ID and sets
 * repository_path and upload_path, then calls getDetails, which reads those fields. getDetails
 * opens the database through openDB, looks up the user's name, builds the message, zips the folder
 * and sends the mail, with closeDB always called at the end. Because the connection, statement and
 * result set are kept in fields, each instance handles one request at a time.
 */
package pelbetor.ri.asf.sa.analysis;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;
import pelbetor.ri.asf.sa.util.DestConnection;
import pelbetor.ri.asf.sa.util.FileUtil;
import pelbetor.ri.asf.sa.util.JavaMailUtil;
import pelbetor.ri.asf.sa.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

public class ReviewProcessor
{
	/**
	 * Set by openDB and released by closeDB; getDetails stores its query result in rs so that
	 * closeDB closes it.
	 */
	private DestConnection dest;
	private Connection dbConnection;
	private Statement stmt;
	private ResultSet rs;
	protected String repository_path="";
	protected String upload_path="";
	HashMap inputs = new HashMap();

	/**
	 * Attaches two files, the original upload and the review zip, and sends them through a fixed
	 * sender on the local mail host. Success means only that JavaMailUtil returned without
	 * throwing.
	 */
	public AppServerReturnObject sendEmail(String inputPath, String subject, String message, String[] to, String type, String zipFile, String sessionId) {
		AppServerReturnObject asro = new AppServerReturnObject("sendEmailForError: failed", false, null);
		try {
			String from = "review-notify@mail.example";
			String host = "localhost";
			String[] sfiles={inputPath,zipFile};
			JavaMailUtil.sendMultipleFiles(to, from, host, sfiles, message, subject, true);
			System.out.println("Email has been sent to the admin");
			asro.setCallSucceed(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return asro;
	}

	/**
	 * A JNDI lookup under java:/comp/env is tried first; any failure there, including a DataSource
	 * that is not an OracleDataSource, falls back to a DestConnection built from XMLUtil's
	 * connection string. If both fail, dbConnection stays unset and the caller's first query
	 * throws.
	 */
	public void openDB(String dbName) {
		// this method will open a connection to a database
		// establish the database connection

		try {
			try
			{
				Context initContext = new InitialContext();
				Context envContext = (Context)initContext.lookup("java:/comp/env");
				DataSource ds = (DataSource)envContext.lookup(dbName);
				OracleDataSource bds = (OracleDataSource)ds;
				String url = bds.getURL();
				// The password is looked up from the data source URL and set before getConnection.
				bds.setPassword(XMLUtil.findConnectionPwUrl(url));
				dbConnection = bds.getConnection();
			}
			catch(Exception e)
			{
				String url = XMLUtil.findConnectionString(dbName);
				dest = new DestConnection(url);
				dbConnection = dest.getConnection();
			}

			stmt = dbConnection.createStatement();

			// With auto-commit off, work is committed only when closeDB runs.
			dbConnection.setAutoCommit(false);

		}
		catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Closes the result set, then the statement, then commits and closes the connection if it is
	 * still open. Each failure is printed, not thrown.
	 */
	public void closeDB()
	{
		try {
			if (rs != null)
				rs.close();

			if (stmt != null)
				stmt.close();

			if (dbConnection != null && (!dbConnection.isClosed())) {
				dbConnection.commit();

				dbConnection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If no person row matches the login, the name stays "" and the message starts with " is
	 * requesting…". A type other than request_review or report_error leaves the subject and
	 * message empty.
	 */
	public AppServerReturnObject getDetails(String session_user, String analysisID, String type, String analysis_name) {
		AppServerReturnObject asro = new AppServerReturnObject();
		try {
			String queryString = "select * from shrdat.person_mv where pelbetor_login = ?";
			openDB("jdbc/cast");
			System.out.println(queryString);
			PreparedStatement ps = dbConnection.prepareStatement(queryString);
			ps.setString(1, session_user);
			rs = ps.executeQuery();
			String user="";
			if(rs.next())
			{
				user = rs.getString("first_name") + " " + rs.getString("last_name");
			}

			String sessionDir=repository_path +File.separator + analysisID;
			String inDir=sessionDir + File.separator +"input";

			String message="";
			String subject="";
			if(type.equalsIgnoreCase("request_review"))
			{
				subject="Review Request for " + analysis_name + " Analysis Experiment Identifier: " + analysisID;
				message = user + " is requesting review for the experiment: "+analysisID + ".\n" + "Input and result files (zipped) are attached in the email";
			}
			else if(type.equalsIgnoreCase("report_error"))
			{
				subject="Report Error for " + analysis_name + " Analysis Experiment Identifier: " + analysisID;
				message = user + " is unable to analyze experiment: "+analysisID + ".\n" + "Input and result files (zipped) are attached in the email";
			}
			String stat_person="";
			String propFile=inDir + File.separator + "parameters.txt";
			Properties input = FileUtil.loadPropertiesFile(propFile);
			// The upload_path from parameters.txt wins over the field, e.g.
			// "/appdata/…/fileupload" plus FilePath "abc/x.xls" gives ".../fileupload/abc/x.xls".
			String origInputPath=input.getProperty("upload_path", upload_path) + File.separator + input.getProperty("FilePath");
			stat_person=input.getProperty("support_staff");
			// A missing support_staff, or the literal text "null", falls back to a fixed login so
			// that the mail always has a second recipient.
			if(stat_person == null || stat_person.equalsIgnoreCase("null"))
			{
				stat_person="analyst1";
			}
			String[] to = { session_user + "@mail.example" , stat_person + "@mail.example"};

			String outFilename=repository_path+File.separator+"reviews" +File.separator+analysisID+".zip";
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFilename));
			File zipFolder = new File(sessionDir);
			int len = zipFolder.getAbsolutePath().lastIndexOf(File.separator);
			// baseName is the absolute path up to and including the last separator, e.g.
			// "/repo/u-1" gives "/repo/".
			String baseName= zipFolder.getAbsolutePath().substring(0, len + 1);
			try {
				FileUtil.addFolderToZip(zipFolder, out, baseName);
			} finally {
				out.close();
			}
			out.flush();

			asro.setCallSucceed(sendEmail(origInputPath, subject, message, to, type, outFilename, analysisID).isCallSucceed());
		} catch (Exception ce) {
			// Any failure in this method, database or file, gets the same user-configuration
			// message.
			asro.setCallSucceed(false);
			asro.setComment("The user has not been configured in the system, please report the problem to informatics");
			ce.printStackTrace();
		} finally {
			closeDB();
		}
		return asro;
	}

	/**
	 * upload_path is chosen by whether os.name contains "Windows". The ID must name a direct child
	 * of repository_path and match the login followed by "-" and digits. With user "u", "u-12"
	 * passes, while "v-12" or "u-12/.." returns "false". Pattern.quote makes regex characters in
	 * the login match literally. The method returns "true" or "false" from getDetails, or null on
	 * an exception.
	 */
	public String processRequest(String repository_path,String session_user, String analysisID, String type, String analysis_name)
	{
		AppServerReturnObject asro = new AppServerReturnObject("Failed processRequest", false, null);
		try {
			System.out.println("session_user: "+session_user);
			System.out.println("analysisID: "+analysisID);
			// determine the root based on the OS
			if ((System.getProperty("os.name")).indexOf("Windows") >= 0)
				upload_path="E:\\repository\\RG\\fileupload";
			else
				upload_path="/appdata/assays/data/repository/RG/fileupload";
			//Get repository path from client
			this.repository_path=repository_path;
			// the analysis folder lies in the repository and the analysis ID is the session user's
			if (!new File(repository_path, analysisID).getCanonicalFile().getParentFile().equals(new File(repository_path).getCanonicalFile())
					|| !analysisID.matches(Pattern.quote(session_user) + "-\\d+"))
				return "false";
			// create the repository directory if it is missing
			File f = new File(this.repository_path, "reviews");
			// The reviews folder must exist before getDetails opens its zip file there.
			if (!f.exists())
				f.mkdirs();
			asro = getDetails(session_user, analysisID, type, analysis_name);
			if(asro.isCallSucceed())
				return "true";
			else
				return "false";

		} catch (Exception ce) {
			asro.setCallSucceed(false);
			asro.setComment("The user has not been configured in the system, please report the problem to informatics");
			ce.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args) throws Exception {
		testReview();
	}

	/**
	 * The empty repository path resolves against the working directory, and the type "Review"
	 * matches neither message branch.
	 */
	public static void testReview() throws Exception
	{
		String repository_path="";
		String session_user = "analyst1";
		String analysisID="analyst1-1270507879424";
		String type="Review";
		String analysis_name="";
		ReviewProcessor ca = new ReviewProcessor();
		String result;
		result = ca.processRequest(repository_path, session_user, analysisID, type, analysis_name);
		System.out.println(result);
	}

}
