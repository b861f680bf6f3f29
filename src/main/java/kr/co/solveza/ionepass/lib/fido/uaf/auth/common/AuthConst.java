package kr.co.solveza.ionepass.lib.fido.uaf.auth.common;

/**
 * UAF 구성요소에서 사용되는 상수
 * 
 */
public class AuthConst {

	// UAF API version
	public final static byte API_Version = (byte) 0x01;
	
	// Field length
	public final static short Length_ZEOR = (short) 0x0000;
	public final static short Length_ONE = (short) 0x0001;
	
	// GetInfoResponse 에 정의되는 플래그
	public final static short Type_Second_Factor = (short) 0x0001;
	/**
	 * Each flag is a distinct single bit, so flags combine with bitwise OR and are tested with
	 * AND. A new flag must take an unused bit, such as 0x0080.
	 */
	public final static short Type_Roaming = (short) 0x0002;
	public final static short Type_KeyHandle_Store = (short) 0x0004;
	public final static short Type_BuiltInUI_for_Enroll_and_Verify = (short) 0x0008;
	public final static short Type_BuiltInUI_for_Setting_and_OpenSettings = (short) 0x0010;
	public final static short Type_Expect_TAG_APPID = (short) 0x0020;
	public final static short Type_At_Least_One_User_Enrolled = (short) 0x0040;

	// Display content type 으로 지원되는 파일의 구분값
	public final static byte[] Display_Content_Type_Text = "text/plain".getBytes();
	public final static byte[] Display_Content_Type_PNG = "image/png".getBytes();
	
	// 본 소스에서 지원하는 Assertion Scheme (서명객체 표맷)
	public final static byte[] Assertion_Scheme = "UAFV1TLV".getBytes();
	
	// 본 소스에서 지원하는 최대 키핸들(인증기 등록정보) 수 
	public final static byte Max_Key_Handles = (byte) 0x10;
}
