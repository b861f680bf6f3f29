/*
 * Decodes a registration assertion, laid out as nested tag-length-value records in a byte array,
 * into a RegAssertion. The public decode checks the outer tag, resets tagTable and walks the
 * children through the private decode dispatcher, which routes each tag to its own handler. The
 * KRD and the two attestation containers loop back into the dispatcher with their own tag as
 * parent. Each handler rejects duplicate and misplaced tags through tagTable, reads a bounded
 * length, fills the RegAssertion and returns the bytes it consumed. verifyTagTable then checks for
 * the required tags once the outer loop ends.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.assertion;

import java.util.ArrayList;
import java.util.Hashtable;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.RegAssertion;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;
import lombok.SneakyThrows;

public class RegAssertionDecoder {
    /**
     * Records, for each known tag, whether it has been seen in the current decode. initTagTable
     * must fill it before any handler runs, because the handlers call booleanValue on the
     * looked-up entry and a key that is not present would yield null. All calls on one instance
     * share this table.
     */
    public Hashtable<Short, Boolean> tagTable;

    /**
     * Reads the AAID value, which must be exactly 9 bytes long and sit directly inside the KRD.
     * Each record has a 4-byte header with the value after it, so the method skips 4 bytes and
     * returns 13 for a valid AAID, letting the caller step to the next sibling.
     */
    @SneakyThrows
    private int decodeAAID(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11787).booleanValue()) {
            throw new AuthException("TLV에 AAID 태그가 중복됨");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("AAID 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            if (dataLength != 9) {
                throw new AuthException("AAID의 길이가 9가 아님");
            }
            curr_pos += 4;
            regAssertion.setAAID(TLVHelper.getValue(buffer, curr_pos, dataLength));
            this.tagTable.put((short) 11787, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Splits the fixed 7-byte value into fields: a 2-byte version at offset 4 from the tag, a
     * 1-byte mode at 6, then two 2-byte algorithm codes at 7 and 9, so 2 + 1 + 2 + 2 covers the 7
     * bytes exactly.
     */
    @SneakyThrows
    private int decodeAssertion_Info(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11790).booleanValue()) {
            throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            if (dataLength != 7) {
                throw new AuthException("Tag_Assertion_Info 태그의 길이가 7이 아님");
            }
            curr_pos += 4;
            regAssertion.setAuthenticatorVersion(TLVHelper.getShortValue(buffer, curr_pos));
            curr_pos += 2;
            regAssertion.setAuthenticationMode(buffer[curr_pos]);
            // The offsets +1 and +3 are relative to the mode byte, not to the start of the value.
            regAssertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(buffer, curr_pos + 1));
            regAssertion.setPublicKeyAlgAndEncoding(TLVHelper.getShortValue(buffer, curr_pos + 3));
            this.tagTable.put((short) 11790, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Handles the full-attestation container. It refuses if the surrogate container or a second
     * full container was already seen, and it requires the outer registration assertion as parent.
     * Its children are decoded with this tag as parent, which is what lets decodeCertificates and
     * decodeSignature accept them.
     */
    @SneakyThrows
    private int decodeAttestationFull(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        int innerLength = 0;
        if (this.tagTable.get((short) 15880).booleanValue()) {
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
        } else if (this.tagTable.get((short) 15879).booleanValue()) {
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full이 중복됨");
        } else if (parentTagType != (short) 15873) {
            throw new AuthException("Tag_Attestation_Basic_Full 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            int innerPos = 0;
            // Children are summed until they reach the declared length. A child that runs past
            // that length leaves innerPos larger: a declared 100 with children of 60 and 50 ends
            // at 110 and fails the check below.
            do {
                innerLength = decode(regAssertion, buffer, curr_pos, (short) 15879);
                curr_pos += innerLength;
                innerPos += innerLength;
            } while (innerPos < dataLength);
            if (innerPos != dataLength) {
                throw new AuthException("Tag_Attestation_Basic_Full TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
            }
            // The flag tells later users of the RegAssertion whether the attestation was full or
            // surrogate; decodeAttestationSurrogate sets it to false.
            regAssertion.setAttestationBasicFull(true);
            this.tagTable.put((short) 15879, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Works like decodeAttestationFull for the surrogate container, with the mutual-exclusion
     * check reversed. No certificate can be accepted under it, because decodeCertificates only
     * takes the full container as parent.
     */
    @SneakyThrows
    private int decodeAttestationSurrogate(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        int innerLength = 0;
        if (this.tagTable.get((short) 15879).booleanValue()) {
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
        } else if (this.tagTable.get((short) 15880).booleanValue()) {
            throw new AuthException("TLV에 Tag_Attestation_Basic_Surrogate이 중복됨");
        } else if (parentTagType != (short) 15873) {
            throw new AuthException("Tag_Attestation_Basic_Surrogate 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            int innerPos = 0;
            do {
                innerLength = decode(regAssertion, buffer, curr_pos, (short) 15880);
                curr_pos += innerLength;
                innerPos += innerLength;
            } while (innerPos < dataLength);
            if (innerPos != dataLength) {
                throw new AuthException("Tag_Attestation_Basic_Surrogate TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
            }
            regAssertion.setAttestationBasicFull(false);
            this.tagTable.put((short) 15880, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Collects a run of consecutive certificate records into one array, so the tag is marked as
     * seen only once even when several certificates follow each other.
     */
    @SneakyThrows
    private int decodeCertificates(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11781).booleanValue()) {
            throw new AuthException("TLV에 Tag_Attestation_Cert 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15879) {
            throw new AuthException("Tag_Attestation_Cert 태그가 Tag_Attestation_Basic_Full 밖에 위치하고 있음");
        } else {
            ArrayList<byte[]> certs = new ArrayList<>();
            int ctr = 0;
            int totalLength = 0;
            // consecutive certificate tags are collected into one list
            do {
                dataLength = getCheckedLength(buffer, curr_pos);
                certs.add(TLVHelper.getValue(buffer, curr_pos + 4, dataLength));
                ctr++;
                curr_pos += dataLength + 4;
                totalLength += dataLength + 4;
                // Stops at the exact end of the buffer so that getTag is not asked for a tag past
                // the last byte.
                if (curr_pos == buffer.length) {
                    break;
                }
            } while (TLVHelper.getTag(buffer, curr_pos) == (short) 11781);
            byte[][] certificates = new byte[ctr][];
            certs.toArray(certificates);
            regAssertion.setCertificates(certificates);
            this.tagTable.put((short) 11781, Boolean.TRUE);
            // The total covers every certificate record in the run, headers included. Two
            // certificates of 300 and 200 bytes return 304 + 204 = 508, so the parent loop skips
            // them all at once.
            return totalLength;
        }
    }

    /**
     * Reads two 4-byte integers from the 8-byte value: the sign counter first, then the
     * registration counter.
     */
    @SneakyThrows
    private int decodeCounters(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11789).booleanValue()) {
            throw new AuthException("TLV에 Tag_Counters 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            if (dataLength != 8) {
                throw new AuthException("Tag_Counters 태그의 길이가 8이 아님");
            }
            curr_pos += 4;
            regAssertion.setSignCounter(TLVHelper.getIntValue(buffer, curr_pos));
            regAssertion.setRegCounter(TLVHelper.getIntValue(buffer, curr_pos + 4));
            this.tagTable.put((short) 11789, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * The final challenge, key ID and public key handlers share one pattern. They accept any
     * length that getCheckedLength allows, copy the value as raw bytes and require the KRD as
     * parent.
     */
    @SneakyThrows
    private int decodeFinal_Challenge(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11786).booleanValue()) {
            throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            regAssertion.setFinalChallenge(TLVHelper.getValue(buffer, curr_pos, dataLength));
            this.tagTable.put((short) 11786, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Decodes the KRD container and its children, then stores the whole KRD record, header
     * included, as raw bytes.
     */
    @SneakyThrows
    private int decodeKRD(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        int innerLength = 0;
        if (this.tagTable.get((short) 15875).booleanValue()) {
            throw new AuthException("TLV에 Tag_UAFV1_KRD 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15873) {
            throw new AuthException("Tag_UAFV1_KRD 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            // The start offset is kept because the stored KRD begins at the tag, not at the value.
            int curr_start = curr_pos;
            curr_pos += 4;
            int innerPos = 0;
            do {
                innerLength = decode(regAssertion, buffer, curr_pos, (short) 15875);
                curr_pos += innerLength;
                innerPos += innerLength;
            } while (innerPos < dataLength);
            if (innerPos != dataLength) {
                throw new AuthException("Tag_UAFV1_KRD의 길이와 실제 디코딩한 크기가 서로 다름");
            }
            this.tagTable.put((short) 15875, Boolean.TRUE);
            // Copies dataLength + 4 bytes from curr_start, for example 64 bytes for a KRD whose
            // value is 60 bytes.
            regAssertion.setKRD(TLVHelper.getValue(buffer, curr_start, dataLength + 4));
            return dataLength + 4;
        }
    }

    @SneakyThrows
    private int decodeKeyId(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11785).booleanValue()) {
            throw new AuthException("TLV에 Tag_KeyId 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            regAssertion.setKeyId(TLVHelper.getValue(buffer, curr_pos, dataLength));
            this.tagTable.put((short) 11785, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    @SneakyThrows
    private int decodePub_Key(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11788).booleanValue()) {
            throw new AuthException("TLV에 Tag_Pub_Key 태그가 중복되어 있음");
        } else if (parentTagType != (short) 15875) {
            throw new AuthException("Tag_Pub_Key 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        } else {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            regAssertion.setPublicKey(TLVHelper.getValue(buffer, curr_pos, dataLength));
            this.tagTable.put((short) 11788, Boolean.TRUE);
            return dataLength + 4;
        }
    }

    /**
     * Unlike the other leaf tags, the signature is accepted under either attestation container,
     * full or surrogate.
     */
    @SneakyThrows
    private int decodeSignature(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        int dataLength = 0;
        if (this.tagTable.get((short) 11782).booleanValue()) {
            throw new AuthException("TLV에 Tag_Signature 태그가 중복되어 있음");
        } else if (parentTagType == (short) 15879 || parentTagType == (short) 15880) {
            dataLength = getCheckedLength(buffer, curr_pos);
            curr_pos += 4;
            regAssertion.setSignature(TLVHelper.getValue(buffer, curr_pos, dataLength));
            this.tagTable.put((short) 11782, Boolean.TRUE);
            return dataLength + 4;
        } else {
            throw new AuthException("Tag_Signature 태그가 Attestation 태그 밖에 위치하고 있음");
        }
    }

    /**
     * Skips an unrecognised tag by returning its whole record size. If Tags.isCriticalTag marks
     * the tag as critical, decoding stops with an exception instead.
     */
    @SneakyThrows
    private int decodeUnknwonTag(short tag, short dataLength) {
        if (Tags.isCriticalTag(tag)) {
            throw new AuthException("Unknown 태그 (" + tag + ")가 Critical임");
        }
        return dataLength + 4;
    }

    /**
     * Reads the 2-byte length that follows the 2-byte tag and rejects values that would run past
     * the buffer. With a 20-byte buffer and a record at offset 10, at most 20 - 10 - 4 = 6 value
     * bytes fit. The check is against the whole buffer, not the enclosing container; the container
     * loops catch children that overrun their parent.
     */
    @SneakyThrows
    private int getCheckedLength(byte[] buffer, int curr_pos) {
        int length = TLVHelper.getLength(buffer, curr_pos + 2);
        if (length < 0 || length > buffer.length - curr_pos - 4) {
            throw new AuthException("TLV 태그의 길이가 버퍼의 남은 크기를 초과함");
        }
        return length;
    }

    /**
     * Resets every tracked tag to unseen. It lists exactly the tags that the handlers and
     * verifyTagTable look up.
     */
    private void initTagTable() {
        this.tagTable = new Hashtable<>();
        this.tagTable.put((short) 15875, Boolean.valueOf(false));
        this.tagTable.put((short) 11787, Boolean.valueOf(false));
        this.tagTable.put((short) 11790, Boolean.valueOf(false));
        this.tagTable.put((short) 11786, Boolean.valueOf(false));
        this.tagTable.put((short) 11785, Boolean.valueOf(false));
        this.tagTable.put((short) 11789, Boolean.valueOf(false));
        this.tagTable.put((short) 11788, Boolean.valueOf(false));
        this.tagTable.put((short) 15879, Boolean.valueOf(false));
        this.tagTable.put((short) 11782, Boolean.valueOf(false));
        this.tagTable.put((short) 11781, Boolean.valueOf(false));
        this.tagTable.put((short) 15880, Boolean.valueOf(false));
    }

    /**
     * Runs after the outer loop and reports the first unmet requirement in this order: the KRD,
     * AAID, assertion info, final challenge, key ID, counters, public key and signature, then at
     * least one attestation container, a certificate under full attestation, and no certificate
     * with surrogate attestation.
     */
    @SneakyThrows
    private void verifyTagTable() {
        if (!this.tagTable.get((short) 15875).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_UAFV1_KRD가 없음");
        } else if (!this.tagTable.get((short) 11787).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_AAID가 없음");
        } else if (!this.tagTable.get((short) 11790).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Assertion_Info가 없음");
        } else if (!this.tagTable.get((short) 11786).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Final_Challenge가 없음");
        } else if (!this.tagTable.get((short) 11785).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_KeyId가 없음");
        } else if (!this.tagTable.get((short) 11789).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Counters가 없음");
        } else if (!this.tagTable.get((short) 11788).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Pub_Key가 없음");
        } else if (!this.tagTable.get((short) 11782).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Signature가 없음");
        } else if (!this.tagTable.get((short) 15879).booleanValue() && !this.tagTable.get((short) 15880).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Basic_Full와 Tag_Attestation_Basic_Surrogate 둘 다 없음");
        } else if (this.tagTable.get((short) 15879).booleanValue() && !this.tagTable.get((short) 11781).booleanValue()) {
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Cert가 없음");
        } else if (!this.tagTable.get((short) 15880).booleanValue() || !this.tagTable.get((short) 11781).booleanValue()) {
        } else {
            // Reached only when both the surrogate container and a certificate were seen; the
            // empty branch above it is the success path.
            throw new AuthException("Attestation Basic Surrogate인 TLV 버퍼에 Tag_Attestation_Cert가 있음");
        }
    }

    /**
     * Entry point. The buffer must start with the registration assertion tag, and that record's
     * length bounds the loop over its children; if the children's sizes do not add up to exactly
     * that length, the decode fails.
     */
    @SneakyThrows
    public RegAssertion decode(byte[] buffer) {
        RegAssertion regAssertion = new RegAssertion();
        int curr_pos = 0;
        if (TLVHelper.getTag(buffer, 0) != (short) 15873) {
            throw new AuthException("첫번째 태그가 Tag_UAFV1_Reg_Assertion이 아님");
        }
        // The table is reset before decoding so that a reused decoder does not report tags from a
        // previous buffer as duplicates.
        initTagTable();
        int dataLength = getCheckedLength(buffer, 0);
        int innerPos = 0;
        int innerLength = 0;
        curr_pos = 0 + 4;
        do {
            // Each top-level child is decoded with the outer tag as parent. Among the known tags,
            // only the KRD and the two attestation containers accept that parent.
            innerLength = decode(regAssertion, buffer, curr_pos, (short) 15873);
            curr_pos += innerLength;
            innerPos += innerLength;
        } while (innerPos < dataLength);
        if (innerPos != dataLength) {
            throw new AuthException("Tag_UAFV1_Reg_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
        }
        verifyTagTable();
        return regAssertion;
    }

    /**
     * Dispatches on the tag at curr_pos and returns the bytes the record occupies. parentTagType
     * is passed through so each handler can check where it sits. Tags.isCompositeTag separates
     * container tags from leaf tags, and unknown tags in either group go to decodeUnknwonTag.
     */
    @SneakyThrows
    private int decode(RegAssertion regAssertion, byte[] buffer, int curr_pos, short parentTagType) {
        short tagType = TLVHelper.getTag(buffer, curr_pos);
        if (!Tags.isCompositeTag(tagType)) {
            switch (tagType) {
                case (short) 11781:
                    return decodeCertificates(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11782:
                    return decodeSignature(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11785:
                    return decodeKeyId(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11786:
                    return decodeFinal_Challenge(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11787:
                    return decodeAAID(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11788:
                    return decodePub_Key(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11789:
                    return decodeCounters(regAssertion, buffer, curr_pos, parentTagType);
                case (short) 11790:
                    return decodeAssertion_Info(regAssertion, buffer, curr_pos, parentTagType);
                default:
                    return decodeUnknwonTag(tagType, (short) getCheckedLength(buffer, curr_pos));
            }
        }
        switch (tagType) {
            case (short) 15875:
                return decodeKRD(regAssertion, buffer, curr_pos, parentTagType);
            case (short) 15879:
                return decodeAttestationFull(regAssertion, buffer, curr_pos, parentTagType);
            case (short) 15880:
                return decodeAttestationSurrogate(regAssertion, buffer, curr_pos, parentTagType);
            // This extension tag stops the decode with an exception.
            case (short) 15889:
                throw new AuthException("unknown Critical Extension");
            case (short) 15890:
                // skipped without decoding its content
                return getCheckedLength(buffer, curr_pos) + 4;
            default:
                return decodeUnknwonTag(tagType, (short) getCheckedLength(buffer, curr_pos));
        }
    }
}
