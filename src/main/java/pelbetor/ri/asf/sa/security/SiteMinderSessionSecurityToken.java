/*
 * Holds a session token string that is always sent under one fixed cookie name. When built from a
 * null session, or from a session without a token, the value is the literal "expired" rather than
 * null.
 */
package pelbetor.ri.asf.sa.security;

import pelbetor.ri.servlet.SessionLogin;

public class SiteMinderSessionSecurityToken implements SecurityTokenIF {

	private String token;

	public SiteMinderSessionSecurityToken(SessionLogin sessionLogin) {
		this(sessionLogin != null && sessionLogin.getSmSessionToken() != null ? sessionLogin.getSmSessionToken() : "expired");
	}

	public SiteMinderSessionSecurityToken(String token) {
		this.token = token;
	}

	@Override
	public String getToken() {
		return this.token;
	}

	@Override
	public String getCookieName() {
		return "SMSESSION";
	}

}
