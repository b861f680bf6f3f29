/*
 * Defines the short tag numbers for TLV fields exchanged with the authenticator, the command and
 * response tags, the numeric status codes, and two bits that classify a tag. isCompositeTag and
 * isCriticalTag test the 0x1000 and 0x2000 bits, which these tag constants carry in their own
 * values.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common;

public class Tags {
	
	/**
	 * The 0x28xx tags have only the 0x2000 bit of the two, so they are critical but not composite;
	 * 0x38xx tags such as Tag_UserName_and_KeyHandle carry both bits.
	 */
	public static final short Tag_KeyHandle = 0x2801;
	public static final short Tag_AppId = 0x2804;
	public static final short Tag_UserVerify_Token = 0x2803;
	public static final short Tag_KeyHandle_Access_Token = 0x2805;
	public static final short Tag_UserName = 0x2806;
	public static final short Tag_UserName_and_KeyHandle = 0x3802;
	public static final short Tag_Attestation_Type = 0x2807;
	public static final short Tag_Status_Code = 0x2808;
	public static final short Tag_Authenticator_Metadata = 0x2809;
	public static final short Tag_Assertion_Scheme = 0x280a;
	public static final short Tag_TC_Display_PNG_Characteristics = 0x280b;
	public static final short Tag_TC_Display_Content_Type = 0x280c;
	public static final short Tag_Authenticator_Index = 0x280d;
	public static final short Tag_API_Version = 0x280e;
	public static final short Tag_Authenticator_Assertion = 0x280f;
	public static final short Tag_Transaction_Content = 0x2810;
	public static final short Tag_Authenticator_Info = 0x3811;
	public static final short Tag_Supported_Extension_Id = 0x2812;

	/**
	 * Each response tag is its command tag plus 0x0200; for example, register 0x3402 is answered
	 * as 0x3602.
	 */
	public static final short Tag_UAFV1_GetInfo_Cmd = 0x3401;
	public static final short Tag_UAFV1_Register_Cmd = 0x3402;
	public static final short Tag_UAFV1_Sign_Cmd = 0x3403;
	public static final short Tag_UAFV1_Deregister_Cmd = 0x3404;
	public static final short Tag_UAFV1_Open_Settings_Cmd = 0x3406;
	public static final short Tag_UAFV1_GetInfo_Cmd_Response = 0x3601;
	public static final short Tag_UAFV1_Register_Cmd_Response = 0x3602;
	public static final short Tag_UAFV1_Sign_Cmd_Response = 0x3603;
	public static final short Tag_UAFV1_Deregister_Cmd_Response = 0x3604;
	public static final short Tag_UAFV1_Open_Settings_Cmd_Response = 0x3606;

	/**
	 * Status codes are plain values that AuthStatus compares for equality, not bit flags.
	 */
	public static final short UAF_Cmd_Status_Ok = 0;
	public static final short UAF_Cmd_Status_Err_Unknown = 1;
	public static final short UAF_Cmd_Status_Access_Denied = 2;
	public static final short UAF_Cmd_Status_User_Not_Enrolled = 3;
	public static final short UAF_Cmd_Status_Cannot_Render_Transaction_Content = 4;
	public static final short UAF_Cmd_Status_User_Cancelled = 5;
	public static final short UAF_Cmd_Status_Cmd_Not_Supported = 6;
	public static final short UAF_Cmd_Status_Attestation_Not_Supported = 7;

	public static final short Tag_Criticial = (short) 0x2000;
	public static final short Tag_Composite = (short) 0x1000;
	
	/**
	 * <pre>
	 * Bit 0: 사용자가 직접 인증함
	 * Bit 1: 사용자가 트랜잭션 내용을 확인함
	 * </pre>
	 */
	public static byte Value_User_Explicitly_Verified = 0x01;
	public static byte Value_User_Explicitly_Confirm_Tranaction_Content = 0x02;
	

	/**
	 * Example: 0x3811 & 0x1000 = 0x1000, so the result is true; 0x2812 & 0x1000 = 0, so the result
	 * is false.
	 */
	public static boolean isCompositeTag(short tag) {
		return ((tag&0x1000) == 0x1000);
	}
	
	/**
	 * Every Tag_ constant here has the 0x2000 bit set and gives true; the status codes 0 to 7 give
	 * false.
	 */
	public static boolean isCriticalTag(short tag) {
		return ((tag&0x2000) == 0x2000);
	}

}
