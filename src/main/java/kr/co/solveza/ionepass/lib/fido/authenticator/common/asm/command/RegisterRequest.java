/*
 * Register command sent to an ASM, made of the inherited request fields, stamped with the Register
 * type by the constructor, plus a nested RegisterIn argument object. Gson writes and reads the
 * whole tree as one JSON document.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class RegisterRequest extends ASMRequest {
	/**
	 * Serialized as a nested JSON object under the key args. It stays null unless it is set or
	 * present in the parsed JSON.
	 */
	public RegisterIn args;

	public RegisterRequest() {
		this.setRequestType(Request.Register);
	}

	@SneakyThrows
	public static RegisterRequest fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, RegisterRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public RegisterIn getArgs() {
		return args;
	}

	public void setArgs(RegisterIn args) {
		this.args = args;
	}

	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	public String toString() {
		return "RegisterRequest [" + super.toString() + ", args=" + args + "]";
	}
	
	
}
