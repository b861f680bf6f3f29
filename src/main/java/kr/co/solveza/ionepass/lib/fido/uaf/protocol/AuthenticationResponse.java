/*
 * Models one authentication response carried as a one-element JSON array holding a header preset
 * to Auth, the final-challenge parameters string and a list of sign assertions. fromJSON reads
 * element 0 into these fields, toJSON wraps this object the same way, and getFCPHash gives the
 * SHA-256 digest of the fcParams text. validate requires a header, a non-empty fcParams and at
 * least one assertion, then validates each assertion in order.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class AuthenticationResponse implements UAFObject {
	public String fcParams;
	public OperationHeader header;
	public ArrayList<AuthenticatorSignAssertion> assertions;

	public AuthenticationResponse() {
		this.header = new OperationHeader();
		this.header.setOp(Operation.Auth);
		this.assertions = new ArrayList<AuthenticatorSignAssertion>();
	}

	public void addAssertion(AuthenticatorSignAssertion assertion) {
		assertions.add(assertion);
	}

	public void fromJSON(String json) {
		AuthenticationResponse authResp = Util.gson.fromJson(json, AuthenticationResponse[].class)[0];

		this.header = authResp.getHeader();
		this.fcParams = authResp.getFcParams();
		// The parsed list replaces the current one instead of being appended to it.
		this.assertions = authResp.getAssertionList();
	}

	public ArrayList<AuthenticatorSignAssertion> getAssertionList () {
		return this.assertions;
	}

	public AuthenticatorSignAssertion[] getAssertions () {
		return this.assertions.toArray(new AuthenticatorSignAssertion[this.assertions.size()]);
	}

	/**
	 * Hashes the fcParams bytes in the platform default charset and returns null if the hash
	 * helper throws AuthException. fcParams must be set first, because a null value makes getBytes
	 * throw NullPointerException.
	 */
	public byte[] getFCPHash() {
		byte[] hashedFCH = null;
		try {
			hashedFCH = CryptoHelper.hashWithSHA256(this.fcParams.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return hashedFCH;
	}

	public String getFCParams() {
		return this.fcParams;
	}

	public String getFcParams() {
		return fcParams;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setAppID(String appID) {
		this.header.setAppID(appID);
	}

	/**
	 * Appends to the current list instead of replacing it, so two calls keep both sets.
	 */
	public void setAssertion(AuthenticatorSignAssertion[] assertions) {
		for (int i =0; i < assertions.length; i++) 
			this.assertions.add(assertions[i]);
	}

	public void setFcParams(String fcParams) {
		this.fcParams = fcParams;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public String toJSON() {
		AuthenticationResponse[] authResp = { this };
		return Util.gson.toJson(authResp);
	}

	public void validate() {
		ObjectCheck oc = new ObjectCheck(AuthenticationResponse.class.getName());

		oc.setObject(this.header);
		oc.nullCheck();
		this.header.validate();

		oc.setObject(this.fcParams);
		oc.nullCheck();
		oc.emptyCheck();

		// An empty list fails with code -10 before any single assertion is validated.
		if (this.assertions.size() == 0)
			throw new InvalidException(-10, AuthenticationResponse.class.getName());

		for (int i = 0; i < this.assertions.size(); i++)
			this.assertions.get(i).validate();
	}
}
