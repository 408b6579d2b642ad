/*
 * Sets up one analysis on the file system. It picks a repository root and an upload root, makes an
 * analysis ID, creates <repository>/<ID>/input and <repository>/<ID>/output folders, writes the
 * request properties to input/parameters.txt, and copies or converts the uploaded file into the
 * input folder. create runs these steps in that order and stops at the first failed
 * AppServerReturnObject. process wraps create, writes a failure comment to output/feedback.txt,
 * and answers with the ID as a small XML document. createInputOutputFolders fills the folder-path
 * fields, so saveParameters and saveInputFile depend on it having run first.
 */
package pelbetor.ri.asf.sa.analysis;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;
import pelbetor.ri.asf.sa.util.FileUtil;
import pelbetor.ri.asf.sa.util.JavaMailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Properties;

public class CreateAnalysisID {

	protected String repository_path = "";
	protected String upload_path = "";
	protected String session_user = "";
	/**
	 * Names the analysis folder and is the value handed back by process and create.
	 */
	protected String analysisId = "";
	/**
	 * These stay empty until createInputOutputFolders sets them; later steps build their file
	 * paths from them.
	 */
	protected String inputFolder = "";
	protected String outputFolder = "";
	/**
	 * Holds the request parameters; create adds inFile and upload_path to them before they are
	 * written to parameters.txt.
	 */
	protected Properties input = new Properties();

	public CreateAnalysisID() {

		// Windows hosts get a network share path; every other host gets a local Unix path.
		if (System.getProperty("os.name").indexOf("Windows") >= 0) {
			repository_path = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\ExcelToText";
			upload_path = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\fileupload";
		} else {
			repository_path = "/appdata/assays/data/repository/RG/ExcelToText";
			upload_path = "/appdata/assays/data/repository/RG/fileupload";
		}

		// The ID is the prefix RG- followed by the current time in milliseconds.
		analysisId = "RG-"+ System.currentTimeMillis();
	}

	public CreateAnalysisID(Properties input) {
		this.input = input;
		String repository_path = input.getProperty("repository_path");
		String upload_path = input.getProperty("upload_path");

		// A property that is missing, empty or the literal text null (in any case) falls back to
		// the same per-OS default the no-argument constructor uses.
		if (repository_path != null && !repository_path.equalsIgnoreCase("null") && repository_path.length() > 0) {
			this.repository_path = repository_path;
		} else {
			if (System.getProperty("os.name").indexOf("Windows") >= 0) {
				this.repository_path = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\ExcelToText";
			} else {
				this.repository_path = "/appdata/assays/data/repository/RG/ExcelToText";
			}
		}

		if (upload_path != null && !upload_path.equalsIgnoreCase("null") && upload_path.length() > 0) {
			this.upload_path = upload_path;
		} else {
			if (System.getProperty("os.name").indexOf("Windows") >= 0) {
				this.upload_path = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\fileupload";
			} else {
				this.upload_path = "/appdata/assays/data/repository/RG/fileupload";
			}
		}

		session_user = input.getProperty("session_user");
		// The ID is the user name, a dash and the current milliseconds, e.g. analyst-123; a
		// missing session_user yields an ID starting with null-.
		analysisId = session_user + "-" + System.currentTimeMillis();
	}

	public byte[] process() {

		AppServerReturnObject asro = create();

		// On failure the comment goes to feedback.txt in the output folder, but the ID is still
		// returned below, so callers get a reply either way.
		if (!asro.isCallSucceed()) {
			String feedbackPath = outputFolder + File.separator + "feedback.txt";
			String message = asro.getComment();
			System.out.println("Call failed, message is: " + message);
			FileUtil.writeStringFile(message, feedbackPath);
		}

		// For ID analyst-123 the reply is <?xml
		// version="1.0"?><ResultContent>analyst-123</ResultContent>, encoded with the platform
		// default charset.
		String resultsString = "<?xml version=\"1.0\"?><ResultContent>" + analysisId + "</ResultContent>";

		return resultsString.getBytes();
	}

