package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant;

/**
 * UAF 인증장치 명령과 Assertion의 TLV 태그. Bit 0x1000 marks a composite tag and bit 0x2000 a
 * critical tag.
 */
public class Tags {

	// 명령 필드
	public static final short Tag_KeyHandle = 0x2801;
	public static final short Tag_UserVerify_Token = 0x2803;
	public static final short Tag_AppId = 0x2804;
	public static final short Tag_KeyHandle_Access_Token = 0x2805;
	public static final short Tag_UserName = 0x2806;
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
	public static final short Tag_Supported_Extension_Id = 0x2812;
	public static final short Tag_UserName_and_KeyHandle = 0x3802;
	public static final short Tag_Authenticator_Info = 0x3811;

	// 명령 / 응답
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

	// Assertion (case labels: compile-time constants)
	public static final short TAG_UAFV1_REG_ASSERTION = 0x3E01;
	public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
	public static final short TAG_UAFV1_KRD = 0x3E03;
	public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
	public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
	public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
	public static final short TAG_EXTENSION = 0x3E11;
	public static final short TAG_EXTENSION_NON_CRITICAL = 0x3E12;
	public static final short TAG_ATTESTATION_CERT = 0x2E05;
	public static final short TAG_SIGNATURE = 0x2E06;
	public static final short TAG_KEY_ID = 0x2E09;
	public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
	public static final short TAG_AAID = 0x2E0B;
	public static final short TAG_PUB_KEY = 0x2E0C;
	public static final short TAG_COUNTERS = 0x2E0D;
	public static final short TAG_ASSERTION_INFO = 0x2E0E;
	public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
	public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
	public static final short TAG_EXTENSION_ID = 0x2E13;
	public static final short TAG_EXTENSION_DATA = 0x2E14;

	// 명령 상태 코드
	public static final short UAF_Cmd_Status_Ok = 0;
	public static final short UAF_Cmd_Status_Err_Unknown = 1;
	public static final short UAF_Cmd_Status_Access_Denied = 2;
	public static final short UAF_Cmd_Status_User_Not_Enrolled = 3;
	public static final short UAF_Cmd_Status_Cannot_Render_Transaction_Content = 4;
	public static final short UAF_Cmd_Status_User_Cancelled = 5;
	public static final short UAF_Cmd_Status_Cmd_Not_Supported = 6;
	public static final short UAF_Cmd_Status_Attestation_Not_Supported = 7;

	/**
	 * Bit 0: 사용자가 직접 인증함, Bit 1: 사용자가 트랜잭션 내용을 확인함
	 */
	public static byte Value_User_Explicitly_Verified = 0x01;
	public static byte Value_User_Explicitly_Confirm_Tranaction_Content = 0x02;

	public static boolean isCompositeTag(short tag) {
		return ((tag & 0x1000) == 0x1000);
	}

	public static boolean isCriticalTag(short tag) {
		return ((tag & 0x2000) == 0x2000);
	}
}
