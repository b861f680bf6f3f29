/*
 * Represents the reply to a GetRegistrations command, pairing the inherited ASMResponse fields
 * with a GetRegistrationsOut under the key responseData, and converts it to and from JSON with
 * Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM GetRegistrations command에 대한 응답
 * 객체.
 *
 */
public class GetRegistrationsResponse extends ASMResponse {
	public GetRegistrationsOut responseData;

	
	/**
	 * Builds the nested GetRegistrationsOut and its AppRegistration entries in one Gson pass.
	 * Malformed JSON becomes a plain Exception with a fixed message, and a null or empty string
	 * returns null.
	 */
	public static GetRegistrationsResponse fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetRegistrationsResponse getAppInfoResponse;
		try {
			getAppInfoResponse = gson.fromJson(jsonStr, GetRegistrationsResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
		
		return getAppInfoResponse;
	}
	
	

	public GetRegistrationsOut getResponseData() {
		return responseData;
	}

	public void setResponseData(GetRegistrationsOut responseData) {
		this.responseData = responseData;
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
		return "GetRegistrationsResponse [" + super.toString()
				+ ", responseData=" + responseData + "]";
	}
}
