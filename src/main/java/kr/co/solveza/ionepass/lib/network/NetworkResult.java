/*
 * Carries one request's outcome: result holds RESULT_SUCCESS or RESULT_FAIL, resultMessage holds
 * the body or error text, and errorCode holds a server status code.
 */
package kr.co.solveza.ionepass.lib.network;

/**
 * 
 * network 결과를 넘기는 객체
 *
 */
public class NetworkResult {
	
	public static final String RESULT_SUCCESS = "RESULT_SUCCESS";
	public static final String RESULT_FAIL = "RESULT_FAIL";

	public String result = null;
	public String resultMessage = null;
	/**
	 * Defaults to an empty string, so failures caused by exceptions reach handleError with ""
	 * rather than null.
	 */
	public String errorCode = "";
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
