package pelbetor.ri.util;

import java.util.Collection;

/**
 * Collection utility methods.
 */
public class ExtArray {

	/**
	 * Returns true if the collection is not null and not empty.
	 */
	public static boolean hasLength(Collection<?> c) {
		// Null counts as empty, so callers need no separate null check.
		return c != null && !c.isEmpty();
	}
}
