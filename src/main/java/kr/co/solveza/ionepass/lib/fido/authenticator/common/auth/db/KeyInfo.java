package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;

/**
 * One registered key of an authenticator: its KeyID (unique per AAID), the KHAccessToken it was
 * registered with and its sign counter.
 */
public class KeyInfo {
	private byte[] AAID;
	private byte[] keyId;
	private byte[] kHAccessToken;
	private int signCounter;

	public byte[] getAAID() { return AAID; }
	public void setAAID(byte[] AAID) { this.AAID = AAID; }
	public byte[] getKeyId() { return keyId; }
	public void setKeyId(byte[] keyId) { this.keyId = keyId; }
	public byte[] getkHAccessToken() { return kHAccessToken; }
	public void setkHAccessToken(byte[] kHAccessToken) { this.kHAccessToken = kHAccessToken; }
	public int getSignCounter() { return signCounter; }
	public void setSignCounter(int signCounter) { this.signCounter = signCounter; }

	@Override
	public String toString() {
		return "KeyInfo [AAID=" + (AAID == null ? null : new String(AAID)) + ", keyId=" + ByteHelper.byteArrayToHexString(keyId)
				+ ", signCounter=" + signCounter + "]";
	}
}
