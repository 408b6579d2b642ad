/*
 * Checks how UtilVarConstToStringJdom turns a list of constant and variable elements into SQL text
 * by looking values up in a Properties, and how Util.makeInClause builds parenthesised IN lists.
 * The element lists are built by hand with el(), so the tests need neither an XML file nor a
 * database.
 */
package pelbetor.ri.asf.sa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * The query building rules DataSourceServlet rests on.
 */
class UtilVarConstToStringJdomTest {

	private static Element el(String name, String text) {
		// setText returns the element itself, so one expression makes a named element that holds
		// the text.
		return new Element(name).setText(text);
	}

	@Test
	void everyVariableKindIsResolvedFromTheProperties() {
		Properties p = new Properties();
		// Keys are matched without regard to case: the variables TABLE and Names find the
		// properties Table and names.
		p.setProperty("Table", "rgdh.project");
		p.setProperty("names", "ab, cd;ef");
		p.setProperty("status", "open");
		p.setProperty("max", "10");
		p.setProperty("ids", "1;2 3");
		List<Element> parts = new ArrayList<Element>();
		parts.add(el("constant", "select * from "));
		// A plain variable is inserted as it stands. variableDbString becomes a quoted IN list
		// split on spaces, commas and semicolons, variableDbSingleString becomes one quoted value,
		// and the two Number kinds work the same way without quotes.
		parts.add(el("variable", "TABLE"));
		parts.add(el("constant", " where name in "));
		parts.add(el("variableDbString", "Names"));
		parts.add(el("constant", " and status = "));
		parts.add(el("variableDbSingleString", "status"));
		parts.add(el("constant", " and n < "));
		parts.add(el("variableDbSingleNumber", "max"));
		parts.add(el("constant", " and id in "));
		parts.add(el("variableDbNumber", "ids"));
		// notGiven has no property and adds nothing. NewLine and FileSeparator need no property
		// and give "\n" and File.separator.
		parts.add(el("variable", "notGiven"));
		parts.add(el("variable", "NewLine"));
		parts.add(el("variable", "FileSeparator"));
		assertEquals("select * from rgdh.project where name in ('ab','cd','ef') and status = 'open' and n < 10 and id in (1,2,3)\n"
				+ File.separator, new UtilVarConstToStringJdom(p).ConvertVarAndConstToString(parts));
	}

	@Test
	void makeInClause() {
		// The class [\W+;,] splits on anything that is not a word character, so '_' keeps b_c
		// whole. Outer spaces and the empty piece between ";;" are dropped.
		assertEquals("('a','b_c','9')", Util.makeInClause("string", " a;;b_c, 9 ", "[\\W+;,]").getReturnObject());
		// Number values stay unquoted: "4,5.5" split on "," gives (4,5.5).
		assertEquals("(4,5.5)", Util.makeInClause("number", "4,5.5", ",").getReturnObject());
		// A value that is not a number is reported through the return object, with the failing
		// piece named in the comment, rather than thrown.
		AppServerReturnObject notNumber = Util.makeInClause("number", "4;x", "[\\W+;,]");
		assertFalse(notNumber.isCallSucceed());
		assertEquals("Not a number: x", notNumber.getComment());
	}

	@Test
	void quotesInStringValuesAreDoubled() {
		Properties p = new Properties();
		p.setProperty("name", "O'Brien");
		List<Element> parts = new ArrayList<Element>();
		parts.add(el("variableDbSingleString", "name"));
		// A single quote is doubled in both paths, so O'Brien becomes 'O''Brien'.
		assertEquals("'O''Brien'", new UtilVarConstToStringJdom(p).ConvertVarAndConstToString(parts));
		assertEquals("('O''Brien','d')", Util.makeInClause("string", "O'Brien,d", ",").getReturnObject());
	}
}