	public AppServerReturnObject create() {
		AppServerReturnObject asro = null;

		try {

			String inFile = upload_path + File.separator + input.getProperty("FilePath");
			// These are stored before saveParameters runs, so the saved parameters record the
			// resolved input path and upload root.
			input.setProperty("inFile", inFile);       
            input.setProperty("upload_path", upload_path);

			// ***** Creating input and output folder
			asro = createInputOutputFolders();
			if (!asro.isCallSucceed()) {
				return asro;
			}

			// **** Saving Parameters
			System.out.println("Save Parameters");
			asro = saveParameters();
			// Waits two seconds after saving before the result is checked and the input file is
			// handled.
			Thread.sleep(2000);
			if (!asro.isCallSucceed()) {
				return asro;
			}

			// **** Saving input file
			System.out.println("Save file");
			// The target is input.txt in the input folder; the multi-tab Excel branch does not use
			// this target and passes the input folder to the converter instead.
			asro = saveInputFile(inFile, inputFolder + File.separator + "input.txt",null);
			if (!asro.isCallSucceed()) {
				System.out.println("Call failed in saveInputFile " + asro.getComment());
				return asro;
			}

			// On success the analysis ID is carried as the return object.
			asro.setReturnObject(analysisId);
			asro.setCallSucceed(true);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an interrupted sleep, becomes a failed result whose comment
			// contains the exception text.
			return new AppServerReturnObject("Failed to create the analysis ID: " + e, false, null);
		}

		return asro;
	}

	/**************************************************************************************************************************
	 * method creating the master input and output folders
	 * 
	 **************************************************************************************************************************/
	public AppServerReturnObject createInputOutputFolders() {
		// Starts as a failure, so an exception inside the try returns this preset comment.
		AppServerReturnObject asro = new AppServerReturnObject("Failed to create the input and output folders", false, null);

		try {
			// **** create analysis input master folder
			System.out.println("create input folders: ");
			// E.g. root /r and ID analyst-123 give /r/analyst-123/input and /r/analyst-123/output.
			inputFolder = repository_path + File.separator + analysisId + File.separator + "input";
			File inputFolderF = new File(inputFolder);
			inputFolderF.mkdirs();

			// **** create analysis output master folder
			outputFolder = repository_path + File.separator + analysisId + File.separator + "output";
			File outputFolderF = new File(outputFolder);
			outputFolderF.mkdirs();

			// Tests the folders themselves rather than the mkdirs return values, so folders that
			// already exist still count as success.
			asro.setCallSucceed(inputFolderF.isDirectory() && outputFolderF.isDirectory());

			System.out.println(inputFolder);
			System.out.println(outputFolder);
		} catch (Exception e) {
		}
		return asro;
	}

	/**************************************************************************************************************************
	 * call java method/call to write input parameters into a file called
	 * parameters
	 * 
	 **************************************************************************************************************************/
	public AppServerReturnObject saveParameters() {
		AppServerReturnObject asro = new AppServerReturnObject();
		try {
			// Writes every current input property, including the two that create added.
			FileUtil.writePropertiesFile(inputFolder + File.separator + "parameters.txt", input);
			asro.setCallSucceed(true);
		} catch (Exception e) {
			asro.setComment("Failed to save parameters: " + e);
		}
		return asro;
	}

