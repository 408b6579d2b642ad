/*
 * Pairs a token value with the name of the cookie it is sent under in HTTP requests.
 */
package pelbetor.ri.asf.sa.security;

public interface SecurityTokenIF {

	public String getToken();
	public String getCookieName();
	
}
