/*
 * Loads a FIDO UAF deregistration request from JSON through parseMessage, wrapping any parse
 * failure as error 1400; process then validates it and returns the authenticators to deregister.
 * getDeregReq and getDeregistrationRequest return the same request object.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.DeregisterAuthenticator;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.DeregistrationRequest;

public class DeregReq {
	public DeregistrationRequest deregReq = new DeregistrationRequest();

	public String getAppID(){
		return deregReq.getHeader().getAppID();
				
	}
	
	public DeregistrationRequest getDeregReq() {
		return deregReq;
	}
	
	public DeregisterAuthenticator[] getDeregisterAuthenticators(){
		return deregReq.getAuthenticators();
	}
	
	public DeregistrationRequest getDeregistrationRequest(){
		return deregReq;
	}
	
	public void parseMessage(String message){
		try {
			deregReq.fromJSON(message);
		}
		catch(Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	/**
	 * Validation runs on every call, so process must follow parseMessage.
	 */
	public DeregisterAuthenticator[] process(){
		deregReq.validate();
		return deregReq.getAuthenticators();
	}
}
