/*
 * Pairs a UAF protocol message string with free-form additional data and converts both to and from
 * JSON through GJson.gson; because additionalData is typed Object, its JSON shape depends on what
 * a caller stores there.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

public class UAFMessage {
	public Object	additionalData		;
	public String	uafProtocolMessage	;
	
	public static UAFMessage  fromJSON(String json) {
		return GJson.gson.fromJson(json, UAFMessage.class);
    }

	public Object	getAdditionalData() {
		return additionalData;
	}
	
	public String 	getUafProtocolMessage() {
		return uafProtocolMessage;
	}

	public void 	setAdditionalData(Object additionalData) {
		this.additionalData	= additionalData;		
	}

	public void 	setUafProtocolMessage(String uafProtocolMessage) {
		this.uafProtocolMessage	= uafProtocolMessage;		
	}
	
	public String  toJSON() {
    	return GJson.gson.toJson(this);
    }
	
	
}
