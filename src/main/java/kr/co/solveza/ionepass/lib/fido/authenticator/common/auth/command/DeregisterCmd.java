package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;

/**
 * Auth_Deregister 명령 (TAG_UAFV1_DEREGISTER_CMD 0x3404). No KeyID means every key of the access
 * token.
 */
public class DeregisterCmd {
	private Byte authenticatorIndex;
	private byte[] appId;
	private byte[] keyId;
	private byte[] kHAccessToken;

	public byte[] encode() throws AuthException {
		if (authenticatorIndex == null || kHAccessToken == null)
			throw new AuthException("Deregister 명령의 필수 필드가 없음");
		return CmdTLV.tlv(Tags.Tag_UAFV1_Deregister_Cmd,
				CmdTLV.tlv(Tags.Tag_Authenticator_Index, CmdTLV.u8(authenticatorIndex)),
				CmdTLV.tlv(Tags.Tag_AppId, appId),
				CmdTLV.tlv(Tags.TAG_KEY_ID, keyId),
				CmdTLV.tlv(Tags.Tag_KeyHandle_Access_Token, kHAccessToken));
	}

	public static DeregisterCmd decode(byte[] msg) throws AuthException {
		DeregisterCmd cmd = new DeregisterCmd();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_Deregister_Cmd)) {
			switch (f.tag) {
				case Tags.Tag_Authenticator_Index: cmd.authenticatorIndex = f.value[0]; break;
				case Tags.Tag_AppId: cmd.appId = f.value; break;
				case Tags.TAG_KEY_ID: cmd.keyId = f.value; break;
				case Tags.Tag_KeyHandle_Access_Token: cmd.kHAccessToken = f.value; break;
				default: throw new AuthException("정의되지 않은 태그가 있음");
			}
		}
		if (cmd.authenticatorIndex == null || cmd.kHAccessToken == null)
			throw new AuthException("Deregister 명령의 필수 필드가 없음");
		return cmd;
	}

	public Byte getAuthenticatorIndex() { return authenticatorIndex; }
	public void setAuthenticatorIndex(byte authenticatorIndex) { this.authenticatorIndex = authenticatorIndex; }
	public void setAppId(byte[] appId) { this.appId = appId; }
	public byte[] getKeyId() { return keyId; }
	public void setKeyId(byte[] keyId) { this.keyId = keyId; }
	public byte[] getKHAccessToken() { return kHAccessToken; }
	public void setKHAccessToken(byte[] kHAccessToken) { this.kHAccessToken = kHAccessToken; }
}
