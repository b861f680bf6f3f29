/*
 * Holds a registration response: an operation header preset to Reg, the raw final challenge
 * parameter string, and one or more registration assertions. The JSON form is an array, and toJSON
 * writes this object as its only element. getFCPHash hashes the raw string. validate checks the
 * header, then fcParams, then each assertion.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import java.util.ArrayList;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class RegistrationResponse implements UAFObject {

	/**
	 * Presetting op lets header validation pass without a separate call. Starting with an empty
	 * list lets addAssertion and setAssertion append without a null check.
	 */
	public RegistrationResponse() {
		header = new OperationHeader();
		header.setOp(Operation.Reg);
		assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	}

	public void addAssertion(AuthenticatorRegistrationAssertion assertion) {
		assertions.add(assertion);
	}

	@Override
	public void fromJSON(String json) {
		// The JSON must be an array with at least one element, or indexing element 0 throws.
		// Fields missing from that element replace the constructor defaults with null.
		RegistrationResponse[] regResps = Util.gson.fromJson(json, RegistrationResponse[].class);
		// Only the first response is used
		RegistrationResponse regResp = regResps[0];
		header = regResp.getHeader();
		fcParams = regResp.getFCParams();
		assertions = regResp.getAssertionList();
	}

	//rawData
	public String fcParams;

	// UAF operation header
	public OperationHeader header;

	// One or more AuthenticatorRegistrationAssertion objects.
	public ArrayList<AuthenticatorRegistrationAssertion> assertions;

	public ArrayList<AuthenticatorRegistrationAssertion> getAssertionList() {
		return assertions;
	}

	/**
	 * Builds a new array the size of the list; assertions must be non-null, which fromJSON does
	 * not guarantee.
	 */
	public AuthenticatorRegistrationAssertion[] getAssertions() {
		AuthenticatorRegistrationAssertion[] assertion =
				new AuthenticatorRegistrationAssertion[assertions.size()];
		return assertions.toArray(assertion);
	}

	// SHA-256 hash of the final challenge parameters, or null on failure.
	public byte[] getFCPHash() {
		byte[] fcpHash = null;
		try {
			// Never taken; keeps the AuthException handler valid.
			if (false)
				throw (AuthException) null;
			// The no-argument getBytes uses the platform default charset, so the hash depends on
			// it. fcParams must be set, or this throws NullPointerException, which the catch does
			// not handle.
			fcpHash = CryptoHelper.hashWithSHA256(fcParams.getBytes());
		} catch (AuthException e) {
			e.printStackTrace();
		}
		return fcpHash;
	}

	public String getFCParams() {
		return fcParams;
	}

	public OperationHeader getHeader() {
		return header;
	}

	public void setAppID(String appId) {
		header.setAppID(appId);
	}

	/**
	 * Appends to the current list rather than replacing it.
	 */
	public void setAssertion(AuthenticatorRegistrationAssertion[] assertions) {
		for(int index = 0; index < assertions.length; index++)
			this.assertions.add(assertions[index]);
	}

	public void setFCParams(String params) {
		this.fcParams = params;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	@Override
	public String toJSON() {
		// Wrapping the object in a one-element array matches the array form that fromJSON expects.
		RegistrationResponse[] regResps = new RegistrationResponse[1];
		regResps[0] = this;
		return Util.gson.toJson(regResps);
	}

	@Override
	public void validate() {
		ObjectCheck objectCheck = new ObjectCheck(RegistrationResponse.class.getName());
		objectCheck.setObject(header);
		objectCheck.nullCheck();
		header.validate();
		objectCheck.setObject(fcParams);
		objectCheck.nullCheck();
		objectCheck.emptyCheck();
		// An empty assertion list is rejected with InvalidException(-10) before any assertion is
		// validated; assertions must also be non-null here.
		if(assertions.size() == 0)
			throw sneakyThrow(new InvalidException(-10, RegistrationResponse.class.getName()));
		for(int i = 0; i < assertions.size(); i++) {
			assertions.get(i).validate();
		}
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
