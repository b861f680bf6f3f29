/*
 * Response to an OpenSettings command that has no fields of its own beyond those it inherits, with
 * Gson-based JSON conversion.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class OpenSettingsResponse extends ASMResponse {
	@SneakyThrows
	public static OpenSettingsResponse fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, OpenSettingsResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	public String toString() {
		return "OpenSettingsResponse [" + super.toString() + "]";
	}
}
