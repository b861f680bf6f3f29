package kr.co.solveza.ionepass.lib.fido.uaf.auth.crypto;

/**
 * 디지털 서명시의 인증시 사용되는 인증서의 유효성을 확인하기 위한 Function
 *
 */
public interface CertPathValidator {

	/**
	 * 인증시 사용된 인증서 경로(Path)에 대한 유효성을 추가적으로 확인하는 Function 
	 * <BR> 인증서 유효성확인에 대한 실패시에는 사용자정의 예외(AuthException)을 발생시켜야 한다.
	 * 
	 * @param trustedAvailableAAIList -- 사전에 정의된 인증기 식별자목록
	 * @param Der_encoded_certs -- 서명값 확인시 사용된 인증서의 배열, 첫번째 인증서는 서명값 검증시 사용된 것이다.
	 * @return
	 */
	public boolean validate(String[] trustedAvailableAAIList, byte[][] Der_encoded_certs);
	
	
}
