/*
 * Checked exception raised when a FIDO client request lacks its message, plus a lookup from short
 * status codes to names.
 */
package kr.co.solveza.ionepass.lib.core.fido.message.exception;

public class RPException extends Exception {

	public static final long serialVersionUID = 1L;

	public RPException(String message) {
		super(message);
	}

	/**
	 * Only the listed codes have names; any other value, such as 8 or 15, returns "Not Defined
	 * Error".
	 */
	public static String getErrorMessage(short code) {
		switch (code) {
			case 0: return "NO_ERROR";
			case 1: return "WAIT_USER_ACTION";
			case 2: return "INSECURE_TRANSPORT";
			case 3: return "USER_CANCELLED";
			case 4: return "UNSUPPORTED_VERSION";
			case 5: return "NO_SUITABLE_AUTHENTICATOR";
			case 6: return "PROTOCOL_ERROR";
			case 7: return "UNTRUSTED_FACET_ID";
			case 16: return "USER_AUTH_FAIL";
			case 255: return "UNKNOWN";
			default:
				return "Not Defined Error";
		}
	}
}
