/*
 * Decodes a binary TLV authentication assertion into an AuthAssertion, where each element is a
 * 2-byte tag, a 2-byte length and then that many value bytes. The public decode checks the outer
 * assertion tag, then walks its children through the private dispatcher. The dispatcher routes
 * known tags to per-field decoders and recurses into the signed-data container. Each field decoder
 * checks for duplicates and correct nesting against the shared tagTable, copies its value into the
 * assertion and returns the bytes it used, so the loops can advance. After the walk, the required
 * fields and the rule tying authentication mode to the transaction hash are checked.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.assertion;

import java.util.Hashtable;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import lombok.SneakyThrows;

public class AuthAssertionDecoder
{
	/**
	 * Records, for each tracked tag, whether that element has been decoded. initTagTable must run
	 * before any field decoder, because they unbox get() results for these keys. Each public
	 * decode call replaces it, so calls on the same instance share this state.
	 */
	public Hashtable<Short, Boolean> tagTable;

	/**
	 * Reads the tag at pos and returns the full size of that element, header included, which the
	 * caller adds to its position. upperTag is the enclosing container, which the field decoders
	 * use to check nesting.
	 */
	@SneakyThrows
	private int decode(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		int consumed = 0;

		short tag = TLVHelper.getTag(data, pos);
		
		// Composite tags are containers. Of these only signed data is walked; the rest are skipped
		// whole or rejected.
		if (Tags.isCompositeTag(tag))
		{
			switch (tag)
			{
			case Tags.TAG_UAFV1_SIGNED_DATA:
				consumed = decodeSigned_Data(authAsm, data, pos, upperTag);
				break;
			//Critical Extension
			case 15889:
				// The tag marked as a critical extension is never understood here, so decoding
				// stops.
				throw new AuthException("unknown Critical Extension");
			//Non-Critical Extension : 건너뜀
			case 15890:
				// The non-critical extension is skipped as its value length plus the 4-byte
				// header, and readLength checks that it stays inside the buffer.
				consumed = readLength(data, pos) + 4;
				break;
			default:
				//Unknown Tag이면서 CompositeTag인 경우
				short length = readLength(data, pos);
				// decodeUnknwonTag receives a length that readLength has already bounds-checked.
				consumed = decodeUnknwonTag(tag, length);
			}
		}
		else
		{
			switch (tag)
			{
			case Tags.TAG_SIGNATURE:
				consumed = decodeSignature(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_AUTHENTICATOR_NONCE:
				consumed = decodeAuthnr_Nonce(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_AAID:
				consumed = decodeAAID(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_ASSERTION_INFO:
				consumed = decodeAssertion_Info(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_FINAL_CHALLENGE:
				consumed = decodeFinal_Challenge(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_KEY_ID:
				consumed = decodeKeyId(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_TRANSACTION_CONTENT_HASH:
				consumed = decodeTR_Content_Hash(authAsm, data, pos, upperTag);
				break;
			case Tags.TAG_COUNTERS:
				consumed = decodeCounters(authAsm, data, pos, upperTag);
				break;
			default:
				//Unknown Tag이면서 CompositeTag가 아닌경우
				short length = readLength(data, pos);

				// An unknown primitive tag flagged critical cannot be ignored. Otherwise it is
				// skipped the same way as the non-critical extension.
				if (Tags.isCriticalTag(tag))
				{
					throw new AuthException("Unknown 태그 (" + tag + ")가 Critical임");
				}
				else
				{
					consumed = length + 4;
				}
			}

		}

		return consumed;
	}

	/**
	 * Stores the AAID, which must appear once, directly inside signed data, with a value of
	 * exactly 9 bytes.
	 */
	@SneakyThrows
	private int decodeAAID(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_AAID)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_AAID 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_AAID 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//길이 체크 
		if (tlvLength != 9)
		{
			throw new AuthException("Tag_AAID의 길이가 9가 아님");
		}

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setAAID(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_AAID), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Reads the 5-byte assertion info inside signed data. With the value starting at pos+4, bytes
	 * pos+4..pos+5 hold the authenticator version, pos+6 the authentication mode and pos+7..pos+8
	 * the signature algorithm and encoding.
	 */
	@SneakyThrows
	private int decodeAssertion_Info(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_ASSERTION_INFO)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		int tlvLength = readLength(data, pos);

		//길이 체크 
		if (tlvLength != 5)
		{
			throw new AuthException("Tag_Assertion_Info의 길이가 5가 아님");
		}

		//값 SET
		//Skip 4 byte (tag + length)
		pos += 4;

		//AuthenticatorVersion
		final int AUTHENTICATOR_VERSION_SIZE = 2;
		authAsm.setAuthenticatorVersion(TLVHelper.getShortValue(data, pos));
		pos += AUTHENTICATOR_VERSION_SIZE;

		//AuthenticationMode
		byte authenticationMode = data[pos++];
		authAsm.setAuthenticationMode(authenticationMode);

		//SignatureAlgAndEncoding
		authAsm.setSignatureAlgAndEncoding(TLVHelper.getShortValue(data, pos));

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_ASSERTION_INFO), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Copies the nonce, which must appear once inside signed data. Any length that readLength
	 * accepts is allowed, including zero.
	 */
	@SneakyThrows
	private int decodeAuthnr_Nonce(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_AUTHENTICATOR_NONCE)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Authenticator_Nonce 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_Authenticator_Nonce 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setAuthnrNonce(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_AUTHENTICATOR_NONCE), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Reads the 4-byte value as one int and stores it as the sign counter; any other length is
	 * rejected.
	 */
	@SneakyThrows
	private int decodeCounters(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_COUNTERS)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Counters 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		int tlvLength = readLength(data, pos);

		//길이 체크 
		if (tlvLength != 4)
		{
			throw new AuthException("Tag_Counters의 길이가 4가 아님");
		}

		//값 SET
		//Skip 4 byte (tag + length)
		pos += 4;

		//SignCounter
		int signCount = TLVHelper.getIntValue(data, pos);
		authAsm.setSignCounter(signCount);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_COUNTERS), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Same pattern as the nonce: once only, inside signed data, any in-buffer length.
	 */
	@SneakyThrows
	private int decodeFinal_Challenge(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_FINAL_CHALLENGE)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setFinalChallenge(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_FINAL_CHALLENGE), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Same pattern as the nonce: once only, inside signed data, any in-buffer length.
	 */
	@SneakyThrows
	private int decodeKeyId(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_KEY_ID)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_KeyId 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setKeyId(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_KEY_ID), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Besides signed data, this is the only field that must sit directly under the outer assertion
	 * rather than inside signed data.
	 */
	@SneakyThrows
	private int decodeSignature(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_SIGNATURE)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Signature 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_AUTH_ASSERTION)
		{
			throw new AuthException("Tag_Signature 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setSignature(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_SIGNATURE), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Walks the signed-data children, then stores the whole element, header included, as the
	 * signed bytes.
	 */
	@SneakyThrows
	private int decodeSigned_Data(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_UAFV1_SIGNED_DATA)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_UAFV1_Signed_Data 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_AUTH_ASSERTION)
		{
			throw new AuthException("Tag_UAFV1_Signed_Data 태그가 Tag_UAFV1_Auth_Assertion 밖에 위치하고 있음");
		}

		//총 길이
		int tlvLength = readLength(data, pos);

		//값 SET Start(Tag Type + Length Skip)
		pos += 4;

		//값 SET
		int len = 0;
		int consumed = 0;
		// Children are decoded back to back. Each call returns its own size, so pos always points
		// at the next child's tag.
		do
		{
			len = decode(authAsm, data, pos, Tags.TAG_UAFV1_SIGNED_DATA);
			pos += len;
			consumed += len;
		}
		while (consumed < tlvLength);

		// If the last child runs past the declared length, the loop overshoots. For example, a
		// length of 10 with children of 9 and 5 bytes gives 14 and is rejected.
		if (consumed != tlvLength)
		{
			throw new AuthException("Tag_UAFV1_Signed_Data의 길이와 실제 디코딩한 크기가 서로 다름");
		}

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_UAFV1_SIGNED_DATA), Boolean.TRUE);

		//Tag Type + Length를 포함한 SignedData 전체를 저장
		int fullLen = consumed + 4;
		// After the loop, pos sits just past the content, so going back consumed plus 4 lands on
		// the signed-data tag. For example, a header at 4 with 20 content bytes ends at pos 28,
		// and the copy starts at 4 and takes 24 bytes.
		byte[] signdata = TLVHelper.getValue(data, pos - consumed - 4, fullLen);
		authAsm.setSignedData(signdata);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return fullLen;
	}

	@SneakyThrows
	private int decodeTR_Content_Hash(AuthAssertion authAsm, byte[] data, int pos, short upperTag)
	{
		//중복 ?
		if (this.tagTable.get(Short.valueOf(Tags.TAG_TRANSACTION_CONTENT_HASH)).booleanValue())
		{
			throw new AuthException("TLV에 Tag_Transaction_Content_Hash 태그가 중복됨");
		}

		//적절한 자리 ?
		if (upperTag != Tags.TAG_UAFV1_SIGNED_DATA)
		{
			throw new AuthException("Tag_Transaction_Content_Hash 태그가 Tag_UAFV1_Signed_Data 밖에 위치하고 있음");
		}

		//총 길이
		short tlvLength = readLength(data, pos);

		//값 SET
		byte[] value = TLVHelper.getValue(data, pos + 4, tlvLength);
		authAsm.setTrContentHash(value);

		//Tag Table 표시
		this.tagTable.put(Short.valueOf(Tags.TAG_TRANSACTION_CONTENT_HASH), Boolean.TRUE);

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Handles composite tags that are not recognized, returning the skip size when the tag is not
	 * critical.
	 */
	@SneakyThrows
	private int decodeUnknwonTag(short tag, short tlvLength)
	{
		//Critical인지 여부
		if (Tags.isCriticalTag(tag))
		{
			throw new AuthException("Unknown 태그 (" + tag + ")가 Critical임");
		}

		//Tag Type + Length(4바이트)를 포함한 전체 길이 리턴
		return tlvLength + 4;
	}

	/**
	 * Reads the 2-byte length that follows the tag at pos, after checking that the 4-byte header
	 * fits in data.
	 */
	@SneakyThrows
	private short readLength(byte[] data, int pos)
	{
		if (pos < 0 || pos + 4 > data.length)
		{
			throw new AuthException("TLV 버퍼의 길이가 부족함");
		}

		short length = TLVHelper.getLength(data, pos + 2);

		// Rejects a negative value or one larger than the bytes after the header. For example,
		// with 20 bytes and pos 4, the value may be at most 12.
		if (length < 0 || length > data.length - pos - 4)
		{
			throw new AuthException("TLV 길이(" + length + ")가 버퍼 범위를 벗어남");
		}

		return length;
	}

	/**
	 * Sets every tracked tag to FALSE. The transaction content hash is tracked so duplicates are
	 * caught, but verifyTagTable does not require it.
	 */
	private void initTagTable()
	{
		this.tagTable = new Hashtable<Short, Boolean>();
		this.tagTable.put(Short.valueOf(Tags.TAG_UAFV1_SIGNED_DATA), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_AAID), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_ASSERTION_INFO), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_AUTHENTICATOR_NONCE), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_FINAL_CHALLENGE), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_KEY_ID), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_TRANSACTION_CONTENT_HASH), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_COUNTERS), Boolean.FALSE);
		this.tagTable.put(Short.valueOf(Tags.TAG_SIGNATURE), Boolean.FALSE);
	}

	/**
	 * Requires every tracked element except the transaction content hash to have been decoded.
	 */
	@SneakyThrows
	private void verifyTagTable()
	{
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_UAFV1_SIGNED_DATA)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 SignedData가 없음");
		}

		if (!this.tagTable.get(Short.valueOf(Tags.TAG_AAID)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 AAID가 없음");
		}
		
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_ASSERTION_INFO)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 AssertionInfo가 없음");
		}
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_AUTHENTICATOR_NONCE)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 AuthenticatorNonce가 없음");
		}
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_FINAL_CHALLENGE)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 Final Challenge가 없음");
		}
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_KEY_ID)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 KeyId가 없음");
		}
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_COUNTERS)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 Counters가 없음");
		}
		if (!this.tagTable.get(Short.valueOf(Tags.TAG_SIGNATURE)).booleanValue())
		{
			throw new AuthException("디코딩된 TLV 버퍼에 Signature가 없음");
		}
	}

	/**
	 * Entry point: data must start with the outer assertion element. Returns a filled
	 * AuthAssertion or throws AuthException at the first structural problem.
	 */
	@SneakyThrows
	public AuthAssertion decode(byte[] data)
	{
		AuthAssertion authAsm = new AuthAssertion();

		int pos = 0;
		int cur = 0;

		//첫번째 태그가 Tag_UAFV1_Auth_Assertion
		short tag = TLVHelper.getTag(data, pos);

		if (tag != Tags.TAG_UAFV1_AUTH_ASSERTION)
		{
			throw new AuthException("첫번째 태그가 Tag_UAFV1_Auth_Assertion이 아님");
		}

		// Reset here so that flags left by a previous call on this instance don't count as
		// duplicates.
		initTagTable();

		int tlvLength = readLength(data, pos);
		// The children begin right after the 4-byte outer header.
		cur = pos + 4;
		int len = 0;
		int consumed = 0;
		do
		{
			len = decode(authAsm, data, cur, Tags.TAG_UAFV1_AUTH_ASSERTION);
			cur += len;
			consumed += len;
		}
		while (consumed < tlvLength);

		// Same overshoot check as for signed data, applied to the outer assertion's declared
		// length.
		if (consumed != tlvLength)
		{
			throw new AuthException("Tag_UAFV1_Auth_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
		}

		// check tagTable
		verifyTagTable();

		//TRContentHash validation
		if (authAsm.getAuthenticationMode() == 1 && authAsm.getTrContentHash() != null)
		{
			// Mode 1 must not carry a transaction content hash, and mode 2 must have one. Other
			// mode values are not checked against it.
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		}
		if (authAsm.getAuthenticationMode() == 2 && authAsm.getTrContentHash() == null)
		{
			throw new AuthException("AuthenticationMode와 trContentHash가 부합되지 않음");
		}

		return authAsm;
	}
}
