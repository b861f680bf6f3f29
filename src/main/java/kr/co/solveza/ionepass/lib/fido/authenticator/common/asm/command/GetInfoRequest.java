/*
 * Represents a GetInfo command request. It adds no fields and only fixes the request type in its
 * constructor, so its JSON carries just the fields inherited from ASMRequest.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * IonePass FIDO ASM GetInfo command 요청 객체.
 *
 */
public class GetInfoRequest extends ASMRequest {

	/**
	 * Gson also uses this constructor when parsing, so the type stays GetInfo unless the JSON
	 * supplies that field.
	 */
	public GetInfoRequest() {
		setRequestType("GetInfo");
	}

	public static GetInfoRequest fromJSON(String jsonStr) throws Exception {

		Gson gson = new GsonBuilder().create();

		GetInfoRequest getInfoRequest;
		try {
			getInfoRequest = gson.fromJson(jsonStr, GetInfoRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}

		return getInfoRequest;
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
		return "GetInfoRequest [" + super.toString() + "]";
	}
}
