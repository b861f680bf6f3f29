/*
 * Turns an Auth_Sign request message into an encoded response. handleSign decodes the command and
 * loads the authenticator and auth config through AuthDBHelper. It checks the user verification
 * token with TokenValidator, then unwraps each key handle with the authenticator's wrap key and
 * keeps those whose access token, and bio key if one is given, match. One match yields a signed
 * AuthAssertion and a bumped sign counter, while two or more yield the user name/key handle list.
 * Failures end early with a status-only response from buildStatusResponse, and the static
 * lastSignedData is shared by all instances and calls.
 */
package app.auth.sign;

import android.content.Context;
import android.util.Log;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.assertion.AuthAssertion;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmd;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.SignCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.UserNameKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthConfig;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.AuthDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.Authenticator;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db.KeyInfo;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

/**
 * Auth_Sign 명령어를 처리하는 클래스
 */
public class SignHandler {
	/**
	 * Set during signing to the SHA-256 of the transaction content when there is one, and
	 * otherwise to the encoded signed data if it is still null; it is never cleared here, so it
	 * keeps its value across calls.
	 */
	public static byte[] lastSignedData;
	
	/**
	 * Holds the matched raw key handles and the user name/key handle entries built from the same
	 * indexes, so both arrays have equal length and order.
	 */
	public class KeyHandleSet {
		public RawKeyHandle[] rawKeyHandles;
		public UserNameKeyHandle[] userNameKeyHandles;
		
		@Override
		public String toString() {
			return "UnameKeyHandles [rawKeyHandles="
					+ Arrays.toString(rawKeyHandles) + ", userNameKeyHandles="
					+ Arrays.toString(userNameKeyHandles) + "]";
		}
	}
	
	/**
	 * Encodes a response carrying only a status code; handleSign uses 1 for general failures and 2
	 * for a failed token check or no matching key handle. Returns null if encode throws.
	 */
	public static byte[] buildStatusResponse(short status) {
		SignCmdResp struct = new SignCmdResp();
		struct.setStatusCode(status);
		byte[] message = null;

		try {
			message = struct.encode();
		} catch (AuthException e) {
		}

		return message;
	}
	
	/**
	 * Auth_Sign 요청을 처리한다.
	 * @param context Context 객체
	 * @param message Auth_Sign 요청 메시지
	 * @param useBioAuthSkip true이면 Raw Key Handle이 하나일 때 서명을 생성하지 않는다
	 * @param bioKey 생체정보
	 * @return Auth_Sign 응답 메시지
	 */
	public byte[] handleSign(Context context, byte[] message, boolean useBioAuthSkip, byte[] bioKey) {
		if(FIDODebug.Debug)
			new StringBuilder().append("Auth_Sign 요청 메시지: ").append(ByteHelper.byteArrayToHexString(message));
		
		// 명령어 디코딩
		SignCmd cmd = null;
		try {
			// A malformed request yields status 1 before any database access.
			cmd = SignCmd.decode(message);
		} catch (AuthException e) {

			byte[] resp = buildStatusResponse((short) 1);
			
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(명령어 디코딩에 실패함): " + ByteHelper.byteArrayToHexString(resp));
			
			return resp;
		}

		SignCmdResp resp = new SignCmdResp();
		
		/*
		 * authenticator가 존재하는지 확인
		 */
		AuthDBHelper dbhelper = AuthDBHelper.getInstance(context);
		// The index byte selects the stored authenticator; an unknown index yields status 1.
		Authenticator authenticator = dbhelper.getAuthenticator(cmd.getAuthenticatorIndex().byteValue());
		if(authenticator == null) {
			byte[] msg = buildStatusResponse((short) 1);
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지 " + cmd.getAuthenticatorIndex() + " 인증장치가 존재하지 않음): " + ByteHelper.byteArrayToHexString(msg));
			return msg;
		}
		
		// 키스토어를 사용할 수 있는 경우 키스토어로 암호화된 Wrap Key와 Attestation Key를 복호화 한다.
		if(AndroidKeyStore.isHWSupported()) {
			try {
				KeyPair kp = AndroidKeyStore.getHWAuthKeyPair(new String(authenticator.getAAID()));
				byte[] decWrapKey = AndroidKeyStore.decryptEncryptedKeyData(kp, authenticator.getWrapKey());
				byte[] decAttPrivKey = CryptoHelper.decryptwithWrapKey(decWrapKey, authenticator.getAttestPrivKey());
				authenticator.setWrapKey(decWrapKey);
				authenticator.setAttestPrivKey(decAttPrivKey);
			} catch(AuthException e) {
				byte[] msg = buildStatusResponse((short) 1);
				if(FIDODebug.Debug)
					Log.e("e", "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " + ByteHelper.byteArrayToHexString(msg));
				return msg;
			}
		}
		
