package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * Auth_Register 명령 (TAG_UAFV1_REGISTER_CMD 0x3402)
 */
public class RegisterCmd {
	private Byte authenticatorIndex;
	private byte[] appId;
	private byte[] finalChallenge;
	private byte[] userName;
	private Short attestationType;
	private byte[] kHAccessToken;
	private byte[] userVerifyToken;

	public byte[] encode() throws AuthException {
		if (authenticatorIndex == null || finalChallenge == null || userName == null || attestationType == null || kHAccessToken == null)
			throw new AuthException("Register 명령의 필수 필드가 없음");
		return CmdTLV.tlv(Tags.Tag_UAFV1_Register_Cmd,
				CmdTLV.tlv(Tags.Tag_Authenticator_Index, CmdTLV.u8(authenticatorIndex)),
				CmdTLV.tlv(Tags.Tag_AppId, appId),
				CmdTLV.tlv(Tags.TAG_FINAL_CHALLENGE, finalChallenge),
				CmdTLV.tlv(Tags.Tag_UserName, userName),
				CmdTLV.tlv(Tags.Tag_Attestation_Type, CmdTLV.u16(attestationType)),
				CmdTLV.tlv(Tags.Tag_KeyHandle_Access_Token, kHAccessToken),
				CmdTLV.tlv(Tags.Tag_UserVerify_Token, userVerifyToken));
	}

	public static RegisterCmd decode(byte[] msg) throws AuthException {
		RegisterCmd cmd = new RegisterCmd();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_Register_Cmd)) {
			switch (f.tag) {
				case Tags.Tag_Authenticator_Index: cmd.authenticatorIndex = f.value[0]; break;
				case Tags.Tag_AppId: cmd.appId = f.value; break;
				case Tags.TAG_FINAL_CHALLENGE: cmd.finalChallenge = f.value; break;
				case Tags.Tag_UserName: cmd.userName = f.value; break;
				case Tags.Tag_Attestation_Type: cmd.attestationType = TLVHelper.getShortValue(f.value); break;
				case Tags.Tag_KeyHandle_Access_Token: cmd.kHAccessToken = f.value; break;
				case Tags.Tag_UserVerify_Token: cmd.userVerifyToken = f.value; break;
				default: throw new AuthException("정의되지 않은 태그가 있음: " + ByteHelper.byteArrayToHexString(TLVHelper.convertBytes(f.tag)));
			}
		}
		if (cmd.authenticatorIndex == null || cmd.finalChallenge == null || cmd.userName == null || cmd.attestationType == null || cmd.kHAccessToken == null)
			throw new AuthException("Register 명령의 필수 필드가 없음");
		return cmd;
	}

	public Byte getAuthenticatorIndex() { return authenticatorIndex; }
	public void setAuthenticatorIndex(byte authenticatorIndex) { this.authenticatorIndex = authenticatorIndex; }
	public void setAppId(byte[] appId) { this.appId = appId; }
	public byte[] getFinalChallenge() { return finalChallenge; }
	public void setFinalChallenge(byte[] finalChallenge) { this.finalChallenge = finalChallenge; }
	public byte[] getUserName() { return userName; }
	public void setUserName(byte[] userName) { this.userName = userName; }
	public Short getAttestationType() { return attestationType; }
	public void setAttestationType(short attestationType) { this.attestationType = attestationType; }
	public byte[] getKHAccessToken() { return kHAccessToken; }
	public void setKHAccessToken(byte[] kHAccessToken) { this.kHAccessToken = kHAccessToken; }
	public byte[] getUserVerifyToken() { return userVerifyToken; }
	public void setUserVerifyToken(byte[] userVerifyToken) { this.userVerifyToken = userVerifyToken; }
}
