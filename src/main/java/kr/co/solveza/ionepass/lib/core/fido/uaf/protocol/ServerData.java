/*
 * Holds a user name and a challenge, and computes a SHA-256 HMAC string from their concatenation,
 * either to produce a value (generateHMAC) or to check one (verifyHMAC). Both methods read the
 * same two mutable fields, so a setter call between them changes the result.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;

public class ServerData {


	public String userName;
	public String challenge;
	
	public ServerData(String userName, String challenge) {
		super();
		this.userName = userName;
		this.challenge = challenge;
	}

	public String generateHMAC(String opDataString) {

		// Plain concatenation with no separator: user "u1" with challenge "c9" gives "u1c9", the
		// same message as "u" with "1c9". A null field adds the text "null".
		String message = userName + challenge;

		String hmacKey = null;
		try {
			hmacKey = CryptoHelper.hmacWithSHA256(message, opDataString);
		} catch (AuthException e) {
			// On AuthException the trace is printed and null is returned to the caller.
			e.printStackTrace();
		}
		return hmacKey;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean verifyHMAC(String hmac, String aaid) {
		String message = userName + challenge;
		
		String hmacKey = null;
		try {
			// The result is compared with the given hmac by exact String equality, with no
			// decoding or normalisation.
			hmacKey = CryptoHelper.hmacWithSHA256(message, aaid);
		} catch (AuthException e) {
			e.printStackTrace();
		}

		// here we check if the hmac is valid
		if (hmacKey.equals(hmac)) {
			return true;
		} else {
			return false;
		}
	}
}
