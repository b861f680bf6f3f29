package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * Auth_OpenSettings 응답 (TAG_UAFV1_OPEN_SETTINGS_CMD_RESPONSE 0x3606): only a status code.
 */
public class OpenSettingsCmdResp {
	private Short statusCode;

	public byte[] encode() throws AuthException {
		if (statusCode == null)
			throw new AuthException("상태코드가 없음");
		return CmdTLV.tlv(Tags.Tag_UAFV1_Open_Settings_Cmd_Response, CmdTLV.tlv(Tags.Tag_Status_Code, CmdTLV.u16(statusCode)));
	}

	public static OpenSettingsCmdResp decode(byte[] msg) throws AuthException {
		OpenSettingsCmdResp resp = new OpenSettingsCmdResp();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_Open_Settings_Cmd_Response)) {
			if (f.tag != Tags.Tag_Status_Code || f.value.length != 2)
				throw new AuthException("정의되지 않은 태그가 있음");
			resp.statusCode = TLVHelper.getShortValue(f.value);
		}
		if (resp.statusCode == null)
			throw new AuthException("TLV에 상태코드가 없음");
		return resp;
	}

	public short getStatusCode() { return statusCode; }
	public void setStatusCode(short statusCode) { this.statusCode = statusCode; }
}
