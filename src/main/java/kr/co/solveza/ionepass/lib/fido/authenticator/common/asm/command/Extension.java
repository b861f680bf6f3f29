/*
 * Describes one extension attached to an ASM command, made of an id, a data string and a flag, and
 * converts it to and from JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass ASM ASMRequest : FIDO 인증 command에서 사용되는 확장 기능 객체.
 *
 */
public class Extension {
	public String id;
	public String data;
	/**
	 * A primitive, so it defaults to false when the JSON lacks the key, and Gson always writes it,
	 * unlike the String fields, which are skipped when null.
	 */
	public boolean fail_if_unknown;
	
	/**
	 * Malformed JSON becomes a plain Exception with a fixed message, and a null or empty string
	 * returns null.
	 */
	public static Extension fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		Extension extension;
		try {
			extension = gson.fromJson(jsonStr, Extension.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return extension;
	}

	public String getData() {
		return data;
	}

	public String getId() {
		return id;
	}

	public boolean isFail_if_unknown() {
		return fail_if_unknown;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setFail_if_unknown(boolean fail_if_unknown) {
		this.fail_if_unknown = fail_if_unknown;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String toJSON() {
		return new GsonBuilder().create().toJson(this);
	}
	
	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		return "Extension [id=" + id + ", data=" + data
				+ ", fail_if_unknown=" + fail_if_unknown + "]";
	}

}