		// Auth Config를 DB에서 구함
		AuthConfig authConfig = dbhelper.getAuthConfig();
		if(authConfig == null) {
			byte[] respMsg = buildStatusResponse((short) 1);
			
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(authConfig를 조회하지 못 함): " + ByteHelper.byteArrayToHexString(respMsg));
			
			return respMsg;
		}

		// UserVerificationToken 검사
		if(TokenValidator.isTokenValid(authConfig, cmd.getUserVerifyToken()) == false) {
			byte[] respMsg = buildStatusResponse((short) 2);
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(UserVerificationToken 검증에 실패함): " + ByteHelper.byteArrayToHexString(respMsg));
			return respMsg;
		}
		
		/*
		 * KeyHandles 복원 및 유효한 KeyHandle 존재 확인
		 */
		byte[][] byteKeyHandles = cmd.getKeyHandles();
		byte[] wrapKey = authenticator.getWrapKey();
		byte[] khAccessToken = cmd.getKHAccessToken();
		
		// RawKeyHandle의 개수를 구한다.
		int numRawKeyHandles = byteKeyHandles.length;
		
		ArrayList<RawKeyHandle> tempList = new ArrayList<RawKeyHandle>();
		ArrayList<UserNameKeyHandle> tempList2 = new ArrayList<UserNameKeyHandle>();
		
		RawKeyHandle[] rawKeyHandles;
		UserNameKeyHandle[] userNameKeyHandles;
		int count = 0;
		
		KeyHandleSet kHandleSet = null;
		boolean restored = true;
		// Handles that restore but don't match are skipped; a single restore exception stops the
		// loop and the whole request fails with status 1. A null bioKey skips the biometric
		// comparison. Example: three handles with two matching give count 2.
		for(int i=0; i<numRawKeyHandles; i++) {
			// RawKeyHandle을 복원한다.
			RawKeyHandle rawKeyHandle = null;
			try {
				rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(wrapKey, byteKeyHandles[i]);
				
				// KHAccessToken이 일치하는지 검사한다.
				byte[] savedKHAccessToken = rawKeyHandle.getKHAccessToken();
				
				// KHAccessToken이 일치하고, 검사에 사용할 생체 정보가 있으면 생체 정보까지 검사한다.
				if(Arrays.equals(savedKHAccessToken, khAccessToken) && (bioKey == null || Arrays.equals(rawKeyHandle.getBioKey(), bioKey))) {
					tempList.add(rawKeyHandle);
					tempList2.add(new UserNameKeyHandle(rawKeyHandle.getUserName(), byteKeyHandles[i]));
					count++;
				}
			} catch (AuthException e) {
				restored = false;
				break;
			}
		}
		
		// kHandleSet stays null only when restoration threw, which the check below turns into
		// status 1.
		if(restored) {
			kHandleSet = new KeyHandleSet();

			// 복원된 KeyHandle이 저장된 배열의 크기를 조절한다.
			rawKeyHandles = new RawKeyHandle[count];
			tempList.toArray(rawKeyHandles);
			userNameKeyHandles = new UserNameKeyHandle[count];
			tempList2.toArray(userNameKeyHandles);
			
			kHandleSet.rawKeyHandles = rawKeyHandles;
			kHandleSet.userNameKeyHandles = userNameKeyHandles;
		}
		
		// Raw Key Handle을 복원하지 못한 경우 FAIL 메시지 생성 후 반환
		if(kHandleSet == null) {
			byte[] respMsg = buildStatusResponse((short) 1);
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(Raw Key Handle 복원에 실패함): " + ByteHelper.byteArrayToHexString(respMsg));
			return respMsg;
		}

		RawKeyHandle[] RawKeyHandles = kHandleSet.rawKeyHandles;

		int validRawKeyHandleNum = RawKeyHandles.length;
		
		// 조건에 맞는 Raw Key Handle이 없는 경우 (validRawKeyHandleNum == 0)
		if(validRawKeyHandleNum == 0) {
			byte[] respMsg = buildStatusResponse((short) 2);
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(조건에 맞는 Raw Key Handle이 없음): " + ByteHelper.byteArrayToHexString(respMsg));
			return respMsg;
		}

