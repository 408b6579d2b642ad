/*
 * Encrypts a user name once, at construction, and keeps the result as the token value. It is sent
 * under a cookie name that has a fixed default and can be replaced. The three constructors differ
 * only in where the user name comes from: the session's remote user, an identity's user name, or a
 * plain string.
 */
package pelbetor.ri.asf.sa.security;

import pelbetor.ri.security.FASFEncrypter;
import pelbetor.ri.security.FASFIdentity;
import pelbetor.ri.servlet.SessionLogin;

public class FASFSecurityToken implements SecurityTokenIF {

	private String token;
	private String cookieName = "FASF_IDENTITY";
	
	public FASFSecurityToken(SessionLogin sessionLogin) {
		try {
			FASFEncrypter encrypter = new FASFEncrypter();
			// Any failure here, including a null session object, is caught and leaves the token
			// null, so the constructor never throws.
			token  = encrypter.encrypt(sessionLogin.getRemoteUser());
		} catch (Exception e) {
			token = null;
		}
	}
	
	public FASFSecurityToken(FASFIdentity fasfIdentity) {
		try {
			FASFEncrypter encrypter = new FASFEncrypter();
			// A null identity throws inside the try and is caught the same way, leaving the token
			// null.
			token  = encrypter.encrypt(fasfIdentity.getUsername());
		} catch (Exception e) {
			token = null;
		}
	}
	
	public FASFSecurityToken(String username) {
		try {
			FASFEncrypter encrypter = new FASFEncrypter();
			token  = encrypter.encrypt(username);
		} catch (Exception e) {
			token = null;
		}		
	}
	
	@Override
	public String getToken() {
		// Returns the value computed in the constructor; it is not recomputed on each call, unlike
		// the identity token.
		return this.token;
	}

	@Override
	public String getCookieName() {
		return this.cookieName;
	}

	public void setCookieName(String cookieName) {
		this.cookieName = cookieName;
	}
	
}
