/*
 * Packs a key handle's parts into one byte record and encrypts it with a wrap key. It can also
 * decrypt such a record and parse it back into an object. generateKeyHandle writes, in order: a
 * type byte, the length-prefixed access token, the private key blob, an optional bio key, the user
 * name and the key id. It then passes the bytes to CryptoHelper. The two restore methods decrypt
 * and walk the same layout with a running offset; they parse identically and differ only in how
 * decryption is called. One-byte lengths are read as unsigned, and two-byte lengths as
 * little-endian shorts through TLVHelper.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility;

import android.util.Log;

import java.util.Arrays;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class RawKeyHandle {
	/**
	 * Written after a one-byte length, so it must be at most 255 bytes to be read back correctly.
	 */
	public byte[] kHAccessToken;
	/**
	 * Encrypted private key; its length goes in a two-byte little-endian field right after the
	 * access token.
	 */
	public byte[] uPriKeyEnc;
	/**
	 * Optional; when non-null and non-empty, generateKeyHandle writes type 2 and a two-byte-length
	 * bio key block after the private key.
	 */
	public byte[] bioKey;
	public byte[] userName;
	public byte[] keyId;

	public static final String TAG = "RawKeyHandle";

	/**
	 * Decrypts with an IV obtained from getOldIV on the same handle, instead of the two-argument
	 * decrypt that restoreRawKeyHandle uses; everything after decryption matches
	 * restoreRawKeyHandle step for step.
	 */
	public static RawKeyHandle restoreOldRawKeyHandle(byte[] keyHandle,
                                                      byte[] wrapKey) throws AuthException {
		byte[] rawBytes = null;

		try {
			rawBytes = CryptoHelper.decryptwithWrapKey(keyHandle,
					CryptoHelper.getOldIV(keyHandle), wrapKey);
		} catch (AuthException e) {
			e.printStackTrace();
			if (FIDODebug.Debug) {
				Log.e(TAG, "RawKeyHandle을 복원하는데 실패함");
			}
			// Rethrows after logging so the caller still sees the decryption failure and gets no
			// half-built object.
			throw e;
		}

		new StringBuilder(" restoreRawKeyHandle - rawBytes.length : ").append(
				rawBytes.length);

		// Parsing RawKeyHandle
		byte[] bioKey = null;

		// type
		int startIndex = 0;
		// Only type 2 has a bio key block after the private key; any other type value skips
		// straight to the user name.
		byte type = rawBytes[startIndex];
		startIndex += 1;

		// kHAccessTokenLen
		int len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;

		// kHAccessToken
		byte[] kHAT = ByteHelper.copyByteArray(rawBytes, startIndex, len);
		// Offset trace for a 32-byte token, a 48-byte private key, no bio key, a 5-byte name and a
		// 16-byte key id: 34 here, 36 after the short length, 84 after the key, name length at 84,
		// key id length at 90, key id from 91 to 106.
		startIndex += len;

		// lenT
		int lenT = 0;
		try {
			lenT = TLVHelper.getShortValue(rawBytes, startIndex);
		} catch (AuthException e) {
			e.printStackTrace();
			if (FIDODebug.Debug) {
				Log.e(TAG, "개인키 크기를 조회하는데 실패함");
			}
			throw e;
		}
		// The private-key length takes two bytes, read little-endian as a signed short.
		startIndex += 2;

		// PriEnc
		byte[] priEnc = ByteHelper.copyByteArray(rawBytes, startIndex, lenT);
		startIndex += lenT;

		// biokey type
		if (type == 2) {

			// lenBiokey
			int lenBiokey = TLVHelper.getShortValue(rawBytes, startIndex);
			startIndex += 2;

			// Biokey
			bioKey = ByteHelper.copyByteArray(rawBytes, startIndex, lenBiokey);
			startIndex += lenBiokey;
		}

		// UserNameLen
		len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;
		// UserName
		byte[] userName = ByteHelper.copyByteArray(rawBytes, startIndex, len);
		startIndex += len;

		// KeyIdLen
		len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;
		// keyID
		byte[] keyid = ByteHelper.copyByteArray(rawBytes, startIndex, len);

		// Set RawKeyHandle
		RawKeyHandle rawKeyHandle = new RawKeyHandle();
		// The bio key is set only for type 2, so a parsed type-1 record leaves bioKey null and is
		// written back as type 1 by generateKeyHandle.
		rawKeyHandle.setKHAccessToken(kHAT);
		rawKeyHandle.setEncPrivKey(priEnc);
		if (bioKey != null) {
			rawKeyHandle.setBioKey(bioKey);
		}
		rawKeyHandle.setUserName(userName);
		rawKeyHandle.setKeyId(keyid);

		return rawKeyHandle;
	}

	/**
	 * Uses the same layout as restoreOldRawKeyHandle with only the decrypt call differing; a
	 * two-byte length that runs past the decrypted bytes ends in an AuthException from TLVHelper.
	 */
	public static RawKeyHandle restoreRawKeyHandle(byte[] keyHandle,
                                                   byte[] wrapKey) throws AuthException {
		byte[] rawBytes = null;

		try {
			rawBytes = CryptoHelper.decryptwithWrapKey(keyHandle, wrapKey);
		} catch (AuthException e) {
			e.printStackTrace();
			if (FIDODebug.Debug) {
				Log.e(TAG, "RawKeyHandle을 복원하는데 실패함");
			}
			throw e;
		}

		new StringBuilder(" restoreRawKeyHandle - rawBytes.length : ").append(
				rawBytes.length);

		// Parsing RawKeyHandle
		byte[] bioKey = null;

		// type
		int startIndex = 0;
		byte type = rawBytes[startIndex];
		startIndex += 1;

		// kHAccessTokenLen
		int len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;

		// kHAccessToken
		byte[] kHAT = ByteHelper.copyByteArray(rawBytes, startIndex, len);
		startIndex += len;

		// lenT
		int lenT = 0;
		try {
			lenT = TLVHelper.getShortValue(rawBytes, startIndex);
		} catch (AuthException e) {
			e.printStackTrace();
			if (FIDODebug.Debug) {
				Log.e(TAG, "개인키 크기를 조회하는데 실패함");
			}
			throw e;
		}
		startIndex += 2;

		// PriEnc
		byte[] priEnc = ByteHelper.copyByteArray(rawBytes, startIndex, lenT);
		startIndex += lenT;

		// biokey type
		if (type == 2) {

			// lenBiokey
			int lenBiokey = TLVHelper.getShortValue(rawBytes, startIndex);
			startIndex += 2;

			// Biokey
			bioKey = ByteHelper.copyByteArray(rawBytes, startIndex, lenBiokey);
			startIndex += lenBiokey;
		}

		// UserNameLen
		len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;
		// UserName
		byte[] userName = ByteHelper.copyByteArray(rawBytes, startIndex, len);
		startIndex += len;

		// KeyIdLen
		len = rawBytes[startIndex] & 0xFF;
		startIndex += 1;
		// keyID
		byte[] keyid = ByteHelper.copyByteArray(rawBytes, startIndex, len);

		// Set RawKeyHandle
		RawKeyHandle rawKeyHandle = new RawKeyHandle();
		rawKeyHandle.setKHAccessToken(kHAT);
		rawKeyHandle.setEncPrivKey(priEnc);
		if (bioKey != null) {
			rawKeyHandle.setBioKey(bioKey);
		}
		rawKeyHandle.setUserName(userName);
		rawKeyHandle.setKeyId(keyid);

		return rawKeyHandle;
	}

	public byte[] generateKeyHandle(byte[] wrapKey) throws AuthException {
		byte[] type = new byte[] { 0x01 };
		// Only the low 8 bits of each one-byte length are kept, and the parser masks them as
		// unsigned, so lengths from 0 to 255 round-trip.
		byte len_kHATL = (byte) this.kHAccessToken.length;
		short len_T = (short) this.uPriKeyEnc.length;
		short len_BioK = 0;
		if (this.bioKey != null) {
			len_BioK = (short) this.bioKey.length;
			type = new byte[]{0x02};
		}
		byte len_UN = (byte) this.userName.length;
		byte len_KID = (byte) this.keyId.length;

		byte[] generatedKeyHandle = null;
		byte[] temp = new byte[] { len_kHATL };
		byte[] len_kHATL_Bytes = temp;
		byte[] len_T_Bytes = TLVHelper.convertBytes(len_T);
		byte[] len_BioKey = null;
		// A bio key block is written only when the bio key is non-empty; otherwise both the length
		// and the data are left out.
		if (len_BioK != 0) {
			len_BioKey = TLVHelper.convertBytes(len_BioK);
		}

		temp = new byte[] { len_UN };
		byte[] len_UN_Bytes = temp;
		temp = new byte[] { len_KID };
		byte[] len_KID_Bytes = temp;

		byte[] decryptedKeyHandle = null;
		// The field order here must match the order the restore methods parse in, with the bio key
		// block between the private key and the user name length.
		if (len_BioKey == null) {
			decryptedKeyHandle = ByteHelper.mergeMultipleByteArray(type,
					len_kHATL_Bytes, this.kHAccessToken, len_T_Bytes,
					this.uPriKeyEnc, len_UN_Bytes, this.userName,
					len_KID_Bytes, this.keyId);
		} else {
			decryptedKeyHandle = ByteHelper.mergeMultipleByteArray(type,
					len_kHATL_Bytes, this.kHAccessToken, len_T_Bytes,
					this.uPriKeyEnc, len_BioKey, this.bioKey, len_UN_Bytes,
					this.userName, len_KID_Bytes, this.keyId);
		}

		try {
			// The plain record is encrypted as a whole, and the restore methods must use the
			// matching decrypt call for the result to parse.
			generatedKeyHandle = CryptoHelper.encryptwithWrapKey(wrapKey,
					decryptedKeyHandle);
		} catch (AuthException e) {
			e.printStackTrace();
			if (FIDODebug.Debug) {
				Log.e(TAG, "RawKeyhandle을 암호화하는데 실패함");
			}
			throw e;
		}
		return generatedKeyHandle;
	}

	public byte[] getBioKey() {
		return bioKey;
	}

	public byte[] getEncPrivKey() {
		return uPriKeyEnc;
	}

	public byte[] getKHAccessToken() {
		return kHAccessToken;
	}

	public byte[] getKeyId() {
		return keyId;
	}

	public byte[] getUserName() {
		return userName;
	}

	public void setBioKey(byte[] bioKey) {
		this.bioKey = bioKey;
	}

	public void setEncPrivKey(byte[] priKey) {
		this.uPriKeyEnc = priKey;
	}

	public void setKHAccessToken(byte[] kHAccessToken) {
		this.kHAccessToken = kHAccessToken;
	}

	public void setKeyId(byte[] keyId) {
		this.keyId = keyId;
	}

	public void setUserName(byte[] userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "RawKeyHandle [kHAccessToken=" + Arrays.toString(kHAccessToken)
				+ ", uPrivKey=" + Arrays.toString(uPriKeyEnc) + ", userName="
				+ Arrays.toString(userName) + ", keyId="
				+ Arrays.toString(keyId) + "]";
	}
}
