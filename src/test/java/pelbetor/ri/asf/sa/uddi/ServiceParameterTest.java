/*
 * Builds ServiceParameter objects from small XML fragments and checks how the declared type, its
 * system and pattern attributes, and AcceptsList turn strings into values. Each test makes fresh
 * parameters through the parameter and list helpers, so tests share no state. Conversion failures
 * either throw IllegalArgumentException or leave the value null, depending on the rule broken.
 * Dates are read with the declared pattern first and with a set of known formats next. List values
 * are joined by the declared delimiter, a space when none is given, or kept as a String array.
 */
package pelbetor.ri.asf.sa.uddi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

/**
 * Parameter typing, date patterns and list delimiters of SD document parameters.
 */
class ServiceParameterTest {

	/**
	 * Wraps the fragment in a Parameter element named p and passes the parsed JDOM root to the
	 * constructor.
	 */
	private static ServiceParameter parameter(String xml) throws Exception {
		Element el = new SAXBuilder().build(new StringReader("<Parameter><Name>p</Name>" + xml + "</Parameter>")).getRootElement();
		return new ServiceParameter(el);
	}

	@Test
	void typesValuesByTheDeclaredTypeAndSystem() throws Exception {
		// assertEquals boxes 42 to Integer and 2.5 and 1.5 to Double, so these also pin the Java
		// class: float yields a Double, not a Float.
		assertEquals(42, parameter("<Type>int</Type><DefaultValue>42</DefaultValue>").getValue());
		assertEquals(2.5, parameter("<Type>decimal</Type><DefaultValue>2.5</DefaultValue>").getValue());
		assertEquals(1.5, parameter("<Type>float</Type><DefaultValue>1.5</DefaultValue>").getValue());
		assertEquals(Boolean.TRUE, parameter("<Type>boolean</Type><DefaultValue>true</DefaultValue>").getValue());
		// An unknown type falls back to STRING; a value taken only from DefaultValue reports the
		// source default and does not count as set.
		ServiceParameter untyped = parameter("<Type>no-such-type</Type><DefaultValue>x</DefaultValue>");
		assertEquals(ServiceParameterType.STRING, untyped.getParameterType());
		assertEquals("default", untyped.getParameterValueSource());
		assertFalse(untyped.hasSetValue());

		ServiceParameter integer = parameter("<Type>integer</Type>");
		// A failed conversion throws and leaves the value null; with no default value the
		// parameter is required.
		assertThrows(IllegalArgumentException.class, () -> integer.setValueFromString("ten"));
		assertNull(integer.getValue());
		assertTrue(integer.isRequired());

		// the custom system takes its own types only
		ServiceParameter login = parameter("<Type system=\"custom\">pelbetor.login</Type>");
		// For pelbetor.login, getSystem reports pelbetor rather than custom.
		assertEquals("pelbetor", login.getSystem());
		login.setValueFromString("jdoe");
		assertEquals("jdoe", login.getValue());
		ServiceParameter customInt = parameter("<Type system=\"custom\">int</Type>");
		// A built-in type name under the custom system is rejected.
		assertThrows(IllegalArgumentException.class, () -> customInt.setValueFromString("1"));

		// a string pattern rejects values that do not match it
		ServiceParameter coded = parameter("<Type pattern=\"RG-\\d+\">string</Type>");
		// A value that fails the pattern is dropped without an exception, leaving the value null.
		coded.setValueFromString("XX-1");
		assertNull(coded.getValue());
		coded.setValueFromString("RG-7");
		assertEquals("RG-7", coded.getValue());
	}

	@Test
	void parsesDatesWithThePatternThenTheKnownPatterns() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		ServiceParameter patterned = parameter("<Type pattern=\"dd.MM.yyyy\">date</Type>");
		patterned.setValueFromString("31.01.2020");
		assertEquals("2020-01-31", day.format((Date) patterned.getValue()));
		// a value the pattern cannot read falls back to the known patterns
		patterned.setValueFromString("02/29/2020");
		assertEquals("2020-02-29", day.format((Date) patterned.getValue()));

		ServiceParameter date = parameter("<Type>datetime</Type>");
		// Four layouts all resolve to March 14, 2019; each input is passed as the failure message
		// to show which one failed.
		for (String value : Arrays.asList("Mar 14, 2019", "03/14/2019 10:30", "03142019", "Mar 14 2019 10:30:00")) {
			date.setValueFromString(value);
			assertEquals("2019-03-14", day.format((Date) date.getValue()), value);
		}
		// Text that fits no format throws.
		assertThrows(IllegalArgumentException.class, () -> date.setValueFromString("14th of March"));
	}

	@Test
	void joinsListValuesWithTheDelimiter() throws Exception {
		ServiceParameter comma = parameter("<Type>string</Type><AcceptsList delimiter=\",\"/><DefaultValue>d</DefaultValue>");
		comma.addValue("a");
		comma.addValue("b");
		// the default value is replaced by the first value added
		assertEquals("a,b", comma.getValue());
		// Adding a value switches the source from default to consumer.
		assertEquals("consumer", comma.getParameterValueSource());

		// With no delimiter attribute values join with a space; TAB and newline name the tab and
		// line-feed characters, and array keeps the values as a String array.
		assertEquals("a b", list("").getValue());
		assertEquals("a\tb", list(" delimiter=\"TAB\"").getValue());
		assertEquals("a\nb", list(" delimiter=\"newline\"").getValue());
		assertArrayEquals(new String[] { "a", "b" }, (String[]) list(" delimiter=\"array\"").getValue());

		ServiceParameter single = list(" delimiter=\";\"");
		// After clearValues a single added value is returned without any delimiter.
		single.clearValues();
		single.addValue("only");
		assertEquals("only", single.getValue());

		// without AcceptsList a value replaces the last one
		ServiceParameter scalar = parameter("<Type>string</Type>");
		scalar.addValues(Arrays.asList("x", "y"));
		assertEquals("x", scalar.getValue());
	}

	/**
	 * Declares AcceptsList with the given attribute text and adds a and b, so callers see how that
	 * delimiter joins two values.
	 */
	private static ServiceParameter list(String delimiterAttr) throws Exception {
		ServiceParameter p = parameter("<Type>string</Type><AcceptsList" + delimiterAttr + "/>");
		p.addValues(Arrays.asList("a", "b"));
		return p;
	}
}
