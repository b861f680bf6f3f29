package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant;

/**
 * 인증장치 명령 처리 중 발생하는 예외. Unchecked: callers catch it around methods that declare nothing.
 */
public class AuthException extends RuntimeException {

	public AuthException() {
		super();
	}

	public AuthException(String message) {
		super(message);
	}
}
