/*
 * Represents a GetRegistrations command request. It adds no fields and only fixes the request
 * type, so its JSON carries just what ASMRequest declares.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM GetRegistrations command 요청 객체.
 *
 */
public class GetRegistrationsRequest extends ASMRequest {

	/**
	 * Gson also uses this constructor when parsing, so the type is set first and is replaced only
	 * if the JSON supplies that field.
	 */
	public GetRegistrationsRequest() {
		setRequestType("GetRegistrations");
	}

	public static GetRegistrationsRequest fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetRegistrationsRequest getAppInfoRequest;
		try {
			getAppInfoRequest = gson.fromJson(jsonStr,
					GetRegistrationsRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return getAppInfoRequest;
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
		return "GetRegistrationsRequest [" + super.toString() + "]";
	}

}
