package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

/**
 * One row of the Auth DB authenticator table. wrapKey and attestPrivKey hold the stored form
 * (encrypted when the hardware key store is used) until a caller replaces them with the decrypted
 * values in memory.
 */
public class Authenticator {
	public byte[] AAID;
	public byte authenticatorIndex;
	public short authenticatorVersion;
	public short authenticatorType;
	public byte maxKeyHandles;
	public int userVerification;
	public short keyProtection;
	public short matcherProtection;
	public short TCDisplay;
	public String contentType;
	public short authenticationAlg;
	public short publicKeyAlgAndEncoding;
	public boolean attestationFull;
	public boolean attestationSurrogate;
	public int regCounter;
	public byte[] wrapKey;
	public byte[] attestPrivKey;

	public byte[] getAAID() { return AAID; }
	public byte getAuthenticatorIndex() { return authenticatorIndex; }
	public short getAuthenticatorVersion() { return authenticatorVersion; }
	public short getAuthenticatorType() { return authenticatorType; }
	public byte getMaxKeyHandles() { return maxKeyHandles; }
	public int getUserVerification() { return userVerification; }
	public short getKeyProtection() { return keyProtection; }
	public short getMatcherProtection() { return matcherProtection; }
	public short getTCDisplay() { return TCDisplay; }
	public String getContentType() { return contentType; }
	public short getAuthenticationAlg() { return authenticationAlg; }
	public short getPublicKeyAlgandEncoding() { return publicKeyAlgAndEncoding; }
	public boolean isAttestationFull() { return attestationFull; }
	public boolean isAttestationSurrogate() { return attestationSurrogate; }
	public int getRegCounter() { return regCounter; }
	public byte[] getWrapKey() { return wrapKey; }
	public void setWrapKey(byte[] wrapKey) { this.wrapKey = wrapKey; }
	public byte[] getAttestPrivKey() { return attestPrivKey; }
	public void setAttestPrivKey(byte[] attestPrivKey) { this.attestPrivKey = attestPrivKey; }
}
