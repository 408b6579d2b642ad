// Stand-in: the maker's FASF token encrypter (its FASF sign-in service's token format), which
// is not rebuilt here. It encodes reversibly with Base64 (UTF-8); nothing is secret.
package pelbetor.ri.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the FASF token encrypter: encodes values as Base64 of their UTF-8 bytes.
 */
public class FASFEncrypter {

	/**
	 * Makes an encrypter.
	 */
	public FASFEncrypter() {
	}

	/**
	 * Encodes the value.
	 * @throws IllegalArgumentException if the value is null
	 */
	public String encrypt(String value) {
		if (value == null) {
			throw new IllegalArgumentException("No value to encrypt");
		}
		return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Encodes the identity's user name.
	 * @throws IllegalArgumentException if the identity or its user name is null
	 */
	public String encryptFASFIdentity(FASFIdentity identity) {
		if (identity == null) {
			throw new IllegalArgumentException("No identity to encrypt");
		}
		return encrypt(identity.getUsername());
	}
}
