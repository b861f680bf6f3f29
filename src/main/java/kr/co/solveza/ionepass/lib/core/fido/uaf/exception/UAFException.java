package kr.co.solveza.ionepass.lib.core.fido.uaf.exception;

/**
 * A UAF operation failure carrying a UAF status or error code (e.g. 1400, 1496, 255). Unchecked:
 * several protocol methods throw it without declaring it.
 */
public class UAFException extends RuntimeException {
	private final int statusCode;

	public UAFException(int statusCode) {
		this(statusCode, "UAF status " + statusCode);
	}

	public UAFException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
