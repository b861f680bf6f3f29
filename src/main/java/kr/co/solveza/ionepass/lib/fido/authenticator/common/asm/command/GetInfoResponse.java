/*
 * Represents the reply to a GetInfo command, pairing the inherited ASMResponse fields with a
 * GetInfoOut under the key responseData, and converts it to and from JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO GetInfo command에 대한 응답 객체.
 *
 */
public class GetInfoResponse extends ASMResponse {
	public GetInfoOut responseData;

	/**
	 * Builds the nested objects in one pass, so responseData and its authenticators arrive already
	 * constructed. A reply without responseData leaves it null.
	 */
	public static GetInfoResponse fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetInfoResponse getInfoResponse;
		try {
			getInfoResponse = gson.fromJson(jsonStr, GetInfoResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return getInfoResponse;
	}

	public GetInfoOut getResponseData() {
		return responseData;
	}

	public void setResponseData(GetInfoOut responseData) {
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
		return "GetInfoResponse [" + super.toString()
				+ ", responseData=" + responseData + "]";
	}
}
