package pelbetor.ri.asf.sa.util;

/**
 * AppServerReturnObject holds the result of an application server call:
 * a comment, whether the call succeeded and the object it returned.
 */
public class AppServerReturnObject {

	private String comment;
	/**
	 * An instance reports failure until setCallSucceed(true). Callers here start with a failure
	 * comment and only flip the flag on success.
	 */
	private boolean callSucceed = false;
	private Object returnObject;

	public AppServerReturnObject() {
	}

	public AppServerReturnObject(String comment, boolean callSucceed, Object returnObject) {
		this.comment = comment;
		this.callSucceed = callSucceed;
		this.returnObject = returnObject;
	}

	public boolean isCallSucceed() {
		return callSucceed;
	}

	public void setCallSucceed(boolean callSucceed) {
		this.callSucceed = callSucceed;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Object getReturnObject() {
		return returnObject;
	}

	public void setReturnObject(Object returnObject) {
		this.returnObject = returnObject;
	}
}
