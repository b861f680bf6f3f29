/*
 * Reply to a Register command, made of the inherited response fields plus a nested RegisterOut
 * that holds the assertion. Gson converts it as a single JSON document.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class RegisterResponse extends ASMResponse {
	/**
	 * Appears as a nested object under responseData. It stays null after parsing when the JSON has
	 * no such key, so callers should check it before reading the assertion.
	 */
	public RegisterOut responseData;
	
	@SneakyThrows
	public static RegisterResponse fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, RegisterResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public RegisterOut getResponseData() {
		return responseData;
	}

	public void setResponseData(RegisterOut responseData) {
		this.responseData = responseData;
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	public String toString() {
		return "RegisterResponse [" + super.toString() + ", responseData=" + responseData + "]";
	}
	
	
}
