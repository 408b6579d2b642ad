// Stand-in: the maker's FASF identity (the signed-in user's identity issued by its FASF
// sign-in service), which is not rebuilt here. It only carries the user name.
package pelbetor.ri.security;

/**
 * Stand-in for the FASF identity of a signed-in user: holds the user name.
 */
public class FASFIdentity {

	private final String username;

	/**
	 * Makes the identity of the user.
	 */
	public FASFIdentity(String username) {
		this.username = username;
	}

	/**
	 * Returns the user name.
	 */
	public String getUsername() {
		return username;
	}
}
