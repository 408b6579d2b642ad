/*
 * Wraps an identity object as a security token whose value is built again on every request: the
 * identity is encrypted, then URL-encoded. It is sent under a cookie name that has a fixed default
 * and can be changed.
 */
package pelbetor.ri.asf.sa.security;

import pelbetor.ri.security.FASFEncrypter;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.servlet.SessionLogin;

import java.net.URLEncoder;

public class FASFIdentitySecurityToken implements SecurityTokenIF {

	private FASFIdentity identity;
	private String cookieName = "FASF_SESSION_IDENTITY";
	
	public FASFIdentitySecurityToken(SessionLogin sessionLogin) {
		// The cast assumes the session holds this identity type; any other type makes construction
		// fail with a ClassCastException.
		identity  = (FASFIdentity) sessionLogin.getSessionIdentity();
	}
	
	public FASFIdentitySecurityToken(FASFIdentity fasfIdentity) {
		this.identity = fasfIdentity;
	}
	
	@Override
	public String getToken() {
		try {
			// Encryption and encoding both run on each call. Any exception from them is swallowed
			// and null is returned, so callers must treat null as meaning no token.
			return URLEncoder.encode(new FASFEncrypter().encryptFASFIdentity(identity), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String getCookieName() {
		return this.cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}

	public FASFIdentity getIdentity() {
		return identity;
	}
	
}
