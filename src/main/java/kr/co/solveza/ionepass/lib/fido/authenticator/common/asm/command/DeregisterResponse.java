/*
 * Represents the reply to a Deregister command. It adds no fields, so its JSON and text contain
 * only what ASMResponse declares.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM Deregister command에 대한 응답 객체.
 *
 */
public class DeregisterResponse extends ASMResponse {

	/**
	 * Malformed JSON becomes a plain Exception with a fixed message, and a null or empty string
	 * returns null instead of an object.
	 */
	public static DeregisterResponse fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		DeregisterResponse deregisterResponse;
		try {
			deregisterResponse = gson.fromJson(jsonStr,
					DeregisterResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return deregisterResponse;
	}
	
	@Override
	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
	
	@Override
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return "DeregisterResponse [" + super.toString() + "]";
	}
}
