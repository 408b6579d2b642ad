package pelbetor.ri.util;

/**
 * Helps build hashCode() values.
 */
public class HashCodeGenerator {

	private static final int PRIME = 37;

	/**
	 * Combines the seed with the hash code of the object (0 for null).
	 */
	public static int hash(int seed, Object o) {
		// For example, seed 17 gives 629 plus the object's hash; overflow wraps.
		return PRIME * seed + (o == null ? 0 : o.hashCode());
	}
}
