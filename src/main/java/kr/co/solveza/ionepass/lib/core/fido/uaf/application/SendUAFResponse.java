/*
 * Holds the UAF response text and its context for sending, with JSON conversion through GJson, and
 * reads the operation name out of the response text on demand.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class SendUAFResponse {
	public String context;
	public String uafResponse;

	/**
	 * Null or empty input gives null; malformed JSON becomes an unchecked plain Exception with a
	 * fixed message.
	 */
	public static SendUAFResponse fromJSON(String json) {
		try {
			SendUAFResponse response = null;
			response = GJson.gson.fromJson(json, SendUAFResponse.class);
		
			return response;
		} catch(JsonSyntaxException jse) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
	}

	public String getContext() {
		return context;
	}

	/**
	 * Parses uafResponse again on each call and reads header.op from its first element; for
	 * [{"header":{"op":"Reg"}}] it returns "Reg". Any other shape, or a null uafResponse, throws.
	 */
	public String getOperation() {
		 return new JsonParser().parse(uafResponse).
				 getAsJsonArray().get(0).
				 getAsJsonObject().getAsJsonObject("header").get("op").getAsString();

	}

	public String getUafResponse() {
		return uafResponse;
	}
	
	public void setContext(String context) {
		this.context = context;
	}

	public void setUafResponse(String uafResponse) {
		this.uafResponse = uafResponse;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	public String toString() {
		return "SendUAFResponse [uafResponse=" + uafResponse + ", context=" + context + "]";
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
