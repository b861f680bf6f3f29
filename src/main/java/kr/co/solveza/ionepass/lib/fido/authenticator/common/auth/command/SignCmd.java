package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;

/**
 * Auth_Sign 명령 (TAG_UAFV1_SIGN_CMD 0x3403). Key handles repeat, one TLV each.
 */
public class SignCmd {
	private Byte authenticatorIndex;
	private byte[] appId;
	private byte[] finalChallenge;
	private byte[] transactionContent;
	private byte[] kHAccessToken;
	private byte[] userVerifyToken;
	private byte[][] keyHandles;

	public byte[] encode() throws AuthException {
		if (authenticatorIndex == null || finalChallenge == null || kHAccessToken == null || keyHandles == null)
			throw new AuthException("Sign 명령의 필수 필드가 없음");
		byte[] handles = null;
		for (byte[] kh : keyHandles)
			handles = ByteHelper.mergeMultipleByteArray(handles, CmdTLV.tlv(Tags.Tag_KeyHandle, kh));
		return CmdTLV.tlv(Tags.Tag_UAFV1_Sign_Cmd,
				CmdTLV.tlv(Tags.Tag_Authenticator_Index, CmdTLV.u8(authenticatorIndex)),
				CmdTLV.tlv(Tags.Tag_AppId, appId),
				CmdTLV.tlv(Tags.TAG_FINAL_CHALLENGE, finalChallenge),
				CmdTLV.tlv(Tags.Tag_Transaction_Content, transactionContent),
				CmdTLV.tlv(Tags.Tag_KeyHandle_Access_Token, kHAccessToken),
				CmdTLV.tlv(Tags.Tag_UserVerify_Token, userVerifyToken),
				handles);
	}

	public static SignCmd decode(byte[] msg) throws AuthException {
		SignCmd cmd = new SignCmd();
		List<byte[]> handles = new ArrayList<>();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_Sign_Cmd)) {
			switch (f.tag) {
				case Tags.Tag_Authenticator_Index: cmd.authenticatorIndex = f.value[0]; break;
				case Tags.Tag_AppId: cmd.appId = f.value; break;
				case Tags.TAG_FINAL_CHALLENGE: cmd.finalChallenge = f.value; break;
				case Tags.Tag_Transaction_Content: cmd.transactionContent = f.value; break;
				case Tags.Tag_KeyHandle_Access_Token: cmd.kHAccessToken = f.value; break;
				case Tags.Tag_UserVerify_Token: cmd.userVerifyToken = f.value; break;
				case Tags.Tag_KeyHandle: handles.add(f.value); break;
				default: throw new AuthException("정의되지 않은 태그가 있음");
			}
		}
		if (cmd.authenticatorIndex == null || cmd.finalChallenge == null || cmd.kHAccessToken == null)
			throw new AuthException("Sign 명령의 필수 필드가 없음");
		cmd.keyHandles = handles.toArray(new byte[0][]);
		return cmd;
	}

	public Byte getAuthenticatorIndex() { return authenticatorIndex; }
	public void setAuthenticatorIndex(byte authenticatorIndex) { this.authenticatorIndex = authenticatorIndex; }
	public void setAppId(byte[] appId) { this.appId = appId; }
	public byte[] getFinalChallenge() { return finalChallenge; }
	public void setFinalChallenge(byte[] finalChallenge) { this.finalChallenge = finalChallenge; }
	public byte[] getTransactionContent() { return transactionContent; }
	public void setTransactionContent(byte[] transactionContent) { this.transactionContent = transactionContent; }
	public byte[] getKHAccessToken() { return kHAccessToken; }
	public void setKHAccessToken(byte[] kHAccessToken) { this.kHAccessToken = kHAccessToken; }
	public byte[] getUserVerifyToken() { return userVerifyToken; }
	public void setUserVerifyToken(byte[] userVerifyToken) { this.userVerifyToken = userVerifyToken; }
	public byte[][] getKeyHandles() { return keyHandles; }
	public void setKeyHandles(byte[][] keyHandles) { this.keyHandles = keyHandles; }
}
