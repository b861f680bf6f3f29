package kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion;

import java.util.Arrays;
import java.util.Objects;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.TLVHelper;

/**
 * UAF registration assertion in TLV form, the layout RegAssertionDecoder reads:
 * 0x3e01 { KRD 0x3e03 { AAID 0x2e0b, Assertion_Info 0x2e0e (version 2, mode 1, sig alg 2,
 * pub key alg 2), Final_Challenge 0x2e0a, KeyId 0x2e09, Counters 0x2e0d (sign 4, reg 4),
 * Pub_Key 0x2e0c }, then Basic_Full 0x3e07 { Signature 0x2e06, Attestation_Cert 0x2e05 ... }
 * or Basic_Surrogate 0x3e08 { Signature 0x2e06 } }.
 * The signature is made over the whole KRD TLV (encode_KRD), header included.
 */
public class RegAssertion {
	public byte[] AAID;
	public Short authenticatorVersion;
	public Byte authenticationMode;
	public Short signatureAlgAndEncoding;
	public Short publicKeyAlgAndEncoding;
	public byte[] finalChallenge;
	public byte[] keyId;
	public Integer signCounter;
	public Integer regCounter;
	public byte[] publicKey;
	public byte[] signature;
	public byte[][] certificates;
	public byte[] KRD;
	public boolean attestationBasicFull;

	private short calcVSize_KRD() {
		if (AAID == null || AAID.length != 9 || authenticatorVersion == null || authenticationMode == null
				|| signatureAlgAndEncoding == null || publicKeyAlgAndEncoding == null || finalChallenge == null
				|| keyId == null || signCounter == null || regCounter == null || publicKey == null) {
			throw new AuthException("KRD 필드가 설정되지 않았음");
		}
		return (short) (4 + AAID.length + 4 + 7 + 4 + finalChallenge.length + 4 + keyId.length
				+ 4 + 8 + 4 + publicKey.length);
	}

	private short calcVSize_Attestation() {
		if (signature == null) {
			throw new AuthException("Signature가 설정되지 않았음");
		}
		int size = 4 + signature.length;
		if (attestationBasicFull) {
			if (certificates == null || certificates.length == 0) {
				throw new AuthException("Attestation 인증서가 없음");
			}
			for (byte[] cert : certificates) {
				size += 4 + cert.length;
			}
		}
		return (short) size;
	}

	/** Equals the length of the array encode() returns. */
	public short calcTLVSize() {
		return (short) (4 + 4 + calcVSize_KRD() + 4 + calcVSize_Attestation());
	}

	public byte[] encode() {
		byte[] krd = encode_KRD();
		short attSize = calcVSize_Attestation();
		byte[] tlv = new byte[4 + krd.length + 4 + attSize];
		int pos = 0;

		// Reg Assertion: 15873
		TLVHelper.setTag((short) 0x3e01, tlv, pos);
		TLVHelper.setLength((short) (tlv.length - 4), tlv, pos + 2);
		pos += 4;
		TLVHelper.setValue(krd, tlv, pos);
		pos += krd.length;

		// Attestation Basic Full 15879 / Surrogate 15880
		TLVHelper.setTag((short) getAttestationType(), tlv, pos);
		TLVHelper.setLength(attSize, tlv, pos + 2);
		pos += 4;
		pos = put((short) 0x2e06, signature, tlv, pos);
		if (attestationBasicFull) {
			for (byte[] cert : certificates) {
				pos = put((short) 0x2e05, cert, tlv, pos);
			}
		}

		if (pos != tlv.length) {
			throw new AuthException("RegAssertion TLV 버퍼 크기와 모든 요소 인코딩 크기 합이 서로 다름");
		}
		return tlv;
	}

