/*
 * Holds a server reply carrying a status code, the UAF request text, op, context and a lifetime,
 * with JSON conversion through GJson.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class ReturnUAFRequest {
	/**
	 * Primitive, so a reply without statusCode parses as 0 and is always written back out.
	 */
	public long statusCode;
	public String uafRequest;	
	public String op;
	public String context;
	/**
	 * Boxed so an absent lifetime stays null and is left out of toJSON, while the getter and
	 * setter use the primitive form.
	 */
	public Long lifetimeMillis;
	
	public static ReturnUAFRequest fromJSON(String json) {
		try {
			ReturnUAFRequest returnUafRequest = null;			
			returnUafRequest = GJson.gson.fromJson(json, ReturnUAFRequest.class);
		
			return returnUafRequest;
		} catch(JsonSyntaxException jse) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
	}

	public String getContext() {
		return context;
	}

	/**
	 * Returns 0 while lifetimeMillis is null.
	 */
	public long getLifetimeMillis() {
		return lifetimeMillis != null ? lifetimeMillis : 0L;
	}
	
	public String getOp() {
		return op;
	}

	public long getStatusCode() {
		return statusCode;
	}

	public String getUafRequest() {
		return uafRequest;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * Autoboxes, so after any call the field is non-null and appears in the JSON, even for 0.
	 */
	public void setLifetimeMillis(long lifetimeMillis) {
		this.lifetimeMillis = lifetimeMillis;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setStatusCode(long statusCode) {
		this.statusCode = statusCode;
	}

	public void setUafRequest(String uafRequest) {
		this.uafRequest = uafRequest;
	}
	
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	/**
	 * Lists every field except context.
	 */
	public String toString() {
		return "ReturnUAFRequest [statusCode=" + statusCode + ", uafRequest=" + uafRequest + ", op=" + op + ", lifetimeMillis=" + lifetimeMillis + "]";
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
