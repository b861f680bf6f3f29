/*
 * Identifies one authenticator registration to remove, by AAID and key ID, with Gson-based JSON
 * conversion. validate enforces the size and format limits below through ObjectCheck.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.fido.uaf.util.Util;

public class DeregisterAuthenticator implements UAFObject {

	/**
	 * Maximum AAID length accepted by bufferMaxCheck in validate.
	 */
	public final int aaidMaxSize = 9;
	/**
	 * Key ID length limits: at least 32 and at most 0x800 (2048), measured on the base64url
	 * string.
	 */
	public final int keyIDMaxSize = 0x800;
	public final int keyIDMinSize = 32; // base64url string length

	public String aaid;
	public String keyID;

	@Override
    public void validate() {
		
		ObjectCheck chk = new ObjectCheck(DeregisterAuthenticator.class.getName());

		chk.setObject(this.aaid);
		chk.nullCheck();
		chk.emptyCheck();
		chk.bufferMaxCheck(aaidMaxSize);
		// After the null, empty and length checks, the AAID must also pass the format check in
		// aaidCheck.
		chk.aaidCheck(aaid);

		
		chk.setObject(this.keyID);
		chk.nullCheck();
		chk.emptyCheck();     
		chk.bufferMaxCheck(keyIDMaxSize);
		chk.bufferMinCheck(keyIDMinSize);
		
    }

    @Override
    public String toJSON() {
        return Util.gson.toJson(this);
    }

    @Override
    public void fromJSON(String json) {
    	
    	DeregisterAuthenticator obj = Util.gson.fromJson(json, DeregisterAuthenticator.class);
    	
    	this.aaid = obj.getAAID();
    	this.keyID = obj.getKeyID();
    }

	public String getAAID() {
		return this.aaid;
	}

	public String getKeyID() {
		return this.keyID;
	}

	public void setAAID(String aaid) {
		this.aaid = aaid;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

}