	/** The KRD TLV (tag 0x3e03 with its length), i.e. the bytes the attestation signature covers. */
	public byte[] encode_KRD() {
		short vSize = calcVSize_KRD();
		byte[] tlv = new byte[4 + vSize];
		int pos = 0;

		TLVHelper.setTag((short) 0x3e03, tlv, pos);
		TLVHelper.setLength(vSize, tlv, pos + 2);
		pos += 4;
		pos = put((short) 0x2e0b, AAID, tlv, pos);

		// Assertion_Info: 11790
		TLVHelper.setTag((short) 0x2e0e, tlv, pos);
		TLVHelper.setLength((short) 7, tlv, pos + 2);
		pos += 4;
		TLVHelper.setShortValue(authenticatorVersion, tlv, pos);
		tlv[pos + 2] = authenticationMode;
		TLVHelper.setShortValue(signatureAlgAndEncoding, tlv, pos + 3);
		TLVHelper.setShortValue(publicKeyAlgAndEncoding, tlv, pos + 5);
		pos += 7;

		pos = put((short) 0x2e0a, finalChallenge, tlv, pos);
		pos = put((short) 0x2e09, keyId, tlv, pos);

		// Counters: 11789, sign counter then registration counter
		TLVHelper.setTag((short) 0x2e0d, tlv, pos);
		TLVHelper.setLength((short) 8, tlv, pos + 2);
		TLVHelper.setIntValue(signCounter, tlv, pos + 4);
		TLVHelper.setIntValue(regCounter, tlv, pos + 8);
		pos += 12;

		pos = put((short) 0x2e0c, publicKey, tlv, pos);

		if (pos != tlv.length) {
			throw new AuthException("KRD TLV 버퍼 크기와 모든 요소 인코딩 크기 합이 서로 다름");
		}
		return tlv;
	}

	private static int put(short tag, byte[] value, byte[] tlv, int pos) {
		TLVHelper.setTag(tag, tlv, pos);
		TLVHelper.setLength((short) value.length, tlv, pos + 2);
		TLVHelper.setValue(value, tlv, pos + 4);
		return pos + 4 + value.length;
	}

	/** Compares every field except KRD. */
	public boolean equal(RegAssertion other) {
		if (other == null) {
			return false;
		}
		return Arrays.equals(AAID, other.AAID)
				&& Objects.equals(authenticatorVersion, other.authenticatorVersion)
				&& Objects.equals(authenticationMode, other.authenticationMode)
				&& Objects.equals(signatureAlgAndEncoding, other.signatureAlgAndEncoding)
				&& Objects.equals(publicKeyAlgAndEncoding, other.publicKeyAlgAndEncoding)
				&& Arrays.equals(finalChallenge, other.finalChallenge)
				&& Arrays.equals(keyId, other.keyId)
				&& Objects.equals(signCounter, other.signCounter)
				&& Objects.equals(regCounter, other.regCounter)
				&& Arrays.equals(publicKey, other.publicKey)
				&& Arrays.equals(signature, other.signature)
				&& Arrays.deepEquals(certificates, other.certificates)
				&& attestationBasicFull == other.attestationBasicFull;
	}

	/** 0x3E07 (15879) Basic Full or 0x3E08 (15880) Basic Surrogate. */
	public short getAttestationType() {
		return attestationBasicFull ? (short) 0x3e07 : (short) 0x3e08;
	}

	public boolean isAttestationBasicFull() {
		return attestationBasicFull;
	}

	public void setAttestationBasicFull(boolean attestationBasicFull) {
		this.attestationBasicFull = attestationBasicFull;
	}

	public byte[] getAAID() {
		return AAID;
	}

	public void setAAID(byte[] AAID) {
		this.AAID = AAID;
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	public void setAuthenticatorVersion(Short authenticatorVersion) {
		this.authenticatorVersion = authenticatorVersion;
	}

	public byte getAuthenticationMode() {
		return authenticationMode;
	}

	public void setAuthenticationMode(Byte authenticationMode) {
		this.authenticationMode = authenticationMode;
	}

	public Short getSignatureAlgAndEncoding() {
		return signatureAlgAndEncoding;
	}

	public void setSignatureAlgAndEncoding(Short signatureAlgAndEncoding) {
		this.signatureAlgAndEncoding = signatureAlgAndEncoding;
	}

	public Short getPublicKeyAlgAndEncoding() {
		return publicKeyAlgAndEncoding;
	}

	public void setPublicKeyAlgAndEncoding(Short publicKeyAlgAndEncoding) {
		this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
	}

	public byte[] getFinalChallenge() {
		return finalChallenge;
	}

	public void setFinalChallenge(byte[] finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public Integer getSignCounter() {
		return signCounter;
	}

	public void setSignCounter(Integer signCounter) {
		this.signCounter = signCounter;
	}

	public Integer getRegCounter() {
		return regCounter;
	}

	public void setRegCounter(Integer regCounter) {
		this.regCounter = regCounter;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public byte[][] getCertificates() {
		return certificates;
	}

	public void setCertificates(byte[][] certificates) {
		this.certificates = certificates;
	}

	public byte[] getKRD() {
		return KRD;
	}

	public void setKRD(byte[] KRD) {
		this.KRD = KRD;
	}
}
