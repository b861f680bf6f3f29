/*
 * Parses an authentication assertion from a tag-length-value byte buffer into an AuthAssertion:
 * each record is a 2-byte tag, a 2-byte length at offset+2 and the value from offset+4. The public
 * decode checks the outer tag, resets tagTable and walks the children through the private decode
 * dispatcher. The dispatcher sends the signed-data composite to decodeSigned_Data, which walks its
 * own children through the dispatcher again, and sends element tags to per-field decoders. Each
 * field decoder checks for duplicates and for the right parent tag, stores the value, marks
 * tagTable and returns the bytes it consumed. Afterwards the required tags and the mode/hash
 * pairing are verified; tagTable is per-instance state, so one instance decodes one buffer at a
 * time.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion;

import java.util.Hashtable;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.Tags;
import kr.co.solveza.ionepass.lib.fido.uaf.util.TLVHelper;
import lombok.SneakyThrows;

public class AuthAssertionDecoder {
	// Composite tags
	private static final short TAG_UAFV1_AUTH_ASSERTION = 15874;
	private static final short TAG_UAFV1_SIGNED_DATA = 15876;
	private static final short EXT_CRITICAL = 15889;
	private static final short EXT_NON_CRITICAL = 15890;

	// Element tags
	private static final short TAG_SIGNATURE = 11782;
	private static final short TAG_KEYID = 11785;
	private static final short TAG_FINAL_CHALLENGE = 11786;
	private static final short TAG_AAID = 11787;
	private static final short TAG_COUNTERS = 11789;
	private static final short TAG_ASSERTION_INFO = 11790;
	private static final short TAG_AUTHENTICATOR_NONCE = 11791;
	private static final short TAG_TRANSACTION_CONTENT_HASH = 11792;

	// Authentication modes checked against the presence of the transaction content hash
	private static final int MODE_NO_TRANSACTION = 1;
	private static final int MODE_TRANSACTION = 2;

	// Tracks which tags have already been decoded
	public Hashtable<Short, Boolean> tagTable;

	/**
	 * Checks that a 4-byte header fits at offset and that the declared length fits in the bytes
	 * after it. Example: a 10-byte buffer at offset 2 leaves 8 bytes, so the length may be at most
	 * 4. Only the record at offset is checked, not its children.
	 */
	private static void checkBounds(byte[] retval, int offset) throws AuthException {
		if (retval == null || offset < 0 || retval.length - offset < 4) {
			throw new AuthException("TLV 헤더가 버퍼 범위를 벗어남");
		}
		int length = TLVHelper.getLength(retval, offset + 2);
		if (length < 0 || length > retval.length - offset - 4) {
			throw new AuthException("TLV 길이가 버퍼 범위를 벗어남");
		}
	}

	@SneakyThrows
	private int decode(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		checkBounds(retval, offset);
		short tag = TLVHelper.getTag(retval, offset);
		int length = 0;
		if (Tags.isCompositeTag(tag)) {
			switch (tag) {
			case TAG_UAFV1_SIGNED_DATA:
				length += this.decodeSigned_Data(authAssertion, retval, offset + length, parentTag);
				break;
			case EXT_NON_CRITICAL:
				// skipped without inspecting its content
				length = TLVHelper.getLength(retval, offset + 2) + 4;
				break;

			case EXT_CRITICAL:
				// Every critical extension is rejected because none is understood here.
				throw new AuthException("unknown Critical Extension");
			default:
				length = decodeUnknwonTag(tag, TLVHelper.getLength(retval, offset + 2));
			}
		} else {
			switch (tag) {
			case TAG_AAID:
				length = decodeAAID(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_ASSERTION_INFO:
				length = decodeAssertion_Info(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_AUTHENTICATOR_NONCE:
				length = decodeAuthnr_Nonce(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_FINAL_CHALLENGE:
				length = decodeFinal_Challenge(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_KEYID:
				length = decodeKeyId(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_TRANSACTION_CONTENT_HASH:
				length = decodeTR_Content_Hash(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_COUNTERS:
				length = decodeCounters(authAssertion, retval, offset + length, parentTag);
				break;
			case TAG_SIGNATURE:
				length = decodeSignature(authAssertion, retval, offset + length, parentTag);
				break;
			default:
				length = decodeUnknwonTag(tag, TLVHelper.getLength(retval, offset + 2));
			}
		}
		return length;
	}

	@SneakyThrows
	private int decodeAAID(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		// Duplicate and parent checks run before any bytes are read. The AAID value must be
		// exactly 9 bytes, so this always returns 13.
		if (this.tagTable.get(TAG_AAID).booleanValue()) {
			throw new AuthException("TLV에 Tag_AAID 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_AAID 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		int length = TLVHelper.getLength(retval, offset + 2);
		if (length != 9) {
			throw new AuthException("Tag_AAID의 길이가 9가 아님");
		}
		authAssertion.setAAID(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_AAID, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeAssertion_Info(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_ASSERTION_INFO)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		int length = TLVHelper.getLength(retval, offset + 2);
		if (length != 5) {
			throw new AuthException("Tag_Assertion_Info의 길이가 5가 아님");
		}
		offset += 4;
		authAssertion.setAuthenticatorVersion(TLVHelper.getShortValue(retval, offset));
		offset += 2;
		authAssertion.setAuthenticationMode(retval[offset]);
		offset++;
		authAssertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(retval, offset));
		this.tagTable.put(TAG_ASSERTION_INFO, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeAuthnr_Nonce(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_AUTHENTICATOR_NONCE)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Authenticator_Nonce 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_Authenticator_Nonce 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		// No fixed size is required here; the length was already bounded by checkBounds in the
		// dispatcher.
		short length = TLVHelper.getLength(retval, offset + 2);
		authAssertion.setAuthnrNonce(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_AUTHENTICATOR_NONCE, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeCounters(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_COUNTERS)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Counters 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		short length = TLVHelper.getLength(retval, offset + 2);
		// The counter must be exactly 4 bytes so that it can be read as one int.
		if (length != 4) {
			throw new AuthException("Tag_Counters의 길이가 4가 아님");
		}
		authAssertion.setSignCounter(TLVHelper.getIntValue(retval, offset + 4));
		this.tagTable.put(TAG_COUNTERS, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeFinal_Challenge(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_FINAL_CHALLENGE)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		short length = TLVHelper.getLength(retval, offset + 2);
		authAssertion.setFinalChallenge(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_FINAL_CHALLENGE, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeKeyId(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_KEYID)).booleanValue()) {
			throw new AuthException("TLV에 Tag_KeyId 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		short length = TLVHelper.getLength(retval, offset + 2);
		authAssertion.setKeyId(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_KEYID, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeSignature(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_SIGNATURE)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Signature 태그가 중복됨");
		}
		// The signature must be a direct child of the outer assertion, next to the signed data
		// rather than inside it.
		if (parentTag != TAG_UAFV1_AUTH_ASSERTION) {
			throw new AuthException("Tag_Signature 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");
		}
		short length = TLVHelper.getLength(retval, offset + 2);
		authAssertion.setSignature(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_SIGNATURE, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeSigned_Data(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_UAFV1_SIGNED_DATA)).booleanValue()) {
			throw new AuthException("TLV에 Tag_UAFV1_Signed_Data 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_AUTH_ASSERTION) {
			throw new AuthException("Tag_UAFV1_Signed_Data 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");
		}
		int length = TLVHelper.getLength(retval, offset + 2);
		int allLength = 0;
		offset += 4;
		// The do-while decodes at least one child even when the declared length is 0.
		do {
			int fieldLength = this.decode(authAssertion, retval, offset, TAG_UAFV1_SIGNED_DATA);
			allLength += fieldLength;
			offset += fieldLength;
		} while (allLength < length);
		if (allLength != length) {
			throw new AuthException("Tag_UAFV1_Signed_Data의 길이와 실제 디코딩한 크기가 서로 다름");
		}
		// The flag is set only after the children decode, so a failure leaves it FALSE.
		this.tagTable.put(TAG_UAFV1_SIGNED_DATA, Boolean.TRUE);
		length += 4;
		// signed data covers the whole element including its tag and length header
		authAssertion.setSignedData(TLVHelper.getValue(retval, offset - allLength - 4, length));
		return length;
	}

	@SneakyThrows
	private int decodeTR_Content_Hash(AuthAssertion authAssertion, byte[] retval, int offset, short parentTag) {
		if (((Boolean) this.tagTable.get(TAG_TRANSACTION_CONTENT_HASH)).booleanValue()) {
			throw new AuthException("TLV에 Tag_Transaction_Content_Hash 태그가 중복됨");
		}
		if (parentTag != TAG_UAFV1_SIGNED_DATA) {
			throw new AuthException("Tag_Transaction_Content_Hash 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}
		short length = TLVHelper.getLength(retval, offset + 2);
		authAssertion.setTrContentHash(TLVHelper.getValue(retval, offset + 4, length));
		this.tagTable.put(TAG_TRANSACTION_CONTENT_HASH, Boolean.TRUE);
		return length + 4;
	}

	@SneakyThrows
	private int decodeUnknwonTag(short tag, short length) {
		if (Tags.isCriticalTag(tag)) {
			throw new AuthException("Unknown 태그 (" + tag + ")가 Critical임");
		}
		return length + 4;
	}

	/**
	 * Resets every tracked tag to FALSE. The public decode calls this after the outer tag check
	 * and before walking any children.
	 */
	private void initTagTable() {
		this.tagTable = new Hashtable<>();
		this.tagTable.put(TAG_UAFV1_SIGNED_DATA, Boolean.FALSE);
		this.tagTable.put(TAG_AAID, Boolean.FALSE);
		this.tagTable.put(TAG_ASSERTION_INFO, Boolean.FALSE);
		this.tagTable.put(TAG_AUTHENTICATOR_NONCE, Boolean.FALSE);
		this.tagTable.put(TAG_FINAL_CHALLENGE, Boolean.FALSE);
		this.tagTable.put(TAG_KEYID, Boolean.FALSE);
		this.tagTable.put(TAG_TRANSACTION_CONTENT_HASH, Boolean.FALSE);
		this.tagTable.put(TAG_COUNTERS, Boolean.FALSE);
		this.tagTable.put(TAG_SIGNATURE, Boolean.FALSE);
	}

	/**
	 * The transaction content hash is the only tracked tag not required here. Its presence is
	 * checked against the authentication mode afterwards instead.
	 */
	private void verifyTagTable() throws AuthException {
		if (!((Boolean) this.tagTable.get(TAG_UAFV1_SIGNED_DATA)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 SignedData가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_AAID)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 AAID가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_ASSERTION_INFO)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 AssertionInfo가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_AUTHENTICATOR_NONCE)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 AuthenticatorNonce가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_FINAL_CHALLENGE)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 Final Challenge가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_KEYID)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 KeyId가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_COUNTERS)).booleanValue()) {
			throw new AuthException("디코딩된 TLV 버퍼에 Counters가 없음");
		}
		if (!((Boolean) this.tagTable.get(TAG_SIGNATURE)).booleanValue())
			throw new AuthException("디코딩된 TLV 버퍼에 Signature가 없음");
	}

	@SneakyThrows
	public AuthAssertion decode(byte[] retval) {
		AuthAssertion authAssertion = new AuthAssertion();
		int allLength = 0;
		int length = 0;
		checkBounds(retval, allLength);
		short tag = TLVHelper.getTag(retval, allLength);
		if (tag != TAG_UAFV1_AUTH_ASSERTION) {
			throw new AuthException("첫번째 태그가 Tag_UAFV1_Auth_Assertion이 아님");
		}
		this.initTagTable();
		length = TLVHelper.getLength(retval, allLength + 2);

		int offset = 4;
		do {
			int fieldLength = this.decode(authAssertion, retval, offset, TAG_UAFV1_AUTH_ASSERTION);
			allLength += fieldLength;
			offset += fieldLength;
		} while (allLength < length);

		if (allLength != length) {
			throw new AuthException("Tag_UAFV1_Auth_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
		}

		try {
			// Runs only once the byte counts match, so it reports missing tags in a structurally
			// complete buffer.
			this.verifyTagTable();
		} catch (AuthException e) {
			throw e;
		}
		// Mode 1 must carry no content hash and mode 2 must carry one. Any other mode value passes
		// with or without the hash.
		if ((authAssertion.getAuthenticationMode() == MODE_NO_TRANSACTION)
				&& (authAssertion.getTrContentHash() != null)) {
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		}
		if ((authAssertion.getAuthenticationMode() == MODE_TRANSACTION)
				&& (authAssertion.getTrContentHash() == null)) {
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		}
		return authAssertion;
	}

}
