/*
 * Converts sheets of a spreadsheet file into tab-delimited text files by handing each sheet to
 * ExcelParser.readExcelWriteTabFile, along with lists of column indexes to be treated as dates,
 * integers and strings. convertSingleTab takes those lists as comma-separated strings for one
 * named sheet. convertMultipleTabs takes them from a JSON object keyed by sheet index and walks
 * sheets 0 to tabSize-1 in order, stopping at the first failure. The static methods run sample
 * conversions with fixed paths, and main runs only testmulti.
 */
package pelbetor.ri.asf.sa.analysis;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;
import pelbetor.ri.json.ExtJSON;
import pelbetor.ri.json.JSONArray;
import pelbetor.ri.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

public class ExcelToTab
{

	/**
	 * Each column string is split on commas into a list of strings, so "2,3" gives ["2","3"],
	 * while null or "" leaves that list empty. The result is the parser's result object; if
	 * anything throws, the stack trace is printed and the initial "Failed to convert" object is
	 * returned instead.
	 */
	public AppServerReturnObject convertSingleTab(String dateColsS, String intColsS, String stringColsS,
			boolean emptyDot, String inFile, String tab, String outFile)
	{
		AppServerReturnObject asro = new AppServerReturnObject("Failed to convert",false,null);
		try {
			System.out.println(stringColsS);
			ExcelParser parser = new ExcelParser();
			ArrayList dateCols = new ArrayList();
			ArrayList intCols = new ArrayList();
			ArrayList stringCols = new ArrayList();
			if(dateColsS != null && dateColsS.length() > 0)
			{
				// split does not trim, so "2, 3" yields " 3" with a leading space; trailing empty
				// pieces such as in "2," are dropped by String.split.
				String[] splits=dateColsS.split(",");
				dateCols = new ArrayList(Arrays.asList(splits));
			}
			if(intColsS != null && intColsS.length() >0)
			{
				String[] splits=intColsS.split(",");
				intCols = new ArrayList(Arrays.asList(splits));
			}
			if(stringColsS != null && stringColsS .length() >0)
			{
				String[] splits=stringColsS.split(",");
				stringCols = new ArrayList(Arrays.asList(splits));
			}

			// colSize and the two trailing arguments are fixed at 0 here, and the sheet is chosen
			// by the tab string exactly as passed.
			asro = parser.readExcelWriteTabFile(0, dateCols, intCols, stringCols, emptyDot, inFile, tab, 0, 0, outFile);
			if(!asro.isCallSucceed())
			{
				System.out.println(asro.getComment());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return asro;
	}
	/**
	 * The JSON maps sheet indexes written as strings to objects holding dateCols, stringCols,
	 * intCols and an optional colSize array, e.g.
	 * {"2":{"dateCols":[],"stringCols":["0"],"intCols":["2","3"]}}. Sheets with no entry are still
	 * converted, with empty lists and colSize 0. Output goes to outFolder rather than to a single
	 * file. If tabSize is 0 or negative, the loop does not run and the initial object is returned
	 * with callSucceed set to true.
	 */
	public AppServerReturnObject convertMultipleTabs(String tabsColConfigs, boolean emptyDot, int tabSize, String inFile,
			String outFolder)
	{
		AppServerReturnObject asro = new AppServerReturnObject("Failed to convert",false,null);
		try {
			// Malformed JSON is reported through the return object rather than thrown, so callers
			// see its text in the comment.
			if(!ExtJSON.isJSON(tabsColConfigs))
			{
				asro.setCallSucceed(false);
				asro.setComment("Invalid JSON string: " + tabsColConfigs);
				System.out.println("Invalid JSON string: " + tabsColConfigs);
				return asro;
			}
			JSONObject jResponse = (JSONObject)ExtJSON.toJSON(tabsColConfigs);

			for(int i = 0 ; i < tabSize ; i ++ )
			{
				ArrayList dateCols = new ArrayList();
				ArrayList intCols = new ArrayList();
				ArrayList stringCols = new ArrayList();
				int colSize = 0;
				if(jResponse.has(Integer.toString(i)))
				{
					JSONObject jCollection = (JSONObject)jResponse.get(Integer.toString(i));
					// A present entry is read for all three arrays, so each configured sheet
					// should carry dateCols, stringCols and intCols, even if they are empty.
					JSONArray ctabDateCols = (JSONArray)jCollection.get("dateCols");
					dateCols.addAll(ctabDateCols.asList());
					JSONArray ctabStringCols = (JSONArray)jCollection.get("stringCols");
					stringCols.addAll(ctabStringCols.asList());
					JSONArray ctabIntCols = (JSONArray)jCollection.get("intCols");
					intCols.addAll(ctabIntCols.asList());
					if(jCollection.has("colSize"))
					{
						JSONArray ctabColSize = (JSONArray)jCollection.get("colSize");
						// Only the first element of colSize is used, and the cast requires it to
						// be a string, e.g. ["5"] gives 5.
						colSize = Integer.parseInt((String)ctabColSize.get(0));
					}
				}

				ExcelParser parser = new ExcelParser();
				// The sheet is addressed by its index string, "0", "1" and so on, and a new parser
				// is made for every sheet.
				asro = parser.readExcelWriteTabFile(colSize, dateCols, intCols, stringCols, emptyDot, inFile, Integer.toString(i), 0, 0, outFolder);
				if(!asro.isCallSucceed())
				{
					System.out.println("Call failed in readExcelWriteTabFile " + asro.getComment());
					// Sheets before the failing one have already been written; later sheets are
					// not attempted.
					return asro;
				}
				System.out.println("Done Tab: " + i);
			}
			// The object returned is the last sheet's parser result, marked as succeeded.
			asro.setCallSucceed(true);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception replaces the last result with a fresh generic failure, so the caller
			// does not learn which sheet was reached.
			asro = new AppServerReturnObject("Failed to convert",false,null);
		}
		return asro;
	}

	public static void main(String[] args) throws Exception {
		testmulti();
	}

	/**
	 * The variables are reassigned several times and only the last values reach the call: sheet
	 * "3", no integer columns, string column "2" and no date columns. The output file is named
	 * "<user>-<session>.txt".
	 */
	public static void test_MD_Diabetes()
	{
		String dateColsS = "";
		String intColsS = "";
		String stringCols = "";
		String path = "";
		String tab = "";
		boolean emptyDot = true;
		String session_user = "";
		String session_id = "";
		String analysis_id = "" ;

		emptyDot = false;
		path = "cast\\CASTMD_Data_YLP0909.xls";
		session_user = "analyst1";
		session_id = "1";
		analysis_id = session_user + "-" + session_id;
		tab = "1";
		intColsS = "0";
		tab = "2";
		intColsS = "2,3";
		stringCols = "0" ;
		tab = "3";
		intColsS = null;
		stringCols = "2" ;

		String inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\fileupload\\" + path;
		String outFile="\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\ExcelToText\\"+analysis_id+".txt";;
		ExcelToTab ett = new ExcelToTab();
		ett.convertSingleTab(dateColsS, intColsS, stringCols, emptyDot, inFile, tab, outFile);
	}

	/**
	 * The config has entries for sheets "1" through "10", but tabSize is 12, so sheets 0 and 11
	 * are converted with empty column lists and colSize 0. Only the last inFile and outFolder
	 * assignments are used.
	 */
	public static void testmulti()
	{
		String tabsColConfigs = "";
		boolean emptyDot = true;
		int tabSize = 0;
		String inFile = "";
		String outFolder = "";

		tabsColConfigs = "{\"3\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"2\":{\"dateCols\":[],\"stringCols\":[\"0\"],\"intCols\":[\"2\",\"3\"]},\"1\":{\"dateCols\":[],\"stringCols\":[],\"intCols\":[\"0\"]},\"7\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"6\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"5\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"4\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"8\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]},\"9\":{\"dateCols\":[],\"stringCols\":[\"3\"],\"intCols\":[]},\"10\":{\"dateCols\":[],\"stringCols\":[\"2\"],\"intCols\":[]}}";
		tabSize = 12;
		inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\Exp.212 CAST-MD file.xls";
		outFolder= "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\out";

		inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\CASTMD_Example_data_v2_Simple.xls";
		outFolder= "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\out1";

		inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\Exp.212 CAST-MD file locked template redo.xls";
		outFolder= "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\out3";

		inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\Exp.212 CAST-MD file locked template redo_EW.xlsx";
		outFolder= "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\temp1\\out3";
		ExcelToTab ett = new ExcelToTab();
		ett.convertMultipleTabs(tabsColConfigs, emptyDot, tabSize, inFile, outFolder);
	}

	/**
	 * Converts the sheet named "data" with no typed columns to "<user>-<session>.txt".
	 */
	public static void test()
	{
		String dateColsS = "";
		String intColsS = "";
		String stringColsS = "";
		String path = "";
		String tab = "";
		boolean emptyDot = true;
		String session_user = "";
		String session_id = "";
		String analysis_id = "" ;

		tab = "data";
		emptyDot = false;
		path = "11370ce0-61c2-473a-b8fc-325d6dfcc91b/Updated AMG 780_ACP_immunoassay_3VAR2pl_V3 residual only.xls";
		session_user="analyst1";
		session_id = "2";
		analysis_id = session_user + "-" + session_id;

		String inFile = "\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\fileupload\\" + path;
		String outFile="\\\\fileserver.example\\ASF_Data_App_Discovery\\assays\\data\\repository\\RG\\ExcelToText\\"+analysis_id+".txt";
		ExcelToTab ett = new ExcelToTab();
		ett.convertSingleTab(dateColsS, intColsS, stringColsS, emptyDot, inFile, tab, outFile);
	}
}
