/*
 * Holds the array of AuthenticatorInfo entries that a GetInfo command returns and converts it to
 * and from JSON with Gson, nesting each entry's fields as an object.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM GetInfo command 결과 객체. {@link GetInfoResponse} 객체에서 사용된다.
 *
 */
public class GetInfoOut {
	/**
	 * Gson uses the field name as the key, so the JSON key is Authenticators with a capital A,
	 * while toString labels it in lower case.
	 */
	public AuthenticatorInfo[] Authenticators;

	public static GetInfoOut fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetInfoOut getInfoOut;
		try {
			getInfoOut = gson.fromJson(jsonStr, GetInfoOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return getInfoOut;
	}

	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}

	public void setAuthenticators(
			AuthenticatorInfo[] authenticatorInfos) {
		this.Authenticators = authenticatorInfos;
	}

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
	
	
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	@Override
	public String toString() {
		return "GetInfoOut [authenticators=" + Arrays.toString(Authenticators)
				+ "]";
	}
}
