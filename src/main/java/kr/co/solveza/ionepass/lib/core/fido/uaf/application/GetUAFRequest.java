/*
 * Holds the op, previous request and context strings of a UAF request message, with JSON
 * conversion. Parsing uses a separately built Gson while output uses GJson.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class GetUAFRequest {
	public String op;
	public String previousRequest;
	public String context;
	
	public static GetUAFRequest fromJSON(String json) {	
		// Pretty printing affects only output, so this parser reads these three plain fields the
		// same as GJson would; null or empty input yields null, and malformed JSON becomes an
		// unchecked plain Exception.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			return gson.fromJson(json, GetUAFRequest.class);
		} catch(JsonSyntaxException jse) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
	}

	public String getContext() {
		return context;
	}

	public String getOp() {
		return op;
	}

	public String getPreviousRequest() {
		return previousRequest;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setPreviousRequest(String previousRequest) {
		this.previousRequest = previousRequest;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	public String toString() {
		return "GetUAFRequest [op=" + op + ", previousRequest=" + previousRequest + ", context=" + context + "]";
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
