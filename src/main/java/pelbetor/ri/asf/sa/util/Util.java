package pelbetor.ri.asf.sa.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Util class is a collection of useful non business related static methods
 */
public class Util {

	/**
	 * Returns the request parameters as Properties (the first value of each parameter).
	 */
	public static Properties getProperties(HttpServletRequest request) {
		Properties p = new Properties();
		Enumeration names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			// For a parameter with several values, getParameter gives only the first.
			String value = request.getParameter(name);
			if (value != null) {
				p.setProperty(name, value);
			}
		}
		return p;
	}

	/**
	 * True when the text is a number.
	 */
	public static boolean isNum(String s) {
		if (s == null) {
			return false;
		}
		try {
			// Anything Double.parseDouble accepts after trimming counts, such as "1e3" or " -2.5
			// ".
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Splits the text at each occurrence of the delimiter (taken literally).
	 */
	public static String[] split(String delimiter, String text) {
		if (text == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int from = 0;
		int at;
		// The delimiter is literal and empty parts are kept, trailing ones too: split(",",
		// "a,,b,") gives "a", "", "b", "".
		while ((at = text.indexOf(delimiter, from)) >= 0) {
			parts.add(text.substring(from, at));
			from = at + delimiter.length();
		}
		parts.add(text.substring(from));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Makes a SQL IN clause, e.g. ('a','b') for type "string" (quotes in a value doubled) or (1,2)
	 * for type "number", from the values split with the given regular expression; empty parts are left out.
	 */
	public static AppServerReturnObject makeInClause(String type, String values, String splitRegex) {
		AppServerReturnObject asro = new AppServerReturnObject("Failed in makeInClause", false, null);
		if (values == null) {
			return asro;
		}
		boolean isString = "string".equalsIgnoreCase(type);
		StringBuilder clause = new StringBuilder();
		// Type "number", values "1, 2,,3" and regex "," give "(1,2,3)".
		String[] parts = values.split(splitRegex);
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0) {
				continue;
			}
			// One non-number fails the whole clause, and the comment names that part.
			if (!isString && !isNum(part)) {
				asro.setComment("Not a number: " + part);
				return asro;
			}
			if (clause.length() > 0) {
				clause.append(",");
			}
			clause.append(isString ? "'" + part.replace("'", "''") + "'" : part);
		}
		asro.setReturnObject("(" + clause + ")");
		asro.setCallSucceed(true);
		return asro;
	}
}
