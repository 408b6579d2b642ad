package pelbetor.ri.aig;

/**
 * An error of the AIG tools.
 */
public class AIGException extends Exception {
	/**
	 * Fixed serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public AIGException(String message) {
		super(message);
	}
}
