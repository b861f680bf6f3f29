package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;

/**
 * Auth_OpenSettings 명령 (TAG_UAFV1_OPEN_SETTINGS_CMD 0x3406)
 */
public class OpenSettingsCmd {
	private Byte authenticatorIndex;

	public byte[] encode() throws AuthException {
		if (authenticatorIndex == null)
			throw new AuthException("OpenSettings 명령의 필수 필드가 없음");
		return CmdTLV.tlv(Tags.Tag_UAFV1_Open_Settings_Cmd, CmdTLV.tlv(Tags.Tag_Authenticator_Index, CmdTLV.u8(authenticatorIndex)));
	}

	public static OpenSettingsCmd decode(byte[] msg) throws AuthException {
		OpenSettingsCmd cmd = new OpenSettingsCmd();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_Open_Settings_Cmd)) {
			if (f.tag != Tags.Tag_Authenticator_Index)
				throw new AuthException("정의되지 않은 태그가 있음");
			cmd.authenticatorIndex = f.value[0];
		}
		if (cmd.authenticatorIndex == null)
			throw new AuthException("OpenSettings 명령의 필수 필드가 없음");
		return cmd;
	}

	public void setAuthenticatorIndex(byte authenticatorIndex) { this.authenticatorIndex = authenticatorIndex; }
}
