package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo;

import android.content.Context;

/**
 * [ASM] Authentictor Metadata & Authenticator 설치 모듈
 * 1) AAID에 해당하는 Authenticator 정보를 설치/제거한다.
 */
public class ASMInstallAuth {
	/**
	 * 설치 Authenticator 정보 <br> <br>
	 *  
	 * @param context Application Context
	 * @param AAID Authenticator Attestation ID
	 * @return
	 */
	public static boolean installAuthenticatorInfo(Context context, String AAID)
	{
		// Only the single AAID defined in ASM_RSASSA_DER_KEY_RAW is handled. Any other value,
		// including null, returns false and touches no storage.
		if ( ASM_RSASSA_DER_KEY_RAW.AAID.equals(AAID) )
		{
			if ( !ASM_RSASSA_DER_KEY_RAW.installAuthenticatorInfo(context) )
				return false;
		} else {
			return false; //not support
		}
		
		return true;
	}
		
	/**
	 * 제거 Authenticator 정보 <br> <br>
	 *  
	 * @param context Application Context
	 * @param AAID Authenticator Attestation ID
	 * @return
	 */
	public static boolean uninstallAuthenticatorInfo(Context context, String AAID)
	{
		// This uses the same single-AAID dispatch as install. An unknown or null AAID returns
		// false and nothing is removed.
		if ( ASM_RSASSA_DER_KEY_RAW.AAID.equals(AAID) )
		{
			if ( !ASM_RSASSA_DER_KEY_RAW.uninstallAuthenticatorInfo(context) )
				return false;
		} else {
			return false; //not support
		}
		
		return true;
	}
}
