/*
 * ASM request that carries only the inherited request fields, tagged with the OpenSettings request
 * type and converted to and from JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class OpenSettingsRequest extends ASMRequest {
	/**
	 * Gson also calls this no-argument constructor when parsing, so a parsed request keeps the
	 * OpenSettings type unless the JSON supplies another one.
	 */
	public OpenSettingsRequest() {
		this.setRequestType(Request.OpenSettings);
	}

	@SneakyThrows
	public static OpenSettingsRequest fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, OpenSettingsRequest.class);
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
		return "OpenSettingsRequest [" + super.toString() + "]";
	}
}
