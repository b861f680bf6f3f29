package kr.co.solveza.ionepass.lib.core.fido.uaf.exception;

/**
 * A UAF message that failed a field check (ObjectCheck codes: -8 empty, -10 missing, -11 size,
 * -12 format, -13 bad JSON), tagged with the class whose field failed.
 */
public class InvalidException extends RuntimeException {

	public InvalidException(int errorCode) {
		this(errorCode, null);
	}

	public InvalidException(int errorCode, String className) {
		super("invalid " + (className == null ? "message" : className) + " (" + errorCode + ")");
	}
}
