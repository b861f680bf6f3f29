/*
 * Holds shared constants for authenticator command handling: the API version, the key-handle
 * limit, length markers, authenticator type bit flags, and byte forms of the display content types
 * and the assertion scheme name.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common;

public class AuthConst {
    public static final byte API_Version = 1;
	public static final byte Max_Key_Handles = 16;

	public static final short Length_ONE = 1;
    public static final short Length_ZEOR = 0;

    /**
     * Each Type_ value is a distinct single bit, from 0x0001 through 0x0040, so several combine
     * with OR; for example, Type_Roaming | Type_KeyHandle_Store gives 0x0006.
     */
    public static final short Type_Second_Factor = 0x0001;
	public static final short Type_Roaming = 0x0002;
	public static final short Type_KeyHandle_Store = 0x0004;
	public static final short Type_BuiltInUI_for_Enroll_and_Verify = 0x0008;
	public static final short Type_BuiltInUI_for_Setting_and_OpenSettings = 0x0010;
	public static final short Type_Expect_TAG_APPID = 0x0020;
	public static final short Type_At_Least_One_User_Enrolled = 0x0040;
	
	/**
	 * <pre>
	 * 표시용 Content Type: Text ("text/plain"), PNG ("image/png")
	 * </pre>
	 */
	public static final byte[] Display_Content_Type_Text = "text/plain".getBytes();
	public static final byte[] Display_Content_Type_PNG = "image/png".getBytes();
	/**
	 * Authentication Assertion 인코딩 방식으로는 Tag-Length-Value 이다.
	 */
	public static final byte[] Assertion_Scheme = "UAFV1TLV".getBytes();
}
