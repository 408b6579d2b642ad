/*
 * Tests ExcelParser.readExcelFile. It returns, through an AppServerReturnObject, a map from data
 * row index to a map from 1-based column number to cell text. Along the way it appends each cell
 * value to the where-clause prefix registered for that cell's 0-based column. The first test reads
 * sheet 1 with the arguments 1, 1, 1, which drops its title row and its final total row. Integer
 * columns go into the clauses unquoted; other columns go in quoted.
 */
package pelbetor.ri.asf.sa.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pelbetor.ri.asf.sa.util.AppServerReturnObject;

/**
 * ExcelParser.readExcelFile: rows read as a hash, where clauses gathered on the way.
 */
class ExcelParserTest {

	@TempDir
	File tmp;

	/**
	 * Builds the raw column-index lists passed as the date and integer columns.
	 */
	private static ArrayList cols(String... c) {
		return new ArrayList(Arrays.asList(c));
	}

	/**
	 * Asserts success, then casts the returned object to the nested row map.
	 */
	private static Map<Integer, Map<Integer, String>> rows(AppServerReturnObject asro) {
		assertTrue(asro.isCallSucceed());
		return (Map<Integer, Map<Integer, String>>) asro.getReturnObject();
	}

	@Test
	void readsRowsSkipsEmptyAndEdgeRowsAndBuildsWhereClauses() throws Exception {
		// 43831 = 01/01/2020; the missing and blank-string rows count as empty; the last row is a total to drop
		File in = Workbooks.write(new File(tmp, "in.xls"), "Cover", new Object[][] { { "x" } }, "Data",
				new Object[][] { { "Date", "Code", "Name", "Value" }, { 43831.0, 1234.9, "ab", 2.5 }, {}, null,
						{ "  " }, { 43832.0, 77.0, null, 3.0 }, { "Total", null, null, 4.5 } });
		// Keys are 0-based column indexes written as strings. Each value is the prefix to which
		// that column's values are appended, each followed by a comma.
		HashMap where = new HashMap();
		where.put("1", "code in (");
		where.put("2", "name in (");
		where.put("3", "value in (");
		Map<Integer, Map<Integer, String>> rows = rows(
				new ExcelParser().readExcelFile(where, cols("0"), cols("1"), in.getPath(), 1, 1, 1));

		// Only two rows survive: the title row, the empty row, the absent row, the blank-text row
		// and the total row are all left out.
		assertEquals(2, rows.size());
		// 1234.9 sits in integer column 1, so it is cut to 1234.
		assertEquals(Map.of(1, "01/01/2020", 2, "1234", 3, "ab", 4, "2.5"), rows.get(0));
		// The missing name becomes an empty string in the row map but adds nothing to the name
		// clause.
		assertEquals(Map.of(1, "01/02/2020", 2, "77", 3, "", 4, "3.0"), rows.get(1));
		// int columns unquoted, others quoted; the skipped total row adds too
		assertEquals("code in (1234,77,", where.get("1"));
		assertEquals("name in ('ab',", where.get("2"));
		// Non-integer numbers are quoted in their Double text, e.g. '3.0'.
		assertEquals("value in ('2.5','3.0','4.5',", where.get("3"));
	}

	@Test
	void formulaCellsTakeTheirCachedValue() throws Exception {
		File in = Workbooks.write(new File(tmp, "f.xlsx"), "F",
				new Object[][] { { 43831.0, 2.0, "=A1+1", "=B1*3.5", "=B1*2", "=\"a\"&\"b\"" } });
		Workbook wb;
		try (InputStream is = new FileInputStream(in)) {
			wb = WorkbookFactory.create(is);
		}
		// Evaluates the formulas again and saves the file, so every formula cell carries a cached
		// result for the parser to read.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		try (OutputStream os = new FileOutputStream(in)) {
			wb.write(os);
		}
		HashMap where = new HashMap();
		where.put("5", "");
		Map<Integer, Map<Integer, String>> rows = rows(
				new ExcelParser().readExcelFile(where, cols("2"), cols("3"), in.getPath(), 0, 0, 0));
		// Traced: A1+1 is 43832, shown as 01/02/2020 because column 2 is a date column. B1*3.5 is
		// 7.0, shown as 7 in integer column 3. B1*2 stays 4.0, and the string formula gives ab.
		assertEquals(Map.of(1, "43831.0", 2, "2.0", 3, "01/02/2020", 4, "7", 5, "4.0", 6, "ab"), rows.get(0));
		// The clause for column 5 started empty, so it holds only the quoted text result.
		assertEquals("'ab',", where.get("5"));
	}

	@Test
	void missingFileOrSheetFails() throws Exception {
		File in = Workbooks.write(new File(tmp, "one.xls"), "Only", new Object[][] { { "x" } });
		ExcelParser parser = new ExcelParser();
		// A missing file and a workbook without sheet 1 both fail with the same comment rather
		// than throwing.
		for (String file : new String[] { new File(tmp, "none.xls").getPath(), in.getPath() }) {
			AppServerReturnObject asro = parser.readExcelFile(new HashMap(), cols(), cols(), file, 1, 0, 0);
			assertFalse(asro.isCallSucceed());
			assertEquals("Failed in readExcelFile", asro.getComment());
		}
	}
}
