package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common;

/**
 * Assertion decoding or crypto failure. Unchecked: callers catch it around calls that do not
 * declare it.
 */
public class AuthException extends RuntimeException {

	public AuthException() {
		super();
	}

	public AuthException(String message) {
		super(message);
	}
}
