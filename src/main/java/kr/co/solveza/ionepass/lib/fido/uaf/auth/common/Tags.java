/*
 * Defines the short tag values that label TLV fields in UAF messages, the command status codes,
 * and two user-verification flag bytes. Bits 0x1000 and 0x2000 in a tag mark it as composite and
 * critical, tested by isCompositeTag and isCriticalTag; AuthStatus compares a decoded status field
 * against the UAF_Cmd_Status values.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.auth.common;

/**
 * UAF 구성요소 간 메시지 전송에 사용된는 TLV(코드)의 값 정의
 *
 */
public class Tags {

	// TLV Value를 해석할 (최소)구조체 정의 
	public static final short Tag_Composite = (short) 0x1000;
	/**
	 * Every tag from 0x2801 up has this bit set, so isCriticalTag is true for all message and
	 * command tags below.
	 */
	public static final short Tag_Criticial = (short) 0x2000;
	
	
	// UAFMessage
	public static final short Tag_KeyHandle =  (short) (0x2801);
	public static final short Tag_UserVerify_Token =  (short) (0x2803);
	public static final short Tag_AppId =  (short) (0x2804);
	public static final short Tag_KeyHandle_Access_Token =  (short) (0x2805);
	public static final short Tag_UserName =  (short) (0x2806);
	public static final short Tag_Attestation_Type =  (short) (0x2807);
	public static final short Tag_Status_Code =  (short) (0x2808);
	public static final short Tag_Authenticator_Metadata =  (short) (0x2809);
	public static final short Tag_Assertion_Scheme =  (short) (0x280A);
	public static final short Tag_TC_Display_PNG_Characteristics =  (short) (0x280B);
	public static final short Tag_TC_Display_Content_Type =  (short) (0x280C);
	public static final short Tag_Authenticator_Index =  (short) (0x280D);
	public static final short Tag_API_Version =  (short) (0x280E);
	public static final short Tag_Authenticator_Assertion =  (short) (0x280F);
	public static final short Tag_Transaction_Content =  (short) (0x2810);
	public static final short Tag_Supported_Extension_Id =  (short) (0x2812);
	/**
	 * 0x3802 also carries the 0x1000 bit, so isCompositeTag reports it as composite even though it
	 * is listed with the plain tags.
	 */
	public static final short Tag_UserName_and_KeyHandle =  (short) (0x3802);

	// UAFMessage Composite
	public static final short Tag_Authenticator_Info =  (short) (0x3811);
	
	public static final short Tag_UAFV1_GetInfo_Cmd =  (short) (0x3401);
	public static final short Tag_UAFV1_Register_Cmd =  (short) (0x3402);
	public static final short Tag_UAFV1_Sign_Cmd =  (short) (0x3403);
	public static final short Tag_UAFV1_Deregister_Cmd =  (short) (0x3404);
	public static final short Tag_UAFV1_Open_Settings_Cmd =  (short) (0x3406);
	
	
	/**
	 * Each response tag is its command tag plus 0x0200, for example GetInfo 0x3401 becomes 0x3601.
	 */
	public static final short Tag_UAFV1_GetInfo_Cmd_Response =  (short) (0x3601);
	public static final short Tag_UAFV1_Register_Cmd_Response =  (short) (0x3602);
	public static final short Tag_UAFV1_Sign_Cmd_Response =  (short) (0x3603);
	public static final short Tag_UAFV1_Deregister_Cmd_Response =  (short) (0x3604);
	public static final short Tag_UAFV1_Open_Settings_Cmd_Response =  (short) (0x3606);
	
	

	/**
	 * Status codes are not in numeric order; 0x04 and 0x07 below are the same short values as
	 * 0x0004 and 0x0007.
	 */
	public static final short UAF_Cmd_Status_Ok =  (short) (0x0000);
	public static final short UAF_Cmd_Status_Err_Unknown =  (short) (0x0001);
	public static final short UAF_Cmd_Status_Cmd_Not_Supported =  (short) (0x0006);
	public static final short UAF_Cmd_Status_Access_Denied =  (short) (0x0002);	
	public static final short UAF_Cmd_Status_User_Not_Enrolled =  (short) (0x0003);
	public static final short UAF_Cmd_Status_User_Cancelled =  (short) (0x0005);
	public static final short UAF_Cmd_Status_Cannot_Render_Transaction_Content =  (short) (0x04);
	public static final short UAF_Cmd_Status_Attestation_Not_Supported =  (short) (0x07);
	
	
	// User Explicitly Verified 플래그
	public static byte Value_User_Explicitly_Verified = (byte) (0x01);
	public static byte Value_User_Explicitly_Confirm_Tranaction_Content = (byte) (0x02);
	
	
	
	/**
	 * Masks with 0x1000: 0x3401 & 0x1000 gives 0x1000, so true; 0x2801 & 0x1000 gives 0, so false.
	 */
	public static boolean isCompositeTag(short tag){
		if((tag & Tag_Composite) == Tag_Composite) return true;
		return false;
	}
	
	/**
	 * Masks with 0x2000: 0x2801 & 0x2000 gives 0x2000, so true; a status value such as 0x0003
	 * gives 0, so false.
	 */
	public static boolean isCriticalTag(short tag){
		if((tag & Tag_Criticial) == Tag_Criticial) return true;
		return false;
	}
}
