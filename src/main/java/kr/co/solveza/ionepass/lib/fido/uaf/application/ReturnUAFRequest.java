/*
 * Holds a status code, a UAF request string, the operation, a context string and an optional
 * lifetime. It is created from JSON by a static factory and written back with the shared GJson
 * instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

/**
 * 설명 : 
 *   receive 요청 시 호출측으로부터 전달받는 데이터
 */
public class ReturnUAFRequest {
	/**
	 * A primitive long, so a missing statusCode parses as 0. By contrast, lifetimeMillis stays
	 * null when it is missing.
	 */
	public long statusCode;

	public String uafRequest;

	public String op;

	public String context;

	public Long lifetimeMillis;

	public static ReturnUAFRequest fromJSON(String body) {
		ReturnUAFRequest ret = null;
		try {
			ret = GJson.gson.fromJson(body, ReturnUAFRequest.class);
		} catch (JsonSyntaxException s) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
		return ret;
	}

	public String getContext() {
		return context;
	}

	public long getLifetimeMillis() {
		// Maps a missing lifetime to 0 so callers always get a primitive value; for example, JSON
		// without lifetimeMillis yields 0.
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

	@Override
	public String toString() {
		// The context field is not included in this text.
		return "ReturnUAFRequest [statusCode=" + statusCode + ", uafRequest=" + uafRequest + ", op=" + op
				+ ", lifetimeMillis=" + lifetimeMillis + "]";
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
