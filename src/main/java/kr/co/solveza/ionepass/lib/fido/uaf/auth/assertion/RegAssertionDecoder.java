/*
 * Decodes a UAF registration assertion held as nested tag-length-value records into a
 * RegAssertion, checking structure as it goes. The public decode checks the outer header, resets
 * tagTable, then feeds each child record to the private decode, which dispatches on the tag to a
 * per-tag helper; composite helpers (KRD and the two attestation kinds) loop back into decode for
 * their own children, passing their tag as the parent. Every helper rejects a repeated tag or a
 * wrong parent and marks its tag as seen in tagTable. verifyTagTable then checks that every
 * required tag was found.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.auth.assertion;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.Tags;
import kr.co.solveza.ionepass.lib.fido.uaf.util.TLVHelper;
import lombok.SneakyThrows;

public class RegAssertionDecoder {
    /**
     * Seen-flags keyed by tag value, shared by all helpers during one decode call. Each helper
     * unboxes the result of get, so every tag it checks must already be a key, which initTagTable
     * guarantees; the public decode resets the table each call, so one instance should run one
     * decode at a time.
     */
    public Hashtable<Short, Boolean> tagTable;

    /**
     * Reads the AAID leaf: the tag sits at position, the length at position+2, and the value
     * starts at position+4, the same layout every helper uses.
     */
    @SneakyThrows
    private int decodeAAID(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11787)) {//냅다 떄려박은 경우
            throw new AuthException("TLV에 AAID 태그가 중복됨");
        }

        if (tagHierarchy != 15875) {//게층 안맞느 경우
            throw new AuthException("AAID 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");
        }

        int length = TLVHelper.getLength(messageByte, (position + 2));
        // The AAID value must be exactly 9 bytes, so a well-formed record consumes 13 bytes
        // including the 4-byte header.
        if (length != 9) {
            throw new AuthException("AAID의 길이가 9가 아님");
        }
        UAFAssertion.setAAID(TLVHelper.getValue(messageByte, (position + 4), length));

        tagTable.put((short) 11787, true);
        // The returned size includes the 4-byte tag and length header, so the caller's position
        // lands on the next sibling record.
        totalLength = (length + 4);

        return totalLength;
    }

    /**
     * Splits a 7-byte value into fixed fields: a 2-byte version at +4, a 1-byte mode at +6, a
     * 2-byte signature algorithm at +7 and a 2-byte public key algorithm at +9, which ends at the
     * last value byte, +10.
     */
    @SneakyThrows
    private int decodeAssertion_Info(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11790)) //냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Assertion_Info 태그가 중복됨");
        if (tagHierarchy != 15875)//게층 안맞느 경우
            throw new AuthException("Tag_Assertion_Info 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        if (length != 7)
            throw new AuthException("Tag_Assertion_Info 태그의 길이가 7이 아님");

        UAFAssertion.setAuthenticatorVersion(TLVHelper.getShortValue(messageByte, (position + 4)));
        UAFAssertion.setAuthenticationMode(messageByte[(position + 4 + 2)]);
        UAFAssertion.setSignatureAlgAndEncoding(TLVHelper.getShortValue(messageByte, (position + 4 + 3)));
        UAFAssertion.setPublicKeyAlgAndEncoding(TLVHelper.getShortValue(messageByte, (position + 4 + 5)));

        tagTable.put((short) 11790, true);
        totalLength = (length + 4);

        return totalLength;
    }


    /**
     * Decodes a Tag_Attestation_Basic_Full container by decoding its children with 15879 as their
     * parent, so only the Signature and Attestation_Cert helpers accept them.
     */
    @SneakyThrows
    private int decodeAttestationFull(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        // Full and Surrogate attestation are mutually exclusive, so seeing the other kind already
        // decoded is rejected as well as a repeat of this one.
        if (tagTable.get((short) 15880))
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
        if (tagTable.get((short) 15879)) //냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full이 중복됨");
        if (tagHierarchy != 15873)//게층 안맞느 경우
            throw new AuthException("Tag_Attestation_Basic_Full 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        int totalDecodedLength = 0;
        // Skips this record's own header so the loop starts on the first child record.
        position += 4;
        // The do-while decodes at least one child even if the declared length is 0, and stops once
        // the children's summed sizes reach the declared length.
        do {
            int decodedLength = decode(UAFAssertion, messageByte, position, (short) 15879);

            totalDecodedLength += decodedLength;
            position += decodedLength;
        } while (totalDecodedLength < length);
        // Children that run past the container are rejected; for example, a declared length of 10
        // with children of 6 and 8 bytes stops at 14, which is not 10.
        if (totalDecodedLength != length) {
            throw new AuthException("Tag_Attestation_Basic_Full TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
        }
        UAFAssertion.setAttestationBasicFull(true);

        tagTable.put((short) 15879, true);
        totalLength = (length + 4);

        return totalLength;
    }

    /**
     * Same as the Full container, but children get 15880 as their parent and the assertion is
     * marked as not Basic Full.
     */
    @SneakyThrows
    private int decodeAttestationSurrogate(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 15879))
            throw new AuthException("TLV에 Tag_Attestation_Basic_Full과 Tag_Attestation_Basic_Surrogate이 모두 있음");
        if (tagTable.get((short) 15880))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Attestation_Basic_Surrogate이 중복됨");
        if (tagHierarchy != 15873)//게층 안맞느 경우
            throw new AuthException("Tag_Attestation_Basic_Surrogate 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        int totalDecodedLength = 0;
        position += 4;
        do {
            int decodedLength = decode(UAFAssertion, messageByte, position, (short) 15880);

            totalDecodedLength += decodedLength;
            position += decodedLength;
        } while (totalDecodedLength < length);
        if (totalDecodedLength != length) {
            throw new AuthException("Tag_Attestation_Basic_Surrogate TLV 버퍼의 크기와 디코딩한 전체 크기가 서로 다름");
        }
        UAFAssertion.setAttestationBasicFull(false);

        tagTable.put((short) 15880, true);
        totalLength = (length + 4);

        return totalLength;
    }

    /**
     * Reads one or more back-to-back Tag_Attestation_Cert records in one call and returns their
     * combined size; for example, certificates of 300 and 200 bytes return 304 + 204 = 508.
     */
    @SneakyThrows
    private int decodeCertificates(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;
        List<byte[]> certList = new ArrayList<>();
        int certCount = 0;

        if (tagTable.get((short) 11781))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Attestation_Cert 태그가 중복되어 있음");
        if (tagHierarchy != 15879)//게층 안맞은 경우
            throw new AuthException("Tag_Attestation_Cert 태그가 Tag_Attestation_Basic_Full 밖에 위치하고 있음");

        // 연속된 Tag_Attestation_Cert 태그를 모두 읽음
        do{
            // Each certificate after the first is read here without passing through decode, so its
            // header and length are bounds-checked here.
            verifyLength(messageByte, position);
            int length = TLVHelper.getLength(messageByte, (position+2));
            certList.add(TLVHelper.getValue(messageByte, (position+4), (short)length));
            certCount++;
            totalLength += (length+4);
            position += (length+4);
            // Stops at the buffer's end so getTag is never called past the last byte.
            if(position == messageByte.length){
                break;
            }
        }while(TLVHelper.getTag(messageByte, position) == 11781);
        // Sized from the count so toArray fills this array in place, keeping the certificates in
        // buffer order.
        byte[][] Cert = new byte[certCount][];
        certList.toArray(Cert);
        UAFAssertion.setCertificates(Cert);
        tagTable.put((short) 11781, true);

        return totalLength;
    }

    /**
     * Reads two 4-byte integers from an 8-byte value: the sign counter at +4 and the reg counter
     * at +8.
     */
    @SneakyThrows
    private int decodeCounters(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11789))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Counters 태그가 중복되어 있음");
        if (tagHierarchy != 15875)//게층 안맞은 경우
            throw new AuthException("Tag_Counters 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position+2));
        if (length != 8)
            throw new AuthException("Tag_Counters 태그의 길이가 8이 아님");

        UAFAssertion.setSignCounter(TLVHelper.getIntValue(messageByte, (position+4)));
        UAFAssertion.setRegCounter(TLVHelper.getIntValue(messageByte, (position+8)));
        tagTable.put((short) 11789, true);
        totalLength = (length+4);

        return totalLength;
    }

    /**
     * Final challenge has no fixed size; its bytes are copied as declared, with bounds already
     * checked by verifyLength in decode.
     */
    @SneakyThrows
    private int decodeFinal_Challenge(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11786))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Final_Challenge 태그가 중복되어 있음");
        if (tagHierarchy != 15875)//게층 안맞은 경우
            throw new AuthException("Tag_Final_Challenge 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position+2));
        UAFAssertion.setFinalChallenge(TLVHelper.getValue(messageByte, (position+4), (short)length));
        tagTable.put((short) 11786, true);
        totalLength = (length+4);

        return totalLength;
    }

    /**
     * Decodes the Tag_UAFV1_KRD container: its children are decoded with 15875 as parent, then the
     * whole record, header included, is stored on the assertion.
     */
    @SneakyThrows
    private int decodeKRD(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 15875))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_UAFV1_KRD 태그가 중복되어 있음");
        if (tagHierarchy != 15873)//게층 안맞은 경우
            throw new AuthException("Tag_UAFV1_KRD 태그가 Tag_UAFV1_Reg_Assertion 밖에 위치하고 있음");


        int length = TLVHelper.getLength(messageByte, (position + 2));
        int totalDecodedLength = 0;
        position += 4;
        do{

            // Passing 15875 here is what lets the AAID, Assertion_Info, Final_Challenge, KeyId,
            // Counters and Pub_Key helpers pass their parent check.
            int decodedLength = decode(UAFAssertion, messageByte, position, (short) 15875);
            totalDecodedLength += decodedLength;
            position += decodedLength;
        }while(totalDecodedLength < length);
        if(totalDecodedLength != length){
            throw new AuthException("Tag_UAFV1_KRD의 길이와 실제 디코딩한 크기가 서로 다름");
        }
        tagTable.put((short) 15875, true);
        totalLength = (length+4);
        // 태그와 길이 필드를 포함한 KRD 전체
        byte[] KRD = TLVHelper.getValue(messageByte, (position-totalLength), totalLength);
        UAFAssertion.setKRD(KRD);

        return totalLength;
    }

    /**
     * Key ID is a variable-length leaf that is valid only inside the KRD.
     */
    @SneakyThrows
    private int decodeKeyId(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11785))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_KeyId 태그가 중복되어 있음");
        if (tagHierarchy != 15875)//게층 안맞은 경우
            throw new AuthException("Tag_KeyId 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        UAFAssertion.setKeyId(TLVHelper.getValue(messageByte, (position + 4), (short)length));
        tagTable.put((short) 11785, true);
        totalLength = (length+4);

        return totalLength;
    }

    /**
     * Public key is a variable-length leaf that is valid only inside the KRD, copied as raw bytes.
     */
    @SneakyThrows
    private int decodePub_Key(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11788))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Pub_Key 태그가 중복되어 있음");
        if (tagHierarchy != 15875)//게층 안맞은 경우
            throw new AuthException("Tag_Pub_Key 태그가 Tag_UAFV1_KRD 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        UAFAssertion.setPublicKey(TLVHelper.getValue(messageByte, (position+4), (short)length));
        tagTable.put((short) 11788, true);
        totalLength = (length+4);

        return totalLength;
    }

    /**
     * Signature is the only leaf accepted under either attestation container, Full or Surrogate.
     */
    @SneakyThrows
    private int decodeSignature(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy) {
        int totalLength = 0;

        if (tagTable.get((short) 11782))//냅다 떄려박은 경우
            throw new AuthException("TLV에 Tag_Signature 태그가 중복되어 있음");
        if((tagHierarchy != 15879) && (tagHierarchy != 15880))//게층 안맞은 경우
            throw new AuthException("Tag_Signature 태그가 Attestation 태그 밖에 위치하고 있음");

        int length = TLVHelper.getLength(messageByte, (position + 2));
        UAFAssertion.setSignature(TLVHelper.getValue(messageByte, (position + 4), (short)length));
        tagTable.put((short) 11782, true);
        totalLength = (length+4);

        return totalLength;
    }

    /**
     * Skips a tag no case handles by returning its full size, unless Tags.isCriticalTag reports it
     * as critical, in which case decoding fails.
     */
    @SneakyThrows
    private int decodeUnknwonTag(short tag, short length) {
        int totalLength = 0;

        if(Tags.isCriticalTag(tag))
            throw new AuthException("Unknown 태그 ("+tag+")가 Critical임");
        totalLength += (length+4);

        return totalLength;
    }

    /**
     * Checks that a 4-byte header fits and that its declared length fits in the bytes after it;
     * for example, a 10-byte buffer at position 4 allows a length of at most 2.
     */
    @SneakyThrows
    private void verifyLength(byte[] messageByte, int position) {
        if (position < 0 || messageByte.length - position < 4)
            throw new AuthException("TLV 태그와 길이 필드가 버퍼 크기를 벗어남");
        int length = TLVHelper.getLength(messageByte, (position + 2));
        if (length < 0 || length > (messageByte.length - position - 4))
            throw new AuthException("TLV 길이가 버퍼 크기를 벗어남");
    }

    /**
     * Registers every tag the helpers look up, all as unseen, so that the Boolean unboxing in the
     * helpers and in verifyTagTable finds a key.
     */
    private void initTagTable(){
        tagTable = new Hashtable<>();
        tagTable.put((short) 15875, false); // Tag_UAFV1_KRD
        tagTable.put((short) 11787, false); // Tag_AAID
        tagTable.put((short) 11790, false); // Tag_Assertion_Info
        tagTable.put((short) 11786, false); // Tag_Final_Challenge
        tagTable.put((short) 11785, false); // Tag_KeyId
        tagTable.put((short) 11789, false); // Tag_Counters
        tagTable.put((short) 11788, false); // Tag_Pub_Key
        tagTable.put((short) 15879, false); // Tag_Attestation_Basic_Full
        tagTable.put((short) 11782, false); // Tag_Signature
        tagTable.put((short) 11781, false); // Tag_Attestation_Cert
        tagTable.put((short) 15880, false); // Tag_Attestation_Basic_Surrogate
    }


    /**
     * Runs after all records are consumed and rejects the assertion if a mandatory tag never
     * appeared.
     */
    @SneakyThrows
    private void verifyTagTable(){

        if(!tagTable.get((short) 15875)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_UAFV1_KRD가 없음");
        }
        if(!tagTable.get((short) 11787)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_AAID가 없음");
        }
        if(!tagTable.get((short) 11790)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Assertion_Info가 없음");
        }
        if(!tagTable.get((short) 11786)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Final_Challenge가 없음");
        }
        if(!tagTable.get((short) 11785)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_KeyId가 없음");
        }
        if(!tagTable.get((short) 11789)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Counters가 없음");
        }
        if(!tagTable.get((short) 11788)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Pub_Key가 없음");
        }
        if(!tagTable.get((short) 11782)){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Signature가 없음");
        }
        // At least one attestation kind must be present; the helpers already forbid having both.
        if((!tagTable.get((short) 15879)) && (!tagTable.get((short) 15880))){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Basic_Full와 Tag_Attestation_Basic_Surrogate 둘 다 없음");
        }
        // Full attestation requires at least one certificate, while Surrogate must carry none.
        if((tagTable.get((short) 15879))&&(!tagTable.get((short) 11781))){
            throw new AuthException("디코딩된 TLV 버퍼에 Tag_Attestation_Cert가 없음");
        }
        if((tagTable.get((short) 15880))&&(tagTable.get((short) 11781))){
            throw new AuthException("Attestation Basic Surrogate인 TLV 버퍼에 Tag_Attestation_Cert가 있음");
        }
    }
    /**
     * TLV 형식의 byte[]를 디코딩하여 Assertion 객체를 리턴
     * @return RegAssertion
     */
    @SneakyThrows
    public RegAssertion decode(byte[] messageBytes){
        // Tracks the bytes consumed inside the outer record and the current buffer index.
        RegAssertion UAFAssertion = new RegAssertion();
        int totalDecodedLength = 0;   //디코딩한 전체 길이
        int position = 0;      //messageBytes 인덱스

        // Checks that the outer header and its declared length fit in the buffer before the first
        // tag is read.
        verifyLength(messageBytes, position);
        if(TLVHelper.getTag(messageBytes, position) != 15873){
            throw new AuthException("첫번째 태그가 Tag_UAFV1_Reg_Assertion이 아님");
        }
        // The seen-flags are reset only after the outer tag is accepted, and before any child
        // helper reads them.
        initTagTable();

        int dataLength = TLVHelper.getLength(messageBytes, (position+2));
        // The children of the outer record start right after its 4-byte header.
        position = 4;
        do {
            // Top-level children get 15873 as parent, which only the KRD and the two attestation
            // helpers accept.
            int decodedLength = decode(UAFAssertion, messageBytes, position, (short) 15873);
            totalDecodedLength += decodedLength;
            position += decodedLength;
        }while(totalDecodedLength < dataLength);

        // An overshoot means the last child ran past the outer record's declared length.
        if(totalDecodedLength != dataLength){
            throw new AuthException("Tag_UAFV1_Reg_Assertion의 길이와 실제 디코딩한 크기가 서로 다름");
        }

        // Required-tag checks happen only after the whole outer record has been consumed.
        verifyTagTable();
        return UAFAssertion;
    }

    /**
     * 실질적인 TLV 버퍼 디코딩 로직
     * @return 디코딩한 태그의 전체 길이
     */
    @SneakyThrows
    private int decode(RegAssertion UAFAssertion, byte[] messageByte, int position, short tagHierarchy){
        // Every path returns the full size of the record at position, header included, or throws.
        int decodedLength = 0;
        // Every record reached through decode is bounds-checked here before any helper reads its
        // value.
        verifyLength(messageByte, position);
        short tag = TLVHelper.getTag(messageByte, position);

        // Tags.isCompositeTag decides which switch is used, so a container tag and a leaf tag are
        // never matched against the wrong set.
        if(Tags.isCompositeTag(tag)){
            switch(tag) {
                case 15875: // Tag_UAFV1_KRD
                    decodedLength = decodeKRD(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                // This composite tag is always rejected outright.
                case 15889:
                    throw new AuthException("unknown Critical Extension");
                // This composite tag is skipped whole, by its declared length plus header, without
                // decoding its children or marking tagTable.
                case 15890:
                    decodedLength = TLVHelper.getLength(messageByte, (position + 2)) + 4;
                    break;
                case 15879: // Tag_Attestation_Basic_Full
                    decodedLength = decodeAttestationFull(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 15880: // Tag_Attestation_Basic_Surrogate
                    decodedLength = decodeAttestationSurrogate(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                // Composite tags not listed are treated like unknown leaves, skipped unless
                // critical.
                default:
                    decodedLength = decodeUnknwonTag(tag, TLVHelper.getLength(messageByte, (position + 2)));
            }
        }else{
            switch(tag) {
                case 11787: // Tag_AAID
                    decodedLength = decodeAAID(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11790: // Tag_Assertion_Info
                    decodedLength = decodeAssertion_Info(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11786: // Tag_Final_Challenge
                    decodedLength = decodeFinal_Challenge(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11785: // Tag_KeyId
                    decodedLength = decodeKeyId(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11789: // Tag_Counters
                    decodedLength = decodeCounters(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11788: // Tag_Pub_Key
                    decodedLength = decodePub_Key(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11782: // Tag_Signature
                    decodedLength = decodeSignature(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                case 11781: // Tag_Attestation_Cert
                    decodedLength = decodeCertificates(UAFAssertion, messageByte, position, tagHierarchy);
                    break;
                default:
                    // Unlisted leaf tags go through the same critical check before being skipped.
                    decodedLength = decodeUnknwonTag(tag, TLVHelper.getLength(messageByte, (position + 2)));
            }
        }
        return decodedLength;
    }
}
