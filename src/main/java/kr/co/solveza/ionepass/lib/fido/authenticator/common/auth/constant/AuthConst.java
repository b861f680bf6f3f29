package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant;

/**
 * 인증장치에서 사용되는 상수
 */
public class AuthConst {

	// 본 소스에서 지원하는 Assertion Scheme (서명객체 포맷)
	public final static byte[] Assertion_Scheme = "UAFV1TLV".getBytes();
}
