/*
 * Stores a newly generated user verification token and its creation time in the auth config inside
 * one database transaction, returning the token on success and null on failure.
 */
package app.auth.sign;

import android.content.Context;
import android.util.Log;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthConfig;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

/**
 * 사용자 검증 토큰을 DB에 저장하는 클래스
 */
public class VerifyTokenSaver {
	
	public static byte[] saveVerifyToken(Context context, byte[] generatedVerifyToken) {

		AuthDBHelper dbhelper = AuthDBHelper.getInstance(context);
		// Every return path calls endTransaction, but only the success path marks the transaction
		// successful, so a failed update is not committed.
		dbhelper.beginTransaction();

		// Auth Config를 구한다.
		AuthConfig authConfig = dbhelper.getAuthConfig();
		if(authConfig == null) {
			if(FIDODebug.Debug)
				Log.e("f", "authConfig가 null임");
			dbhelper.endTransaction();
			return null;
		}
		
		// 현재 시각(밀리초)을 토큰 생성 시각으로 설정
		authConfig.setTokenCreationTime(System.currentTimeMillis());
		authConfig.setTokenValue(generatedVerifyToken);
		
		if(dbhelper.updateAuthConfig(authConfig) == false) {
			if(FIDODebug.Debug)
				Log.e("f", "생성된 사용자 검증 토큰을 DB에 저장하는데 실패함");
			dbhelper.endTransaction();
			return null;
		}
		
		// 데이터의 무결성 보장을 위해 트랜잭션 작업을 반영한다.
		dbhelper.setTransactionSuccessful();
		dbhelper.endTransaction();
		
		return generatedVerifyToken;
	}
}
