package app.auth.sign;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthConfig;

/**
 * 사용자 검증 토큰의 유효성을 검증하는 클래스
 */
public class TokenValidator {

	/**
	 * When userVerify is 0, every token passes, including null. Otherwise it must equal the stored
	 * token. A lifetime of 0 means it never expires.
	 */
	public static boolean isTokenValid(AuthConfig authConfig, byte[] receivedToken) {
		// Auth Config가 실제 사용자 검증을 필요로 하지 않는 경우 유효한 토큰이라고 반환한다.
		if(authConfig.getUserVerify() == 0) {
			return true;
		}
		
		// Auth Config가 실제 사용자 검증을 필요로 하는 경우에 토큰이 없으면 검증에 실패한다.
		if(receivedToken == null) {
			return false;
		}
		
		// DB에 저장된 토큰 값과 비교한다.
		byte[] savedToken = authConfig.getTokenValue();
		if(!Arrays.equals(savedToken, receivedToken)) {
			return false;
		}
		
		// DB에 저장된 토큰 값이 일치한다면 토큰 유효 시간을 검증한다.
		// 토큰 유효 시간이 0이면 시간 제한 없이 유효한 것으로 본다.
		if(authConfig.getTokenLifeTime() == 0) {
			return true;
		}
		
		// 토큰 유효시간이 설정되어 있을 때 실제 유효시간을 검증한다.
		long currentTime = System.currentTimeMillis();
		
		// 토큰 유효시간(초)이 남은 경우 true 반환
		return currentTime <= authConfig.getTokenCreationTime() + (authConfig.getTokenLifeTime() * 1000); 
	}
}
