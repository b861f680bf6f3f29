/*
 * Result data of a Register command, holding an assertion string and its assertion scheme string,
 * exchanged as JSON through Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class RegisterOut {
	public String assertionScheme;
	public String assertion;
	
	@SneakyThrows
	public static RegisterOut fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, RegisterOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public String getAssertion() {
		return assertion;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	/**
	 * Prints assertion before assertionScheme, which is the reverse of the order in which the
	 * fields are declared.
	 */
	public String toString() {
		return "RegisterOut [assertion=" + assertion + ", assertionScheme=" + assertionScheme + "]";
	}
	
	
}
