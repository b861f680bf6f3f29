/*
 * Builds a deregistration message: an operation header fixed to Operation.Dereg plus an array of
 * DeregisterAuthenticator entries. On the wire the message is a JSON array holding one request, so
 * toJSON wraps this object and fromJSON unwraps the first element.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class DeregistrationRequest implements UAFObject {

	public OperationHeader header;
	public DeregisterAuthenticator[] authenticators;
	
	public DeregistrationRequest() {
		header = new OperationHeader();
		header.setOp(Operation.Dereg);
	}
	
	/**
	 * Preallocates n empty slots, which setAuthenticator then fills by index.
	 */
	public DeregistrationRequest(int n) {
		header = new OperationHeader();
		header.setOp(Operation.Dereg);
		this.authenticators = new DeregisterAuthenticator[n];
	}

	@Override
	public void validate() {
		// Checks that the header is non-null and valid, and that the authenticators array is
		// non-null; the individual entries are not validated here.
		ObjectCheck chk = new ObjectCheck(DeregistrationRequest.class.getName());

		chk.setObject(this.header);
		chk.nullCheck();
		this.header.validate();

		chk.setObject(this.authenticators);
		chk.nullCheck();

	}

	@Override
	public String toJSON() {
		// Wraps this request in a one-element array, giving output of the form [ { header,
		// authenticators } ].
		DeregistrationRequest[] tmp = new DeregistrationRequest[1];
		tmp[0] = this;
		return Util.gson.toJson(tmp);
	}

	@Override
	public void fromJSON(String json) {

		// Only the first array element is used and any others are ignored; an empty array fails
		// with an index exception.
		DeregistrationRequest[] obj = Util.gson.fromJson(json, DeregistrationRequest[].class);

		DeregistrationRequest deregReq = obj[0];

		this.header = deregReq.getHeader();
		this.authenticators = deregReq.getAuthenticators();
       
	}

	public OperationHeader getHeader() {
		return this.header;
	}

	public DeregisterAuthenticator[] getAuthenticators() {
		return this.authenticators;
	}

	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	public void setAuthenticators(DeregisterAuthenticator[] authenticators) {
		this.authenticators = authenticators;
	}

	/**
	 * Needs an already-allocated array, from the int constructor or setAuthenticators, and an
	 * index inside its bounds.
	 */
	public void setAuthenticator(DeregisterAuthenticator dereg, int idx) {
		this.authenticators[idx] = dereg;
	}

	public void setAppID(String aid) {
		this.header.setAppID(aid);
	}
}
