/*
 * Parses a byte buffer of nested tag-length-value records into a RegAssertion and rejects buffers
 * whose structure breaks the expected layout. Each record is a 2-byte tag, a 2-byte length read
 * through checkedLength, and then the value. The public decode checks the outer tag and loops over
 * its children through the private decode, which dispatches by tag to a per-tag method. The KRD
 * and the two attestation handlers recurse back into the private decode and pass their own tag as
 * parent, so leaf handlers can reject misplaced records. All handlers share tagTable, which blocks
 * duplicate tags while parsing and is checked by verifyTagTable at the end.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.Tags;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.TLVHelper;
import lombok.SneakyThrows;

public class RegAssertionDecoder {
	/**
	 * Maps each tracked tag to whether it has been decoded yet. It is replaced on every public
	 * decode call, so it reflects only the most recent buffer. Every handler unboxes get(...) ==
	 * true, so a tag missing from the table would throw NullPointerException instead of reading as
	 * unseen.
	 */
	public Hashtable<Short, Boolean> tagTable;
	
	/**
	 * Entry point, and the only method that resets tagTable. The private handlers depend on
	 * initTagTable having run first.
	 */
	@SneakyThrows
	public RegAssertion decode(byte[] reg_assertion) {
		RegAssertion assertion = new RegAssertion();
		int totalDecodedLength = 0;
		
		// 첫번째 태그가 Tag_UAFV1_Reg_Assertion(15873)이 아니면 오류
		if(TLVHelper.getTag(reg_assertion, 0) != 15873) {
			throw new AuthException("첫번째 태그가 Tag_UAFV1_Reg_Assertion이 아님");
		}
		
		// init tag table
		initTagTable();
		
		// 디코딩 - depth 1에서는 Tag_UAFV1_Reg_Assertion의 하위 태그만 파싱
		int assertion_D_Length = checkedLength(reg_assertion, 2);
		// The outer header uses bytes 0 to 3 (tag, then length at offset 2), so the first child
		// starts at offset 4.
		int currentOffsetInBuffer = 4;
		// Each pass decodes one child and advances by the size it reports, header included. With a
		// declared length of 100, a KRD reporting 60 and an attestation reporting 40 give a total
		// of 100, which ends the loop. The do-while runs at least once, even for a declared length
		// of 0.
		do {
			int decodedLength = decode(assertion, reg_assertion, currentOffsetInBuffer, (short) 15873);
			totalDecodedLength += decodedLength;
			currentOffsetInBuffer += decodedLength;
		} while(totalDecodedLength < assertion_D_Length);
		// The loop stops only once the total reaches or passes the declared length. If the last
		// child overruns, for example 60 + 44 = 104 against 100, the totals differ and this check
		// rejects the buffer.
		if(totalDecodedLength != assertion_D_Length) {
			throw new AuthException("Tag_UAFV1_Reg_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
		}
		
		// 테이블 검증
		verifyTagTable();
		
		return assertion;
	}
	
	/**
	 * Reads the tag at offset and hands the record to its handler. The return value is the full
	 * record size (4 header bytes plus the value), which the parent loop uses to step to the next
	 * sibling.
	 */
	@SneakyThrows
	private int decode(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		short curTag = TLVHelper.getTag(reg_assertion, offset);
		//====composite tag 태그 디코딩====
		if(Tags.isCompositeTag(curTag)) {
			// Composite tags hold child records. Three of them have handlers that recurse, and the
			// remaining cases either reject the tag, skip it, or leave it to decodeUnknwonTag.
			switch(curTag) {
			case 15875 : // Tag_UAFV1_KRD
				return decodeKRD(assertion, reg_assertion, offset, parent_tag);
			case 15879 : // Tag_Attestation_Basic_Full
				return decodeAttestationFull(assertion, reg_assertion, offset, parent_tag);
			case 15880 : // Tag_Attestation_Basic_Surrogate
				return decodeAttestationSurrogate(assertion, reg_assertion, offset, parent_tag);
			case 15889 : 
				throw new AuthException("unknown Critical Extension");
			// Tag 15890 is skipped whole without checking whether it is critical, unlike the
			// default case.
			case 15890 : // 길이만큼 건너뜀
				int total_length = checkedLength(reg_assertion, offset+2);
				return 4 + total_length;
			default : 
				return decodeUnknwonTag(curTag, (short) checkedLength(reg_assertion, offset+2)); // unknown 태그는 critical이 아니면 length만큼 건너뜀
			}
		} else { // ============ 일반 태그 디코딩 =============
			// Leaf tags carry raw values. Each handler checks for duplicates and for the allowed
			// parent before reading.
			switch(curTag) {
			case 11781 : // Tag_Attestation_Cert
				return decodeCertificates(assertion, reg_assertion, offset, parent_tag);
			case 11782 : // Tag_Signature
				return decodeSignature(assertion, reg_assertion, offset, parent_tag);
			case 11785 : // Tag_KeyId
				return decodeKeyId(assertion, reg_assertion, offset, parent_tag);
			case 11786 : // Tag_Final_Challenge
				return decodeFinal_Challenge(assertion, reg_assertion, offset, parent_tag);
			case 11787 : // Tag_AAID
				return decodeAAID(assertion, reg_assertion, offset, parent_tag);
			case 11788 : // Tag_Pub_Key
				return decodePub_Key(assertion, reg_assertion, offset, parent_tag);
			case 11789 : // Tag_Counters
				return decodeCounters(assertion, reg_assertion, offset, parent_tag);
			case 11790 : // Tag_Assertion_Info
				return decodeAssertion_Info(assertion, reg_assertion, offset, parent_tag);
			default  : 
				return decodeUnknwonTag(curTag, (short) checkedLength(reg_assertion, offset+2)); // unknown 태그는 critical이 아니면 length만큼 건너뜀
			}
		}
	}
	
	/**
	 * Accepts the AAID only once and only directly under the KRD, with a fixed 9-byte value. The
	 * record size returned is then always 13.
	 */
	@SneakyThrows
	private int decodeAAID(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11787) == true) {
			throw new AuthException("TLV에 AAID 태그가 중복됨");
		}
		if(parent_tag != 15875) {
			throw new AuthException("AAID 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int aaid_length = checkedLength(reg_assertion, offset+2);
		if(aaid_length != 9) {
			throw new AuthException("AAID의 길이가 9가 아님");
		}
		assertion.setAAID(TLVHelper.getValue(reg_assertion, offset+4, aaid_length));
		tagTable.put((short) 11787, true);
		return 4 + aaid_length;
	}
	
	/**
	 * The value must be exactly 7 bytes, which the reads below split into fixed fields.
	 */
	@SneakyThrows
	private int decodeAssertion_Info(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11790) == true) {
			throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
		}
		if(parent_tag != 15875) {
			throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int tag_assertion_info_length = checkedLength(reg_assertion, offset+2);
		if(tag_assertion_info_length != 7) {
			throw new AuthException("Tag_Assertion_Info 태그의 길이가 7이 아님");
		}
		
		// Value layout: version in bytes 0 and 1, mode in byte 2, signature algorithm in bytes 3
		// and 4, public-key algorithm in bytes 5 and 6. This accounts for all 7 bytes.
		int start_offset = offset + 4;
		assertion.setAuthenticatorVersion(TLVHelper.getShortValue(reg_assertion, start_offset));
		assertion.setAuthenticationMode(reg_assertion[start_offset + 2]);
		assertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(reg_assertion, start_offset + 3));
		assertion.setPublicKeyAlgAndEncoding(TLVHelper.getShortValue(reg_assertion, start_offset + 5));
		tagTable.put((short) 11790, true);
		
		return 4 + tag_assertion_info_length;
	}
	
	/**
	 * Stores the challenge bytes at whatever length the header declares. Only the duplicate and
	 * parent rules apply.
	 */
	@SneakyThrows
	private int decodeFinal_Challenge(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11786) == true) {
			throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복되어 있음");
		}
		if(parent_tag != 15875) {
			throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int final_challenge_length = checkedLength(reg_assertion, offset+2);
		assertion.setFinalChallenge(TLVHelper.getValue(reg_assertion, offset+4, final_challenge_length));
		tagTable.put((short) 11786, true);
		return 4 + final_challenge_length;
	}
	
	/**
	 * Same rules as the challenge: one occurrence, inside the KRD, and any length within the
	 * buffer.
	 */
	@SneakyThrows
	private int decodeKeyId(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11785) == true) {
			throw new AuthException("TLV에 Tag_KeyId 태그가 중복되어 있음");
		}
		if(parent_tag != 15875) {
			throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int key_id_length = checkedLength(reg_assertion, offset+2);
		assertion.setKeyId(TLVHelper.getValue(reg_assertion, offset+4, key_id_length));
		tagTable.put((short) 11785, true);
		return 4 + key_id_length;
	}
	
	/**
	 * Requires an 8-byte value holding two counters, the sign counter at value bytes 0 to 3 and
	 * the registration counter at bytes 4 to 7.
	 */
	@SneakyThrows
	private int decodeCounters(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11789) == true) {
			throw new AuthException("TLV에 Tag_Counters 태그가 중복되어 있음");
		}
		if(parent_tag != 15875) {
			throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int tag_counters_length = checkedLength(reg_assertion, offset+2);
		if(tag_counters_length != 8) {
			throw new AuthException("Tag_Counters 태그의 길이가 8이 아님");
		}
		assertion.setSignCounter(TLVHelper.getIntValue(reg_assertion, offset+4));
		assertion.setRegCounter(TLVHelper.getIntValue(reg_assertion, offset+8));
		tagTable.put((short) 11789, true);
		return 4 + tag_counters_length;
	}
	
	/**
	 * The public key is stored as raw bytes of the declared length and is not parsed here.
	 */
	@SneakyThrows
	private int decodePub_Key(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11788) == true) {
			throw new AuthException("TLV에 Tag_Pub_Key 태그가 중복되어 있음");
		}
		if(parent_tag != 15875) {
			throw new AuthException("Tag_Pub_Key 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
		}
		int pub_key_length = checkedLength(reg_assertion, offset+2);
		assertion.setPublicKey(TLVHelper.getValue(reg_assertion, offset+4, pub_key_length));
		tagTable.put((short) 11788, true);
		return 4 + pub_key_length;
	}
	
	/**
	 * Consumes a run of consecutive certificate records in one call and reports their combined
	 * size. The parent loop therefore sees the whole run as one child, and the duplicate check
	 * rejects only a later, separate run.
	 */
	@SneakyThrows
	private int decodeCertificates(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11781) == true) {
			throw new AuthException("TLV에 Tag_Attestation_Cert 태그가 중복되어 있음");
		}
		if(parent_tag != 15879) {
			throw new AuthException("Tag_Attestation_Cert 태그가 Tag_Attestation_Basic_Full 밖에 위치하고 있음");
		}

		// 인증서 개수를 미리 알 수 없으므로 리스트에 모은 뒤 byte[][]로 변환한다.
		List<byte[]> tmpList = new ArrayList<>();
		int totalLengthDecoded = 0;
		int number_of_tag = 0;
		// Each pass reads one certificate record starting at offset and then moves offset past it.
		// The loop continues while the next tag is again a certificate tag.
		do {
			short curLength = (short) checkedLength(reg_assertion, offset+2);
			tmpList.add(TLVHelper.getValue(reg_assertion, offset+4, curLength));
			number_of_tag++;
			totalLengthDecoded += (4 + curLength);
			offset += (4 + curLength); // 태그와 길이 4바이트 + certificate 길이만큼 offset 증가
			
			// Stops at the exact end of the buffer, so the following tag read never starts past
			// the last byte.
			if(offset == reg_assertion.length) { // 버퍼 다 읽어서 종료..
				break;
			}
			// 다음 태그가 또 Certificate 태그가 아니면 멈춤
		} while(TLVHelper.getTag(reg_assertion, offset) == 11781);
		
		// The array is sized from the count because the list length is only known once the run has
		// ended.
		byte[][] certificates = new byte[number_of_tag][];
		tmpList.toArray(certificates);
		assertion.setCertificates(certificates);
		tagTable.put((short) 11781, true);
		return totalLengthDecoded;
	}
	
	/**
	 * A signature is valid under either attestation form. Like every leaf tag, it may appear only
	 * once in the whole buffer.
	 */
	@SneakyThrows
	private int decodeSignature(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 11782) == true) {
			throw new AuthException("TLV에 Tag_Signature 태그가 중복되어 있음");
		}
		if(parent_tag != 15879 && parent_tag != 15880) {
			throw new AuthException("Tag_Signature 태그가 Attestation 태그 밖에 위치하고 있음");
		}
		int sig_length = checkedLength(reg_assertion, offset+2);
		assertion.setSignature(TLVHelper.getValue(reg_assertion, offset+4, sig_length));
		tagTable.put((short) 11782, true);
		return 4 + sig_length;
	}
	
	/**
	 * Decodes the KRD children with this tag as their parent, then stores the complete KRD record,
	 * header included.
	 */
	@SneakyThrows
	private int decodeKRD(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		if(tagTable.get((short) 15875) == true) {
			throw new AuthException("TLV에 Tag_UAFV1_KRD 태그가 중복되어 있음");
		}
		if(parent_tag != 15873) {
			throw new AuthException("Tag_UAFV1_KRD 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
		}
		
		// KRD를 디코딩함.
		int krd_length = checkedLength(reg_assertion, offset+2);
		int totalLengthDecoded = 0;
		int currentOffsetInBuffer = offset + 4; // KRD 태그 바로 아래 (KRD tag + KRD len)
		// Same summing loop as the outer level. Children must add up to exactly krd_length, or the
		// check below throws.
		do {
			int decodedLength = decode(assertion, reg_assertion, currentOffsetInBuffer, (short) 15875);
			totalLengthDecoded += decodedLength;
			currentOffsetInBuffer += decodedLength;
		} while(totalLengthDecoded < krd_length);

		if(totalLengthDecoded != krd_length) {
			throw new AuthException("Tag_UAFV1_KRD의 길이와 실제 디코딩한 크기가 서로 다름");
		}
		
		tagTable.put((short) 15875, true);
		int offsetStartOfKRD = (int) (offset);
		int offsetLastofKRD = (int) (offsetStartOfKRD + 4 + krd_length);
		// The stored KRD spans from the tag byte through the end of the value, that is 4 +
		// krd_length bytes starting at offset. For a 50-byte value this is 54 bytes.
		assertion.setKRD(TLVHelper.getValue(reg_assertion, offsetStartOfKRD, offsetLastofKRD - offsetStartOfKRD));
		return 4 + krd_length; // 전체 KRD 길이 리턴
	}


	/**
	 * Full and surrogate attestation are mutually exclusive. Whichever one arrives second is
	 * rejected by the first check in its handler.
	 */
	@SneakyThrows
	private int decodeAttestationFull(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		
		if(tagTable.get((short) 15880) == true) {
			throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
		}
		if(tagTable.get((short) 15879) == true) {
			throw new AuthException("TLV에 Tag_Attestation_Basic_Full이 중복됨");
		}
		if(parent_tag != 15873) {
			throw new AuthException("Tag_Attestation_Basic_Full 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
		}
		
		int full_length = checkedLength(reg_assertion, offset+2);
		//decode
		int totalLengthDecoded = 0;
		int currentOffsetInBuffer = offset + 4; 
		do {
			int decodedLength = decode(assertion, reg_assertion, currentOffsetInBuffer, (short) 15879);
			totalLengthDecoded += decodedLength;
			currentOffsetInBuffer += decodedLength;
		} while(totalLengthDecoded < full_length);
		if(totalLengthDecoded != full_length) {
			throw new AuthException("Tag_Attestation_Basic_Full TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
		}
		
		// Marks the assertion as full attestation. verifyTagTable later requires at least one
		// certificate for this form.
		assertion.setAttestationBasicFull(true);
		tagTable.put((short) 15879, true);
		return 4 + full_length;
	}
	
	/**
	 * Mirror of decodeAttestationFull for the surrogate form. The same sibling loop and length
	 * equality rule apply.
	 */
	@SneakyThrows
	private int decodeAttestationSurrogate(RegAssertion assertion, byte[] reg_assertion, int offset, short parent_tag) {
		
		if(tagTable.get((short) 15879) == true) {
			throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
		}
		if(tagTable.get((short) 15880) == true) {
			throw new AuthException("TLV에 Tag_Attestation_Basic_Surrogate이 중복됨");
		}
		if(parent_tag != 15873) {
			throw new AuthException("Tag_Attestation_Basic_Surrogate 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
		}
		
		int surrogate_length = checkedLength(reg_assertion, offset+2);
		//decode
		int currentOffsetInBuffer = offset + 4; 
		int totalLengthDecoded = 0;
		do {
			int decodedLength = decode(assertion, reg_assertion, currentOffsetInBuffer, (short) 15880);
			totalLengthDecoded += decodedLength;
			currentOffsetInBuffer += decodedLength;
		} while(totalLengthDecoded < surrogate_length);
		if(totalLengthDecoded != surrogate_length) {
			throw new AuthException("Tag_Attestation_Basic_Surrogate TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
		}
		// Records surrogate form. verifyTagTable later rejects any certificate found in a buffer
		// of this form.
		assertion.setAttestationBasicFull(false);
		tagTable.put((short) 15880, true);
		return 4 + surrogate_length;
	}
	
	/**
	 * 알 수 없는 태그가 Critical이면 에러 발생, 아니면 길이만큼 건너뜀.
	 */
	@SneakyThrows
	private int decodeUnknwonTag(short curTag, short curTagLength) {
		// Critical status is decided by Tags.isCriticalTag from the tag value alone. Non-critical
		// tags are skipped by their header plus declared length.
		if(Tags.isCriticalTag(curTag)) {
			throw new AuthException("Unknown 태그 (" + curTag + ")가 Critical임");
		}
		return 4 + curTagLength;
	}
	
	/**
	 * 길이 필드를 읽고, 값이 음수이거나 버퍼 범위를 벗어나면 에러 발생.
	 */
	@SneakyThrows
	private int checkedLength(byte[] buffer, int lengthOffset) {
		// The 2-byte length field itself must lie inside the buffer before it is read.
		if(lengthOffset < 0 || lengthOffset + 2 > buffer.length) {
			throw new AuthException("TLV 길이 필드가 버퍼 범위를 벗어남");
		}
		int length = TLVHelper.getLength(buffer, lengthOffset);
		// The whole value after the length field must also fit. The long cast keeps the sum from
		// overflowing int, so a huge length cannot wrap into range. For example, a 20-byte buffer
		// with a length field at offset 2 declaring 20 needs 24 bytes and fails.
		if(length < 0 || (long) lengthOffset + 2 + length > buffer.length) {
			throw new AuthException("TLV 길이가 버퍼 크기를 벗어남");
		}
		return length;
	}
	
	/**
	 * Seeds every tag that the handlers and verifyTagTable look up with false. This keeps each
	 * unboxing lookup non-null and clears flags left by an earlier decode.
	 */
	private void initTagTable() {
		tagTable = new Hashtable<Short, Boolean>();
		tagTable.put((short) 15875, false);
		tagTable.put((short) 11787, false);
		tagTable.put((short) 11790, false);
		tagTable.put((short) 11786, false);
		tagTable.put((short) 11785, false);
		tagTable.put((short) 11789, false);
		tagTable.put((short) 11788, false);
		tagTable.put((short) 15879, false);
		tagTable.put((short) 11782, false);
		tagTable.put((short) 11781, false);
		tagTable.put((short) 15880, false);	
	}
	
	/**
	 * Runs only after the whole buffer has been consumed. It checks the final presence and absence
	 * rules that single handlers cannot see.
	 */
	@SneakyThrows
	private void verifyTagTable() {
		if(tagTable.get((short) 15875) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_UAFV1_KRD가 없음");
		}
		if(tagTable.get((short) 11787) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_AAID가 없음");
		}
		if(tagTable.get((short) 11790) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Assertion_Info가 없음");
		}
		if(tagTable.get((short) 11786) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Final_Challenge가 없음");
		}
		if(tagTable.get((short) 11785) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_KeyId가 없음");
		}
		if(tagTable.get((short) 11789) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Counters가 없음");
		}
		if(tagTable.get((short) 11788) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Pub_Key가 없음");
		}
		if(tagTable.get((short) 11782) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Signature가 없음");
		}
		// At least one attestation form must be present. Together with the exclusion checks in the
		// two attestation handlers, this leaves exactly one.
		if(tagTable.get((short) 15879) == false
				&& tagTable.get((short) 15880) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Basic_Full와 Tag_Attestation_Basic_Surrogate 둘 다 없음");
		}
		// Full attestation must carry one or more certificates.
		if(tagTable.get((short) 15879) == true
				&& tagTable.get((short) 11781) == false) {
			throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Cert가 없음");
		}
		// Surrogate attestation must not carry any certificate. Certificates could only have been
		// parsed under the full form, so this applies only if both forms were somehow marked.
		if(tagTable.get((short) 15880) == true
				&& tagTable.get((short) 11781) == true) {
			throw new AuthException("Attestation Basic Surrogate인 TLV 버퍼에 Tag_Attestation_Cert가 있음");
		}
	}
}
