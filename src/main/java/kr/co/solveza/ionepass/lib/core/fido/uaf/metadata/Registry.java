/*
 * Collects the numeric and string codes a FIDO UAF implementation exchanges: the assertion scheme
 * name, authenticator attachment hints, signature algorithm and public key encoding identifiers,
 * user verification, key protection, matcher protection and transaction confirmation display
 * flags, and the 16-bit tags used to read and write TLV-encoded assertions. None of these members
 * holds state; other classes compare against or combine these constants.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.metadata;

public class Registry {
	public static final String UAF_TLV_Based_Assertion_Scheme = "UAFV1TLV";
	/**
	 * Attachment hints are single-bit flags meant to be ORed together, e.g. Internal | Wireless |
	 * Bluetooth = 1 + 8 + 32 = 41; they are declared out of numeric order, so read the values, not
	 * the position.
	 */
	public static final int Attachment_Hint_Internal = 1;
	public static final int Attachment_Hint_External = 2;
	public static final int Attachment_Hint_Wired = 4;
	public static final int Attachment_Hint_Wireless = 8;
	public static final int Attachment_Hint_Network = 64;
	public static final int Attachment_Hint_Ready = 128;
	public static final int Attachment_Hint_NFC = 16;
	public static final int Attachment_Hint_Wifi_Direct = 256;
	public static final int Attachment_Hint_Bluetooth = 32;

	/**
	 * Signature algorithm identifiers are plain enumerated codes, not flags: 0x0001 to 0x0006 in
	 * sequence, so they are compared for equality and never combined.
	 */
	public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw = 0x0001;
	public static final short UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER = 0x0002;
	public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw = 0x0003;
	public static final short UAF_Alg_Sign_RSASSA_PSS_SHA256_DER = 0x0004;
	public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_Raw = 0x0005;
	public static final short UAF_Alg_Sign_SECP256K1_ECDSA_SHA256_DER = 0x0006;
	/**
	 * Public key encoding identifiers start at 0x0100, which keeps them apart from the signature
	 * codes above.
	 */
	public static final short UAF_Alg_Key_ECC_X962_Raw = 0x0100;
	public static final short UAF_Alg_Key_ECC_X962_DER = 0x0101;
	public static final short UAF_Alg_Key_RSA_2048_PSS_Raw = 0x0102;
	public static final short UAF_Alg_Key_RSA_2048_PSS_DER = 0x0103;

	/**
	 * Each user verification method is one bit, so several can be combined in one mask, e.g.
	 * Fingerprint | Passcode = 0x00006; None and All occupy bits of their own rather than 0 and an
	 * all-ones mask.
	 */
	public static final int User_Verify_Presence = 0x00001;
	public static final int User_Verify_Fingerprint = 0x00002;
	public static final int User_Verify_Passcode = 0x00004;
	public static final int User_Verify_Voiceprint = 0x00008;
	public static final int User_Verify_Faceprint = 0x00010;
	public static final int User_Verify_Location = 0x00020;
	public static final int User_Verify_Eyeprint = 0x00040;
	public static final int User_Verify_Pattern = 0x00080;
	public static final int User_Verify_Handprint = 0x00100;
	public static final int User_Verify_None = 0x00200;
	public static final int User_Verify_All = 0x00400;

	/**
	 * Key protection, matcher protection and transaction confirmation display values below are
	 * likewise one-bit flags within a short.
	 */
	public static final short Key_Protection_Software = 0x0001;
	public static final short Key_Protection_Hardware = 0x0002;
	public static final short Key_Protection_TEE = 0x0004;
	public static final short Key_Protection_Secure_Element = 0x0008;
	public static final short Key_Protection_Remote_Handle = 0x0010;

	public static final short Matcher_Protection_Software = 0x0001;
	public static final short Matcher_Protection_TEE = 0x0002;
	public static final short Matcher_Protection_On_Chip = 0x0004;

	public static final short Transaction_Confirmation_Display_Any = 0x0001;
	public static final short Transaction_Confirmation_Display_Privileged_Software = 0x0002;
	public static final short Transaction_Confirmation_Display_TEE = 0x0004;
	public static final short Transaction_Confirmation_Display_Hardware = 0x0008;
	public static final short Transaction_Confirmation_Display_Remote = 0x0010;

	/**
	 * The (short) casts leave these tag values unchanged, since each one is below 0x7FFF and fits
	 * a signed short.
	 */
	public static final short Tag_UAFV1_Reg_Assertion = (short)0x3E01;
	public static final short Tag_UAFV1_Auth_Assertion = (short)0x3E02;
	public static final short Tag_UAFV1_KRD = (short)0x3E03;
	public static final short Tag_UAFV1_Signed_Data = (short)0x3E04;
	public static final short Tag_AAID = (short)0x2E0B;
	public static final short Tag_Attestation_Cert = (short)0x2E05;
	public static final short Tag_Signature = (short)0x2E06;
	public static final short Tag_KeyId = (short)0x2E09;
	public static final short Tag_Final_Challenge = (short)0x2E0A;
	public static final short Tag_Counters = (short)0x2E0D;
	public static final short Tag_Pub_Key = (short)0x2E0C;
	public static final short Tag_Assertion_Info = (short)0x2E0E;
	public static final short Tag_Authenticator_Nonce = (short)0x2E0F;
	public static final short Tag_Transaction_Content_Hash = (short)0x2E10;
	public static final short Tag_Extension_Id = (short)0x2E13;
	public static final short Tag_Extension_Data = (short)0x2E14;

	public static final short Tag_Unkwon1 = (short)0x104;
	public static final short Tag_Attestation_Basic_Full = (short)0x3E07;
	public static final short Tag_Attestation_Basic_Surrogate = (short)0x3E08;
	public static final short Tag_Critical_Extension = (short)0x3E11;
	public static final short Tag_Non_Critical_Extension = (short)0x3E12;
		
}
