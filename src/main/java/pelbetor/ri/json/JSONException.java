package pelbetor.ri.json;

/**
 * Thrown when a JSON text or value is not what was asked for.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
