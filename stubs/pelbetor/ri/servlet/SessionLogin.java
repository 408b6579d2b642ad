// Stand-in: the maker's SessionLogin (the web sign-in of a user through SiteMinder and FASF),
// which is not rebuilt here. It is made from a user name and a SiteMinder session token.
package pelbetor.ri.servlet;

import pelbetor.ri.security.FASFIdentity;

/**
 * Stand-in for a user's web sign-in: the signed-in user name and the SiteMinder session token.
 */
public class SessionLogin {

	private final String remoteUser;
	private final String smSessionToken;

	/**
	 * Makes the sign-in of the user with the SiteMinder session token (may be null).
	 */
	public SessionLogin(String remoteUser, String smSessionToken) {
		this.remoteUser = remoteUser;
		this.smSessionToken = smSessionToken;
	}

	/**
	 * Returns the FASF identity of the signed-in user.
	 */
	public Object getSessionIdentity() {
		return new FASFIdentity(remoteUser);
	}

	/**
	 * Returns the signed-in user name.
	 */
	public String getRemoteUser() {
		return remoteUser;
	}

	/**
	 * Returns the SiteMinder session token, null if there is none.
	 */
	public String getSmSessionToken() {
		return smSessionToken;
	}
}
