/*
 * Carries two integer counters, failures and total attempts, mapped to and from JSON through the
 * shared GJson instance.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

/**
* 설명 : 
*   policy.transactionContent
*/
public class ReturnUAFContext {
	/**
	 * These are primitive int fields, so a counter missing from the JSON reads as 0 and cannot be
	 * told apart from a real zero.
	 */
	public int issueCodeNumOfFailures;

	public int issueCodeTotalAttempts;

	public static ReturnUAFContext fromJSON(String body) {
		ReturnUAFContext ret = null;
		try {
			// Bad JSON is rethrown as an undeclared checked Exception. Empty input returns null.
			ret = GJson.gson.fromJson(body, ReturnUAFContext.class);
		} catch (JsonSyntaxException s) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
		return ret;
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

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
