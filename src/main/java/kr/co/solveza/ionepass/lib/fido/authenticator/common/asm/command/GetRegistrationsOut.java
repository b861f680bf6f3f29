/*
 * Holds the AppRegistration array that a GetRegistrations command returns, under the JSON key
 * appRegs, and converts it to and from JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM GetRegistrations command 결과 객체. {@link GetRegistrationsResponse}
 * 객체에서 사용된다.
 *
 */
public class GetRegistrationsOut {
	public AppRegistration[] appRegs;

	/**
	 * Malformed JSON becomes a plain Exception with a fixed message, and a null or empty string
	 * returns null. An absent appRegs key leaves the array null, which toString prints as null.
	 */
	public static GetRegistrationsOut fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetRegistrationsOut getAppInfoOut;
		try {
			getAppInfoOut = gson.fromJson(jsonStr, GetRegistrationsOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return getAppInfoOut;
	}

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}

	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
	
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return "GetRegistrationsOut [appRegs=" + Arrays.toString(appRegs) + "]";
	}
}
