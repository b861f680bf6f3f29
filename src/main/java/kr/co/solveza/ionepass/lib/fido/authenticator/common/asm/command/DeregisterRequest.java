/*
 * Wraps a DeregisterIn as the args of a request whose type the constructor sets to Deregister, and
 * converts the whole request to and from JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM Deregister command 요청 객체.
 *
 */
public class DeregisterRequest extends ASMRequest {
	public DeregisterIn args;

	/**
	 * Gson calls this public no-argument constructor when parsing, so the type is set first and
	 * stays unless the JSON supplies that field.
	 */
	public DeregisterRequest() {
		setRequestType("Deregister");
	}

	public static DeregisterRequest fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		DeregisterRequest deregisterRequest;
		try {
			deregisterRequest = gson.fromJson(jsonStr,
					DeregisterRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return deregisterRequest;
	}

	public DeregisterIn getArgs() {
		return args;
	}

	public void setArgs(DeregisterIn args) {
		this.args = args;
	}

	/**
	 * Gson writes the fields inherited from ASMRequest as well as args, nesting args as a JSON
	 * object.
	 */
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
		return "DeregisterRequest [" + super.toString() + ", args=" + args
				+ "]";
	}
}
