package pelbetor.ri.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * Null-safe String utility methods.
 */
public class ExtString {

	/**
	 * Returns true if the string is not null and not empty.
	 */
	public static boolean hasLength(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Joins the values with the delimiter.
	 */
	public static String join(String[] values, char delimiter) {
		// Null values give null, as in the String overload.
		return join(values, String.valueOf(delimiter));
	}

	/**
	 * Joins the values with the delimiter.
	 */
	public static String join(String[] values, String delimiter) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(delimiter);
			}
			// A null element is written as "null".
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/**
	 * Joins the String values of the collection's items with the delimiter.
	 */
	public static String join(Collection<?> values, String delimiter) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object value : values) {
			if (!first) {
				sb.append(delimiter);
			}
			sb.append(value);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * Compares only the letters and digits of the two strings, ignoring case.
	 * Two nulls are equal; a null never equals a string.
	 */
	public static boolean alphaNumericsEqualIgnoreCase(String s1, String s2) {
		if (s1 == null || s2 == null) {
			// True only when both are null.
			return s1 == s2;
		}
		// For example, "A-1 b" and "a1B" are equal, since only letters and digits are compared.
		return alphaNumerics(s1).equalsIgnoreCase(alphaNumerics(s2));
	}

	private static String alphaNumerics(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Null-safe equals.
	 */
	public static boolean equals(String s1, String s2) {
		return (s1 == null ? s2 == null : s1.equals(s2));
	}

	/**
	 * Null-safe equalsIgnoreCase.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		return (s1 == null ? s2 == null : s1.equalsIgnoreCase(s2));
	}

	/**
	 * URL-encodes (UTF-8) the string, e.g. for a cookie value. Returns null for null.
	 */
	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Spaces become '+', not %20.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null-safe upper-casing.
	 */
	public static String toUpperCase(String s) {
		return (s == null ? null : s.toUpperCase());
	}

	/**
	 * Formats an elapsed time given in seconds as hours, minutes and seconds, in this order, with
	 * the format, where %i stands for an integer (e.g. "%i hr %i m %.2f s").
	 */
	public static String getElapsedTimeString(double seconds, String format) {
		// For example, 3725.5 seconds gives 1 hour, 2 minutes and 5.5 seconds, which is "1 hr 2 m
		// 5.50 s" with the sample format.
		long hours = (long) (seconds / 3600);
		long minutes = (long) ((seconds - hours * 3600) / 60);
		double secs = seconds - hours * 3600 - minutes * 60;
		// Hours and minutes are longs, hence %i becomes %d. The format's specifiers take hours,
		// minutes and seconds in this order.
		return String.format(format.replace("%i", "%d"), hours, minutes, secs);
	}

	/**
	 * Counts the non-overlapping occurrences of the token in the string.
	 */
	public static int countOccurrences(String s, String token) {
		if (!hasLength(s) || !hasLength(token)) {
			return 0;
		}
		int count = 0;
		int index = s.indexOf(token);
		while (index >= 0) {
			count++;
			// Searching resumes after the match, so "aaaa" holds "aa" twice, not three times.
			index = s.indexOf(token, index + token.length());
		}
		return count;
	}

	/**
	 * Replaces the first occurrence of target at or after fromIndex with the replacement.
	 */
	public static String replaceFrom(String s, int fromIndex, String target, String replacement) {
		// A negative start is treated as 0.
		int index = s.indexOf(target, Math.max(fromIndex, 0));
		if (index < 0) {
			return s;
		}
		return s.substring(0, index) + replacement + s.substring(index + target.length());
	}

	/**
	 * Returns the name with every character not allowed in a file name replaced by '_'.
	 */
	public static String getSafeFileName(String name) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			// Control characters below 32 are replaced as well.
			sb.append(c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
		}
		return sb.toString();
	}
}
