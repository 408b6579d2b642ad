/*
 * Checks ExcelToTab's conversion of workbook sheets into tab-separated text files, with each
 * workbook written to a temporary folder through the Workbooks helper. A single sheet is chosen by
 * index or by name, and converted with or without column types and dot filling. Several sheets are
 * converted from a JSON configuration keyed by sheet index, one output file per sheet.
 * Configuration and size errors are expected to fail with a comment.
 */
package pelbetor.ri.asf.sa.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;

/**
 * The Excel to tab conversions CreateAnalysisID rests on.
 */
class ExcelConversionTest {

	@TempDir
	File tmp;

	// 43831 = 01/01/2020
	private static final Object[][] DATA = { { "Date", "Count", "Code", "Value", "Note", "Sum" },
			{ 43831.0, 12.7, 1234.0, 2.5, "  padded ", "=B2*2" }, {}, { 43832.0, 3.2, 77.0, 2.0, null, null } };

	@Test
	void singleTabDateIntStringAndEmptyDotColumns() throws Exception {
		File in = Workbooks.write(new File(tmp, "in.xlsx"), "Cover", new Object[][] { { "x" } }, "Data", DATA);
		File out = new File(tmp, "out.txt");
		ExcelToTab ett = new ExcelToTab();
		// Sheet '1' is the second sheet, Data. With column arguments '0', '1', '2' the date serial
		// prints as MM/dd/yyyy, 12.7 is cut to 12 and 1234.0 to 1234, while 2.5 and the formula's
		// cached 25.4 keep their decimals.
		assertTrue(ett.convertSingleTab("0", "1", "2", true, in.getPath(), "1", out.getPath()).isCallSucceed());
		// The empty row is dropped and text is trimmed. Every line ends with a tab, and with the
		// flag set a missing cell prints as a dot.
		assertEquals("Date\tCount\tCode\tValue\tNote\tSum\t\n01/01/2020\t12\t1234\t2.5\tpadded\t25.4\t\n"
				+ "01/02/2020\t3\t77\t2.0\t.\t.\t\n", AnalysisServletsTest.read(out));

		// by sheet name, no column types, no dots
		ett.convertSingleTab(null, "", null, false, in.getPath(), "Data", out.getPath());
		// Without column arguments, numbers keep their Double text such as 43831.0, and missing
		// cells stay empty.
		assertEquals("Date\tCount\tCode\tValue\tNote\tSum\t\n43831.0\t12.7\t1234.0\t2.5\tpadded\t25.4\t\n"
				+ "43832.0\t3.2\t77.0\t2.0\t\t\t\n", AnalysisServletsTest.read(out));

		// a sheet that is not there fails
		assertFalse(ett.convertSingleTab(null, "", null, false, in.getPath(), "None", out.getPath()).isCallSucceed());
	}

	@Test
	void multipleTabsFromTheJsonConfiguration() throws Exception {
		File in = Workbooks.write(new File(tmp, "in.xls"), "Plate Data", DATA, "Summary",
				new Object[][] { { "n", "mean" }, { 3.0, 1.5 } });
		File outFolder = new File(tmp, "out");
		outFolder.mkdirs();
		ExcelToTab ett = new ExcelToTab();
		// Configures sheet 0 only: column 0 as a date, columns 1 and 2 as whole numbers, and
		// colSize 3 so that just the first three columns are read.
		String config = "{\"0\":{\"dateCols\":[\"0\"],\"stringCols\":[],\"intCols\":[\"1\",\"2\"],\"colSize\":[\"3\"]}}";
		// The int argument matches the workbook's two sheets, and one file per sheet is written
		// into outFolder.
		assertTrue(ett.convertMultipleTabs(config, true, 2, in.getPath(), outFolder.getPath()).isCallSucceed());
		// colSize limits the columns read; the tab without a configuration keeps the plain values
		assertEquals("Date\tCount\tCode\t\n01/01/2020\t12\t1234\t\n01/02/2020\t3\t77\t\n",
				AnalysisServletsTest.read(new File(outFolder, "PlateData.txt")));
		// Each file is named after its sheet with spaces removed, which is why 'Plate Data' gave
		// PlateData.txt above.
		assertEquals("n\tmean\t\n3.0\t1.5\t\n", AnalysisServletsTest.read(new File(outFolder, "Summary.txt")));

		// too few columns: the tab's conversion fails and says so
		config = "{\"1\":{\"dateCols\":[],\"stringCols\":[],\"intCols\":[],\"colSize\":[\"9\"]}}";
		// Summary has only two columns, so colSize 9 cannot be met.
		AppServerReturnObject asro = ett.convertMultipleTabs(config, false, 2, in.getPath(), outFolder.getPath());
		assertFalse(asro.isCallSucceed());
		// The comment names the required count and the sheet, and ends with a newline.
		assertEquals("Detected fewer than 9 columns in sheet: Summary\n", asro.getComment());

		// a later tab's configuration without its lists fails the whole conversion
		config = "{\"1\":{\"dateCols\":[]}}";
		// The configuration for sheet 1 holds dateCols but lacks the other lists.
		assertFalse(ett.convertMultipleTabs(config, false, 2, in.getPath(), outFolder.getPath()).isCallSucceed());

		asro = ett.convertMultipleTabs("{\"0\":", false, 1, in.getPath(), outFolder.getPath());
		assertFalse(asro.isCallSucceed());
		// For unparsable JSON the comment repeats the input after a fixed prefix.
		assertEquals("Invalid JSON string: {\"0\":", asro.getComment());
	}
}
