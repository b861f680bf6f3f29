/*
 * Builds the binary tag-length-value encoding of an authentication assertion. The outer element is
 * tagged 0x3e02, and its value is a signed-data element (0x3e04, holding seven nested elements)
 * followed by a signature element (0x2e06). Callers fill the public fields directly or through
 * setters, then call calcTLVSize or encode. Each size calculation validates the fields first, so
 * both paths run the same checks. Every validation failure throws AuthException through rethrow,
 * without a throws clause, and both encoders check their final write position against the
 * precomputed buffer size.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.TLVHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class AuthAssertion {
    /**
     * Boxed and array fields use null to mean "not set". checkFieldExistence rejects null for
     * every field here except trContentHash, signature and signedData, and it also requires AAID
     * to be exactly 9 bytes long.
     */
    public byte[] 			AAID;
    public Short 			authenticatorVersion;
    public Byte			authenticationMode;
    public Short 			signatureAlgAndEncoding;
    public byte[] 			authnrNonce;
    public byte[] 			finalChallenge;
    public byte[] 			trContentHash;
    public byte[] 			keyId;
    public Integer 		signCounter;
    public byte[] 			signature;

    /**
     * The encoders never read this field, because encode_SignedData rebuilds the signed block from
     * the other fields; it is only exposed through the accessors and toString.
     */
    public byte[] 			signedData;

    /**
     * Adds the whole signed-data element (its 4-byte header plus its value) to a 4-byte signature
     * header plus the signature bytes. The signed fields are validated before the signature null
     * check, so a missing field is reported ahead of a missing signature.
     */
    private short calcVSize_AuthAssertion() {
        short signedDataSize = (short) (4 + calcVSize_SignedData());

        if (signature == null)
            throw rethrow(new AuthException("Signature가 설정되지 않았음"));

        short vSize = (short) (signedDataSize
                + 4 + signature.length);

        return vSize;
    }

    /**
     * Each of the seven nested elements costs a 2-byte tag, a 2-byte length and its value. For
     * example, a 9-byte AAID, 8-byte nonce, 32-byte challenge, no hash and 32-byte keyId give
     * 13+9+12+36+4+36+8 = 118.
     */
    private short calcVSize_SignedData() {
        short vSize;

        checkFieldExistence();

        // Mode 0x01 must come without a transaction hash and mode 0x02 must come with one; any
        // other mode value passes this check whatever trContentHash holds.
        if (authenticationMode == 0x01 && trContentHash != null)
            throw rethrow(new AuthException("authenticationMode와 trContentHash가 부합되지 않음"));
        else if (authenticationMode == 0x02 && trContentHash == null)
            throw rethrow(new AuthException("authenticationMode와 trContentHash가 부합되지 않음"));

        // A null hash still produces an element, counted here as a 4-byte header with an empty
        // value, which matches the null branch in encode_SignedData.
        int trContentHashSize = trContentHash == null ? 0 : trContentHash.length;
        vSize = (short) (4 + AAID.length                   // 11787:4(4+AAID.length)
                + 4 + 5                        // 11790:4(4+5)
                + 4 + authnrNonce.length       // 11791:4(4+authnrNonce.length)
                + 4 + finalChallenge.length    // 11786:4(4+finalChallenge.length)
                + 4 + trContentHashSize        // 11792:4(4+trContentHashSize)
                + 4 + keyId.length             // 11785:4(4+keyid.length)
                + 4 + 4);                      // 11789:4(4+UIRCounter case)

        return vSize;
    }

    /**
     * The checks run in a fixed order, and only the first missing or invalid field is reported.
     */
    private void checkFieldExistence() {
        if (AAID == null || AAID.length != 9) {
            throw rethrow(new AuthException("AAID가 없거나 길이가 9가 아님"));
        } else if (authenticatorVersion == null) {
            throw rethrow(new AuthException("AuthenticatorVersion 값이 없음"));
        } else if (authenticationMode == null) {
            throw rethrow(new AuthException("AuthenticationMode 값이 없음"));
        } else if (signatureAlgAndEncoding == null) {
            throw rethrow(new AuthException("SignatureAlgAndEncoding 값이 없음"));
        } else if (authnrNonce == null) {
            throw rethrow(new AuthException("AUTHENTICATOR_NONCE가 없음"));
        } else if(finalChallenge == null) {
            throw rethrow(new AuthException("FINAL_CHALLENGE가 없음"));
        } else if (keyId == null) {
            throw rethrow(new AuthException("KeyID가 없음"));
        } else if (signCounter == null) {
            throw rethrow(new AuthException("Signature Counter가 없음"));
        }
    }

    /**
     * Adds the outer 4-byte header to the value length. With the 118-byte signed value above and a
     * 64-byte signature, the value is 122+4+64 = 190 and this returns 194.
     */
    public short calcTLVSize() {
        short calcLength = calcVSize_AuthAssertion();
        return (short) (4 + calcLength);
    }

    /**
     * Writes the outer header using the validated value length, then copies in the signed-data
     * element, then writes the signature element. The fields must not change between the size call
     * and the encode_SignedData call, or the position check fails.
     */
    public byte[] encode() {
        // 15874
        short calcLength = calcVSize_AuthAssertion();
        int pos = 0;
        short tag_length = 4;
        byte[] tlv = new byte[tag_length + calcLength];

        // Assertion
        TLVHelper.setTag((short) 0x3e02, tlv, pos);
        pos += 2;
        TLVHelper.setLength(calcLength, tlv, pos);
        pos += 2;
        // encode_SignedData validates and sizes the fields again on its own, and its output length
        // equals the signed-data portion counted by calcVSize_AuthAssertion.
        byte[] signedDataValue = encode_SignedData();
        TLVHelper.setValue(signedDataValue, tlv, pos);
        pos += signedDataValue.length;

        // signature: 11782
        TLVHelper.setTag((short) 0x2e06, tlv, pos);
        pos += 2;
        byte[] signature = this.signature;
        TLVHelper.setLength((short) signature.length, tlv, pos);
        pos += 2;
        TLVHelper.setValue(signature, tlv, pos);
        pos += signature.length;

        // Catches any mismatch between the size formulas and the bytes actually written, so a new
        // element needs changes in both places.
        if (pos != tlv.length) {
            throw rethrow(new AuthException("AuthAssertion TLV 버퍼 크기와 모든 요소 인코딩 크기 합이 서로 다름"));
        }

        return tlv;
    }

    /**
     * Returns the signed-data element complete with its own 4-byte header; encode embeds this
     * exact byte sequence.
     */
    public byte[] encode_SignedData() {

        short calcLength = calcVSize_SignedData();
        int pos = 0;
        short tag_length = 4;
        byte[] tlv = new byte[tag_length + calcLength];

        // SignedData: 15876
        TLVHelper.setTag((short) 0x3e04, tlv, pos);
        pos += 2;
        TLVHelper.setLength(calcLength, tlv, pos);
        pos += 2;

        // AAID: 11787
        TLVHelper.setTag((short) 0x2e0b, tlv, pos);
        pos += 2;
        byte[] AAID = this.AAID;
        TLVHelper.setLength((short) AAID.length, tlv, pos);
        pos += 2;
        TLVHelper.setValue(AAID, tlv, pos);
        pos += AAID.length;

        // authenticatorVersion, authenticationMode, signatureAlgAndEncoding: 11790
        TLVHelper.setTag((short) 0x2e0e, tlv, pos);
        pos += 2;
        TLVHelper.setLength((short) 5, tlv, pos);
        pos += 2;
        TLVHelper.setShortValue(authenticatorVersion, tlv, pos);
        pos += 2;
        tlv[pos] = authenticationMode;
        pos += 1;
        TLVHelper.setShortValue(signatureAlgAndEncoding, tlv, pos);
        pos += 2;

        // authnrNonce: 11791  // bytearray
        TLVHelper.setTag((short) 0x2e0f, tlv, pos);
        pos += 2;
        byte[] authnrNonce = this.authnrNonce;
        TLVHelper.setLength((short) authnrNonce.length, tlv, pos);
        pos += 2;
        TLVHelper.setValue(authnrNonce, tlv, pos);
        pos += authnrNonce.length;

        // finalChallenge: 11786  // bytearray
        TLVHelper.setTag((short) 0x2e0a, tlv, pos);
        pos += 2;
        byte[] finalChallenge = this.finalChallenge;
        TLVHelper.setLength((short) finalChallenge.length, tlv, pos);
        pos += 2;
        TLVHelper.setValue(finalChallenge, tlv, pos);
        pos += finalChallenge.length;

        // trContentHash: 11792  // bytearray
        TLVHelper.setTag((short) 0x2e10, tlv, pos);
        pos += 2;
        byte[] trContentHash = this.trContentHash;
        // With no hash, only the tag and a zero length are written, giving an empty element rather
        // than leaving it out.
        if (trContentHash == null) {
            TLVHelper.setLength((short) 0, tlv, pos);
            pos += 2;
        } else {
            TLVHelper.setLength((short) trContentHash.length, tlv, pos);
            pos += 2;
            TLVHelper.setValue(trContentHash, tlv, pos);
            pos += trContentHash.length;
        }

        // keyID: 11785
        TLVHelper.setTag((short) 0x2e09, tlv, pos);
        pos += 2;
        byte[] keyId = this.keyId;
        TLVHelper.setLength((short) keyId.length, tlv, pos);
        pos += 2;
        TLVHelper.setValue(keyId, tlv, pos);
        pos += keyId.length;

        // signCounter: 11789
        TLVHelper.setTag((short) 0x2e0d, tlv, pos);
        pos += 2;
        TLVHelper.setLength((short) 4, tlv, pos);
        pos += 2;
        // The counter always takes a 4-byte value, matching the fixed 4+4 in the size sum.
        TLVHelper.setIntValue(signCounter, tlv, pos);
        pos += 4;

        if (pos != tlv.length) {
            throw rethrow(new AuthException("SignedData TLV 버퍼 크기와 모든 요소 인코딩 크기 합이 서로 다름"));
        }

        return tlv;
    }

    /**
     * Compares each field through FIDODebug.equal and stops at the first difference. signedData is
     * not compared, and a null argument yields false.
     */
    public boolean equal(AuthAssertion other) {

        if(other == null)
            return false;

        if(FIDODebug.equal(AAID, other.getAAID()) == false) 			{return false;}
        else if(FIDODebug.equal(authenticationMode, Byte.valueOf(other.getAuthenticationMode())) == false)	{return false;}
        else if(FIDODebug.equal(authenticatorVersion, other.getAuthenticatorVersion())== false) 	{return false;}
        else if(FIDODebug.equal(authnrNonce, other.getAuthnrNonce()) == false) 			{return false;}
        else if(FIDODebug.equal(finalChallenge, other.getFinalChallenge()) == false) 			{return false;}
        else if(FIDODebug.equal(keyId, other.getKeyId()) == false) 				{return false;}
        else if(FIDODebug.equal(signature, other.getSignature())== false) 			{return false;}
        else if(FIDODebug.equal(signatureAlgAndEncoding, other.getSignatureAlgAndEncoding()) == false) 		{return false;}
        else if(FIDODebug.equal(signCounter, other.getSignCounter()) == false) 			{return false;}
        else if(FIDODebug.equal(trContentHash, other.getTrContentHash()) == false) 			{return false;}

        return true;
    }

    public byte[] getAAID() {
        return AAID;
    }

    /**
     * Returns a primitive, so the stored Byte is unboxed; calling this while authenticationMode is
     * null throws NullPointerException, and equal calls it on the other object.
     */
    public byte getAuthenticationMode() {
        return authenticationMode;
    }

    public Short getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public byte[] getAuthnrNonce() {
        return authnrNonce;
    }

    public byte[] getFinalChallenge() {
        return finalChallenge;
    }

    public byte[] getKeyId() {
        return keyId;
    }

    public Integer getSignCounter() {
        return signCounter;
    }

    public byte[] getSignature() {
        return signature;
    }

    public Short getSignatureAlgAndEncoding() {
        return signatureAlgAndEncoding;
    }

    public byte[] getSignedData() {
        return signedData;
    }

    public byte[] getTrContentHash() {
        return trContentHash;
    }

    public void setAAID(byte[] AAID) {
        this.AAID = AAID;
    }

    public void setAuthenticationMode(Byte authenticationMode) {
        this.authenticationMode = authenticationMode;
    }

    public void setAuthenticatorVersion(Short authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setAuthnrNonce(byte[] authnrNonce) {
        this.authnrNonce = authnrNonce;
    }

    public void setFinalChallenge(byte[] finalChallenge) {
        this.finalChallenge = finalChallenge;
    }

    public void setKeyId(byte[] keyId) {
        this.keyId = keyId;
    }

    public void setSignCounter(Integer signCounter) {
        this.signCounter = signCounter;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
        this.signatureAlgAndEncoding = signatureAlgAndEncoding;
    }

    public void setSignedData(byte[] signedData) {
        this.signedData = signedData;
    }

    public void setTrContentHash(byte[] trContentHash) {
        this.trContentHash = trContentHash;
    }

    @Override
    public String toString() {
        // Arrays are rendered element by element through Arrays.toString, and null fields print as
        // "null".
        return "AuthAssertion [AAID=" + Arrays.toString(AAID)
                + ", authenticatorVersion=" + authenticatorVersion
                + ", authenticationMode=" + authenticationMode
                + ", signatureAlgAndEncoding=" + signatureAlgAndEncoding
                + ", authnrNonce=" + Arrays.toString(authnrNonce)
                + ", finalChallenge=" + Arrays.toString(finalChallenge)
                + ", trContentHash=" + Arrays.toString(trContentHash)
                + ", keyId=" + Arrays.toString(keyId) + ", signCounter="
                + signCounter + ", signature=" + Arrays.toString(signature)
                + ", signedData=" + Arrays.toString(signedData) + "]";
    }

    // AuthException을 throws 선언 없이 호출자에게 그대로 던짐
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At call sites written as "throw rethrow(...)", T is inferred as an unchecked type, so no
        // throws clause is needed. The cast is erased, the original exception object propagates
        // unchanged, and nothing is ever returned.
        throw (T) thrown;
    }

}