	/**************************************************************************************************************************
	 * call java method/call to save input file (converting from xls to tab)
	 * into input folder
	 * 
	 **************************************************************************************************************************/
	public AppServerReturnObject saveInputFile(String inFile, String outFile, HashMap tabsColConfigs) {
		AppServerReturnObject asro = new AppServerReturnObject();
		try {
			
			String fileType = input.getProperty("FileType");
			String tabSize = input.getProperty("tabSize");
			
			System.out.println("Saving file: " + inFile + "\n" + outFile + "\n" + fileType);

			// FileType is matched ignoring case; a missing or unrecognised type falls through to a
			// plain binary copy.
			if (fileType != null && fileType.equalsIgnoreCase("EXCEL_SINGLETAB")) {
				ExcelToTab ett = new ExcelToTab();
				String emptyDot = input.getProperty("emptyDot");		    
				boolean emptyDotB = false;
				// emptyDotB is true only for the text true in any case; any other value, including
				// a missing one, leaves it false.
				if (emptyDot != null && !emptyDot.equalsIgnoreCase("null") && emptyDot.length() > 0) {
					if (emptyDot.equalsIgnoreCase("true")) {
						emptyDotB = true;
					}
				}
				
				// The column lists and the tab are passed as raw property strings, and the
				// converter's result is returned as is.
				return ett.convertSingleTab(input.getProperty("dateColsS"),input.getProperty("intColsS"),input.getProperty("stringColsS"),emptyDotB,inFile, input.getProperty("tab"), outFile);
				
			} 
			else if (fileType != null && fileType.equalsIgnoreCase("EXCEL_MULTITAB")) {
				
				ExcelToTab ett = new ExcelToTab();			
				String emptyDot = input.getProperty("emptyDot");		    
				boolean emptyDotB = false;
				if (emptyDot != null && !emptyDot.equalsIgnoreCase("null") && emptyDot.length() > 0) {
					if (emptyDot.equalsIgnoreCase("true")) {
						emptyDotB = true;
					}
				}
				// tabSize must be an integer string; a missing or non-numeric value throws, and
				// the catch below turns that into a failed result.
				return ett.convertMultipleTabs(input.getProperty("tabsColConfigs"), emptyDotB, Integer.parseInt(tabSize), inFile, inputFolder);
			} 
		    
			else if (fileType != null && fileType.equalsIgnoreCase("TAB_TITLE_MAP")) {
				
				// The title map sits beside outFile; e.g. /in/input.txt gives /in/title_map.txt.
				String title_map_file = outFile.substring(0, outFile.lastIndexOf(File.separator)) + File.separator + "title_map.txt";
				
				PrintStream ps = new PrintStream(new FileOutputStream(outFile));
				PrintStream ps_map = new PrintStream(new FileOutputStream(title_map_file));
				String items = "";
				BufferedReader br = new BufferedReader(new FileReader(inFile));
				String line = null;
				int i = 0;
				String[] titles;
				String mapped_title = null;
				// Matches runs of characters other than ASCII letters, digits and commas; keeping
				// commas means the header still splits into the same columns.
				String replace = "[^a-zA-Z0-9,]+";
				while ((line = br.readLine()) != null) {
					
					// Only the first line is a header. Each title is written to the map as
					// original=mapped; e.g. Dose (uM) becomes Dose_uM_, so the map line reads Dose
					// (uM)=Dose_uM_.
					if(i == 0){					
						titles = line.split(",");
						for (int t = 0; t < titles.length; t++) {
						   mapped_title = titles[t].replaceAll(replace, "_").replaceAll(" ", "_");
					       ps_map.println(titles[t]+"="+mapped_title);
					       ps_map.flush();
						}
						// The written header uses the mapped titles, so it matches the right-hand
						// side of each map line.
						line = line.replaceAll(replace, "_").replaceAll(" ", "_");
					}	
					
					i++;
					// Every line, header included, is written with each comma turned into a tab,
					// including commas inside quotes.
					ps.println(line.replaceAll(",", "\t"));
					ps.flush();
				}

				ps.close();
				ps_map.close();
				br.close();
				asro.setCallSucceed(true);
			} else {
				// Any other file type is copied byte for byte, and the copy's result is returned.
				return FileUtil.fileBinCopy(inFile, outFile);
			}
		} catch (Exception e) {
			asro.setComment("Failed to save input file: " + e);
			return asro;
		}
		return asro;
	}

	/**********************************************************************************
	 * 
	 * Method to send Email to if process failed
	 * 
	 **********************************************************************************/

	public AppServerReturnObject sendEmail(String message, String session_user, String session_id) {
		// Starts as a failure; only a completed send marks it succeeded.
		AppServerReturnObject asro = new AppServerReturnObject("sendEmailForError: failed", false, null);
		try {
			String from = "discovery@example.com (AIG) ";
			String host = "smtp.mail.example";
			String subject = "";
			if (message == null) {
				message = "";
			}

			// A missing user falls back to analyst, so the second recipient address can still be
			// built.
			if (session_user == null || session_user.length() == 0) {
				session_user = "analyst";
			}
			// Sends to two recipients: a fixed address and one built from the user name.
			String[] to = { "analyst@example.com", session_user + "@example.com" };
			subject = "The compound combination calculation for session_id:" + session_id;
			// The body starts with Process Failed on its own line, followed by the given message
			// or by nothing.
			message = "Process Failed\n" + message;

			JavaMailUtil.sendMultipleFiles(to, from, host, null, message, subject, true);
			System.out.println("Email has been sent to the admin");
			asro.setCallSucceed(true);
			return asro;
		} catch (Exception e) {
			System.out.println("Email failed");
			asro.setComment("Email: failed " + e);
			return asro;
		}
	}

	/**
	 * Runs create once with sample properties and prints the outcome; FileType TXT takes the
	 * binary-copy branch of saveInputFile.
	 */
	public static void main(String[] args) throws Exception {

		AppServerReturnObject asro = null;
		Properties p = new Properties();
		p.setProperty("FileType", "TXT");
		p.setProperty("FilePath", "cast\\DrugComb_data_template.txt");
		p.setProperty("normalization", "Neutral-Positive");
		p.setProperty("repository_path",
				"\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\cast_combstudy\\DEV\\analysis");
        
		p.setProperty("session_user", "analyst");
		CreateAnalysisID caid = new CreateAnalysisID(p);

		asro = caid.create();

		if (!asro.isCallSucceed()) {
			System.out.println("Failed: " + asro.getComment());
		} else {
			System.out.println("Done: " + asro.getReturnObject());
		}
		return;
	}

}
