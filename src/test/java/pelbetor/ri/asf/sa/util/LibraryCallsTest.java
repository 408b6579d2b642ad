/*
 * Exercises small helpers of this package directly: the normal distribution function and its
 * inverse in MathUtil, MatlabUtil's text-to-number conversions and digit trimming, PrintUtil's
 * console printers, the two file filters, and QueryThread. The test methods do not depend on one
 * another. Only printingHelpers touches process-wide state, because it swaps System.out and
 * restores it in a finally block. Only queryThreadRunsTheQuery needs a running PostgreSQL server
 * on localhost port 5432.
 */
package pelbetor.ri.asf.sa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The small library calls: normal CDF, MATLAB numbers, printing, file filters, query thread.
 */
class LibraryCallsTest {

	@Test
	void normalCdfAndInverse() {
		// normp(0) must equal one half to within 1e-12. The next two cases check the standard
		// normal value at 1 and the lower tail at -1.96, which is close to the 0.025 that xnormi
		// inverts below.
		assertEquals(0.5, MathUtil.normp(0), 1e-12);
		assertEquals(0.8413447460685429, MathUtil.normp(1), 1e-12);
		assertEquals(0.0249978951482204, MathUtil.normp(-1.96), 1e-12);
		// beyond the cutoff (continued fraction) and beyond +-37
		assertEquals(6.220960574271784e-16, MathUtil.normp(-8), 1e-22);
		// These are compared with no tolerance, so past 37 the result must be exactly 1.0 or
		// exactly 0.0, not merely close to them.
		assertEquals(1.0, MathUtil.normp(38));
		assertEquals(0.0, MathUtil.normp(-38));
		// inverse: lower and upper halves, within the approximation's 4.5e-4
		assertEquals(-1.959964, MathUtil.xnormi(0.025), 4.5e-4);
		assertEquals(1.959964, MathUtil.xnormi(0.975), 4.5e-4);
		assertEquals(0.0, MathUtil.xnormi(0.5), 4.5e-4);
		// This is a round trip in the lower tail: xnormi(normp(-2.5)) must give back -2.5 within
		// the inverse's tolerance.
		assertEquals(-2.5, MathUtil.xnormi(MathUtil.normp(-2.5)), 4.5e-4);
	}

	@Test
	void matlabNumbers() {
		// Surrounding spaces are trimmed and exponent notation is accepted, so " 1.5e3 " gives
		// 1500.0.
		assertEquals(1500.0, MatlabUtil.matlabNumVal2Double(" 1.5e3 "));
		// The string form is the text of the parsed double, so "2" becomes "2.0", while "NaN"
		// passes through unchanged.
		assertEquals("2.0", MatlabUtil.matlabNumVal2String("2"));
		assertEquals("NaN", MatlabUtil.matlabNumVal2String("NaN"));
		// Text that does not parse gives null instead of an exception, and a comma used as the
		// decimal separator counts as text that does not parse.
		assertNull(MatlabUtil.matlabNumVal2Double("abc"));
		assertNull(MatlabUtil.matlabNumVal2String("1,5"));
		// the fraction keeps about three digits from its first significant one; sign kept
		assertEquals(-2.123, MatlabUtil.ConvertDoubleToDouble(-2.123456), 1e-12);
		// The tolerance of 0.0006 accepts any result from 0.0340 to 0.0352, so the test does not
		// pin down how the last kept digit is rounded.
		assertEquals(0.0346, MatlabUtil.ConvertDoubleToDouble(0.0345678), 0.0006);
		assertEquals(1.36, MatlabUtil.ConvertDoubleToDouble(1.36), 1e-12);
		// A whole number is compared exactly: 5.0 must stay 5.0.
		assertEquals(5.0, MatlabUtil.ConvertDoubleToDouble(5.0));
	}

	@Test
	void printingHelpers() {
		// System.out is shared by the whole JVM. The original is kept so that the finally block
		// can put it back even if a printer throws; otherwise later output would keep going into
		// buf.
		PrintStream stdout = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Properties defaults = new Properties();
			defaults.setProperty("host", "localhost");
			// The Properties passed in is empty and only backed by defaults. The expected "host:
			// localhost" line shows that printProperties lists default entries as well.
			PrintUtil.printProperties(new Properties(defaults), "load");
			PrintUtil.printVectorOfStrings(new Vector(Arrays.asList("a", "b")), "item");
			Hashtable table = new Hashtable();
			table.put("k", "v");
			PrintUtil.printHashtableOfStrings(table, "table");
			HashMap map = new HashMap();
			// The map value is an Integer, and the expected "m : 1" shows that
			// printHashMapOfStrings prints values that are not strings too.
			map.put("m", 1);
			PrintUtil.printHashMapOfStrings(map, "map");
		} finally {
			System.setOut(stdout);
		}
		// The expected lines are joined with the platform's line separator, and the trailing empty
		// element means the output must end with a separator. Each printer's own prefix and
		// spacing ("Properties start :", "item:", "k : v") is part of what is checked.
		String n = System.lineSeparator();
		assertEquals(String.join(n, "Properties start : load", "host: localhost", "Properties End : load",
				"item: a", "item: b", "Start: table", "k : v", "End: table", "Start: map", "m : 1", "End: map", ""),
				buf.toString());
	}

	@Test
	void fileFilters() {
		File dir = new File("data");
		// The pattern has to match the whole file name, so "run_12.csv.bak" is refused.
		FileNamePatternFilter pattern = new FileNamePatternFilter("run_\\d+\\.csv");
		assertTrue(pattern.accept(new File(dir, "run_12.csv")));
		assertFalse(pattern.accept(new File(dir, "run_12.csv.bak")));
		// The name of this File is "other". A parent folder whose name fits the pattern is not
		// enough, because only the last path element is tested.
		assertFalse(pattern.accept(new File("run_12.csv", "other")));

		// Any extension in the array is accepted. ".xsd" shares its first letters with ".xml" and
		// ".xsl" but is still refused.
		FileExtensionFilter ext = new FileExtensionFilter(new String[] { ".xml", ".xsl" });
		assertTrue(ext.accept(new File(dir, "a.xsl")));
		assertFalse(ext.accept(new File(dir, "a.xsd")));
		// The list holds file names that are refused even when their extension fits. Passing null,
		// as in the last assertion, refuses nothing.
		ext = new FileExtensionFilter(new String[] { ".xml" }, new ArrayList(Arrays.asList("skip.xml")));
		assertTrue(ext.accept(new File(dir, "keep.xml")));
		assertFalse(ext.accept(new File(dir, "skip.xml")));
		assertTrue(new FileExtensionFilter(new String[] { ".xml" }, null).accept(new File(dir, "skip.xml")));
	}

	@Test
	void queryThreadRunsTheQuery() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/asf", "asf", "asf")) {
			// The third argument can be left out, as the second QueryThread below shows.
			QueryThread qt = new QueryThread(con.createStatement(), "select 2 + 3", "count");
			qt.start();
			// join() waits until the thread has finished, so isQueryExecuted and getRs are read
			// only after the query has run or failed.
			qt.join();
			assertTrue(qt.isQueryExecuted());
			ResultSet rs = qt.getRs();
			assertTrue(rs.next());
			// "select 2 + 3" gives one row whose first column is 5.
			assertEquals(5, rs.getInt(1));

			// a failing query leaves it not executed and without a result set
			qt = new QueryThread(con.createStatement(), "select * from no_such_table");
			qt.start();
			qt.join();
			assertFalse(qt.isQueryExecuted());
			assertNull(qt.getRs());
		}
	}
}
