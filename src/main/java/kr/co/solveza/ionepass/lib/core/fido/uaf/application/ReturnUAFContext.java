/*
 * Holds two attempt counters read from or written to JSON through GJson.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class ReturnUAFContext {
	/**
	 * Primitive ints default to 0 when the JSON lacks the member, so a missing count reads as zero
	 * and toJSON always writes both.
	 */
	public int issueCodeNumOfFailures;
	public int issueCodeTotalAttempts;
	
	/**
	 * Returns null for null or empty input; malformed JSON is rethrown as an unchecked plain
	 * Exception without its cause.
	 */
	public static ReturnUAFContext fromJSON(String json) {
		try {
			ReturnUAFContext returnContext = null;
			returnContext = GJson.gson.fromJson(json, ReturnUAFContext.class);
		
			return returnContext;
		} catch(JsonSyntaxException jse) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
	}
	
	public int getIssueCodeNumOfFailures() {
		return issueCodeNumOfFailures;
	}
	
	public int getIssueCodeTotalAttempts() {
		return issueCodeTotalAttempts;
	}
	
	public void setIssueCodeNumOfFailures(int issueCodeNumOfFailures) {
		this.issueCodeNumOfFailures = issueCodeNumOfFailures;
	}
	
	public void setIssueCodeTotalAttempts(int issueCodeTotalAttempts) {
		this.issueCodeTotalAttempts = issueCodeTotalAttempts;
	}
	
	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
