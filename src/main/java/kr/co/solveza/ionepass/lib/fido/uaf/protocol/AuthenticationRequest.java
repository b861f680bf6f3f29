/*
 * Models one authentication request that travels as a one-element JSON array. The constructor
 * presets the header operation to Auth, and setters fill in appID, challenge, policy and
 * transactions. toJSON wraps this object in an array, fromJSON reads element 0 back into these
 * fields, and validate checks header, challenge and policy before use.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AuthenticationRequest implements UAFObject {
	public OperationHeader header;
	public String challenge;
	public Transaction[] transaction;
	public Policy policy;
	/**
	 * Size bounds passed to ObjectCheck for the challenge string in validate; as non-static final
	 * fields, Gson also writes them into toJSON output.
	 */
	public final int challengeMaxSize = 64;
	public final int challengeMinSize = 8;

	public AuthenticationRequest() {
		this.header = new OperationHeader();
		this.header.setOp(Operation.Auth);
	}

	public void fromJSON(String json) {
		// Only element 0 is read, so further elements are ignored and an empty array throws
		// ArrayIndexOutOfBoundsException.
		AuthenticationRequest ar = Util.gson.fromJson(json, AuthenticationRequest[].class)[0];
		this.header = ar.getHeader();
		this.challenge = ar.getChallenge();
		this.transaction = ar.getTransaction();
		this.policy = ar.getPolicy();
	}

	public String getChallenge() {
		return challenge;
	}

	public OperationHeader getHeader() {
		return this.header;
	}

	public Policy getPolicy() {
		return policy;
	}

	public Transaction[] getTransaction() {
		return this.transaction;
	}

	public void setAppID(String appID) {
		this.header.setAppID(appID);
	}

	/**
	 * A null argument makes this method draw 32 random bytes instead; either way, the stored
	 * challenge is the Base64URL text, not the raw bytes.
	 */
	public void setChallenge(byte[] challenge) {
		if (challenge == null) {
			byte[] randomBytes = new byte[32];
			try {
				CryptoHelper.generateRandom(randomBytes);
			} catch (AuthException e) {
				e.printStackTrace();
			}

			this.challenge = Base64URLHelper.encodeToString(randomBytes);
		} else {
			this.challenge = Base64URLHelper.encodeToString(challenge);
		}
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}

	public String toJSON() {
		AuthenticationRequest[] authRequest = { this };
		return Util.gson.toJson(authRequest);
	}

	public void validate() {
		ObjectCheck oc = new ObjectCheck(AuthenticationRequest.class.getName());

		oc.setObject(this.header);
		oc.nullCheck();
		this.header.validate();

		oc.setObject(this.challenge);
		oc.nullCheck();
		oc.emptyCheck();
		oc.bufferMaxCheck(this.challengeMaxSize);
		oc.bufferMinCheck(this.challengeMinSize);

		// Transaction is not checked, so a request without transactions passes validate.
		oc.setObject(this.policy);
		oc.nullCheck();
	}
}
