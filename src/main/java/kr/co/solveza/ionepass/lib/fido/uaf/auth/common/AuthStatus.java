package kr.co.solveza.ionepass.lib.fido.uaf.auth.common;

import kr.co.solveza.ionepass.lib.fido.uaf.util.TLVHelper;

/**
 * UAF 구성요소 간의 메시지 전송결과에 따른 결과코드별 처리
 *
 */
public class AuthStatus {

	/**
	 * 해당 Byte 배열 값이 SUCCESS(OK) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isOK(byte[] tag_UAFV1_Status_Code) {
		// getShortValue may throw on input it cannot read. Any such exception is swallowed, so the
		// method returns false instead of failing. The same applies to every check below.
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Ok) return true;
		} catch (Exception e) {		}
		// This line is also reached when parsing fails. So a false result here does not mean that
		// one of the error checks will return true.
		return false;
	}
	

	/**
	 * 해당 Byte 배열 값이 ERROR (Unknown Error) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isErr_Unknown(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Err_Unknown) return true;
		} catch (Exception e) {		}
		return false;
	}
	
	/**
	 * 해당 Byte 배열 값이 ERROR (Unsupported Command) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isCmdNotSupported(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Cmd_Not_Supported) return true;
		} catch (Exception e) {		}
		return false;
	}
	
	
	/**
	 * 해당 Byte 배열 값이 ERROR (Access is not allowed) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isAccessDenied(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Access_Denied) return true;
		} catch (Exception e) {		}
		return false;
	}
	
	
	/**
	 * 해당 Byte 배열 값이 ERROR (Not Enrolled) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isUserNotEnrolled(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_User_Not_Enrolled) return true;
		} catch (Exception e) {		}
		return false;
	}



	/**
	 * 해당 Byte 배열 값이 ERROR (User Cancelled) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isUserCancelled(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_User_Cancelled) return true;
		} catch (Exception e) {		}
		return false;
	}
	
	
	/**
	 * 해당 Byte 배열 값이 ERROR (Cannot Render Transaction Content) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isCannotRenderTransactionContent(byte[] tag_UAFV1_Status_Code) {
		try {
			// The constant is declared as 0x04, not in the four-digit form used by the other
			// codes. As a short it compares the same as 0x0004.
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Cannot_Render_Transaction_Content) return true;
		} catch (Exception e) {		}
		return false;
	}
	
	/**
	 * 해당 Byte 배열 값이 ERROR (Not Supported Attestation Type) 인지 테스트 
	 * 
	 * @param tag_UAFV1_Status_Code
	 * @return
	 */
	public static boolean isAttestationNotSupported(byte[] tag_UAFV1_Status_Code) {
		try {
			if(TLVHelper.getShortValue(tag_UAFV1_Status_Code)==Tags.UAF_Cmd_Status_Attestation_Not_Supported) return true;
		} catch (Exception e) {		}
		return false;
	}
}
