package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant;

/**
 * UAF 인증장치 명령과 Assertion의 TLV 태그: the command tags, status codes, flags and the
 * composite/critical bit tests come from the UAF library's Tags; the assertion tags are added here.
 */
public class Tags extends kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.Tags {

	// Assertion (case labels: compile-time constants)
	public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
	public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
	public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
	public static final short TAG_ATTESTATION_BASIC_SURROGATE = 0x3E08;
	public static final short TAG_SIGNATURE = 0x2E06;
	public static final short TAG_KEY_ID = 0x2E09;
	public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
	public static final short TAG_AAID = 0x2E0B;
	public static final short TAG_COUNTERS = 0x2E0D;
	public static final short TAG_ASSERTION_INFO = 0x2E0E;
	public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
	public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;
}