		// 하나의 Raw Key Handle만 있는 경우
		else if(validRawKeyHandleNum == 1) {
			// With useBioAuthSkip a lone match returns this fixed two-byte message directly,
			// without signing, updating the counter or encoding a SignCmdResp.
			if(useBioAuthSkip) {
				// 서명생성 없는 경우 반환
				return new byte[]{(byte) 0x10, 0x04};
			}

			byte[] encPrivKey = RawKeyHandles[0].getEncPrivKey();
			
			RawKeyHandle handle = RawKeyHandles[0];
			
			// Sign Assertion 생성
			resp = new SignCmdResp();
			
			KeyInfo keyInfo = dbhelper.getKeyInfo(authenticator.getAAID(), handle.getKeyId());
			
			// Every break out of this labeled block leaves status 1 on resp and falls through to
			// encoding it.
			buildAssertion:
			if(keyInfo == null) {
				if(FIDODebug.Debug)
					Log.e("e", "KeyInfo가 조회되지 않음");
				resp.setStatusCode((short) 1);
			}
			
			else {
				AuthAssertion assertion = new AuthAssertion();
				assertion.setAAID(authenticator.getAAID());
				assertion.setAuthenticatorVersion(authenticator.getAuthenticatorVersion());
				
				// Transaction Content가 없를 경우 User Explicitly Verified 모드
				if(cmd.getTransactionContent() == null) {
					assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
					assertion.setTrContentHash(null);
				}
				
				// Transaction Content가 있을 경우 User Explicitly Confirm Transaction 모드
				else {
					assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Confirm_Tranaction_Content);

					// Transaction Content를 해시한다.
					byte[] trContentHash;
					try {
						trContentHash = CryptoHelper.hashWithSHA256(cmd.getTransactionContent());
						lastSignedData = trContentHash;
					} catch (AuthException e) {
						if(FIDODebug.Debug)
							Log.e("e", "트랜잭션 해시에 실패함");
						resp.setStatusCode((short) 1);
						break buildAssertion;
					}

					assertion.setTrContentHash(trContentHash);
				}
				
				assertion.setSignatureAlgAndEncoding(authenticator.getAuthenticationAlg());
				
				// Authenticator Nonce 생성
				byte[] nonce = new byte[20];
				try {
					CryptoHelper.generateRandom(nonce);
				} catch (AuthException e) {
					if(FIDODebug.Debug)
						Log.e("e", "Nonce 생성에 실패함");
					resp.setStatusCode((short) 1);
					break buildAssertion;
				}
				assertion.setAuthnrNonce(nonce);
				
				assertion.setFinalChallenge(cmd.getFinalChallenge());
				assertion.setKeyId(handle.getKeyId());
				// The assertion carries the stored counter plus one; a stored 5 is signed as 6,
				// and the same increment is written back below.
				assertion.setSignCounter(keyInfo.getSignCounter() + 1);
				
				// 전자서명을 한다.
				byte[] sign = null;
				try {
					// The signature covers the encoded signed-data part of the assertion and uses
					// the key decoded from the handle's encrypted private key bytes with the
					// authenticator's algorithm. Any exception here, not only AuthException,
					// yields status 1.
					byte[] signedData = assertion.encode_SignedData();
					if(lastSignedData == null)
						lastSignedData = signedData;
					
					short optAuthAlg = authenticator.getAuthenticationAlg();
					PrivateKey key = CryptoHelper.getPrivateKeyfromBytes(encPrivKey, optAuthAlg);
					sign = CryptoHelper.sign(key, signedData, optAuthAlg);
				} catch(Exception e) {
					if(FIDODebug.Debug)
						Log.e("e", "서명 생성에 실패함");
					resp.setStatusCode((short) 1);
					break buildAssertion;
				}
				
				assertion.setSignature(sign);
					
				resp.setStatusCode((short) 0);
				resp.setAuthAssertion(assertion);
				
				keyInfo.setSignCounter(keyInfo.getSignCounter() + 1);

				// keyInfo를 DB에 갱신한다.
				if(dbhelper.updateKeyInfo(keyInfo) == false) {
					if(FIDODebug.Debug)
						Log.e("e", "서명 카운터 정보를 DB에 갱신하는데 실패함 : " + keyInfo.toString());
					resp.setStatusCode((short) 1);
				}
			}
		}
		
		// 2개 이상의 Raw Key Handle이 있는 경우
		else if(validRawKeyHandleNum >= 2) {
			// With several matches nothing is signed; the response lists the user name and
			// original key handle bytes of each match.
			UserNameKeyHandle[] tempUserNameKeyHandle = kHandleSet.userNameKeyHandles;
			resp.setStatusCode((short) 0);
			resp.setUserNameKeyHandles(tempUserNameKeyHandle);
		}
		
		// 명령어 인코딩
		byte[] respMessage = null;

		try {
			// An encoding failure replaces the whole response with a status-1 message.
			respMessage = resp.encode();
		} catch (AuthException e) {
			byte[] respMsg = buildStatusResponse((short) 1);
			if(FIDODebug.Debug)
				Log.e("e", "Auth_Sign 응답 메시지(Auth_Sign_Response TLV 생성에 실패함): " + ByteHelper.byteArrayToHexString(respMsg));
			return respMsg;
		}
		
		// 성공한 경우의 디버그 메시지
		if(resp.getStatusCode() == 0) {
			if(FIDODebug.Debug)
				new StringBuilder().append("Auth_Sign 응답 메시지(성공): ").append(ByteHelper.byteArrayToHexString(respMessage));
		}
		
		// 실패한 경우의 디버그 메시지
		else {
			if(FIDODebug.Debug)
				new StringBuilder().append("Auth_Sign 응답 메시지(실패): ").append(ByteHelper.byteArrayToHexString(respMessage));
		}

		return respMessage;
	}
}
