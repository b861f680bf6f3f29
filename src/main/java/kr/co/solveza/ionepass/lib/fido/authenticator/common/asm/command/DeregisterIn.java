/*
 * Carries the two strings passed as arguments to a Deregister command and converts them to and
 * from JSON with Gson, whose keys are the field names appID and keyID.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass ASM DeregisterRequest : {@link DeregisterRequest} 객체에 사용된다.
 *
 */
public class DeregisterIn {
	public String appID;
	public String keyID;

	/**
	 * Malformed JSON becomes a plain Exception with a fixed message. A null or empty string
	 * returns null, and missing keys leave their field null.
	 */
	public static DeregisterIn fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		DeregisterIn deregisterIn;
		try {
			deregisterIn = gson.fromJson(jsonStr, DeregisterIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return deregisterIn;
	}

	public String getAppID() {
		return appID;
	}

	public String getKeyID() {
		return keyID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return "DeregisterIn [appID=" + appID + ", keyID=" + keyID + "]";
	}
}
