package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * Auth_GetInfo 응답 (TAG_UAFV1_GETINFO_CMD_RESPONSE 0x3601) { STATUS_CODE, API_VERSION,
 * AUTHENTICATOR_INFO* }. A non-zero status carries nothing else.
 */
public class GetInfoCmdResp {
	private Short statusCode;
	private Byte apiVersion;
	private AuthenticatorInfo[] authenticatorInfo;

	public byte[] encode() throws AuthException {
		if (statusCode == null)
			throw new AuthException("상태코드가 없음");
		byte[] status = CmdTLV.tlv(Tags.Tag_Status_Code, CmdTLV.u16(statusCode));
		if (statusCode != 0)
			return CmdTLV.tlv(Tags.Tag_UAFV1_GetInfo_Cmd_Response, status);
		if (apiVersion == null)
			throw new AuthException("API 버전이 없음");
		byte[] infos = null;
		if (authenticatorInfo != null)
			for (AuthenticatorInfo info : authenticatorInfo)
				infos = ByteHelper.mergeMultipleByteArray(infos, info.encode());
		return CmdTLV.tlv(Tags.Tag_UAFV1_GetInfo_Cmd_Response, status, CmdTLV.tlv(Tags.Tag_API_Version, CmdTLV.u8(apiVersion)), infos);
	}

	/** Reads the status and API version; authenticator infos are only checked for framing. */
	public static GetInfoCmdResp decode(byte[] msg) throws AuthException {
		GetInfoCmdResp resp = new GetInfoCmdResp();
		for (CmdTLV.Field f : CmdTLV.parse(msg, Tags.Tag_UAFV1_GetInfo_Cmd_Response)) {
			if (f.tag == Tags.Tag_Status_Code) resp.statusCode = TLVHelper.getShortValue(f.value);
			else if (f.tag == Tags.Tag_API_Version) resp.apiVersion = f.value[0];
			else if (f.tag != Tags.Tag_Authenticator_Info) throw new AuthException("정의되지 않은 태그가 있음");
		}
		if (resp.statusCode == null)
			throw new AuthException("TLV에 상태코드가 없음");
		return resp;
	}

	public short getStatusCode() { return statusCode; }
	public void setStatusCode(short statusCode) { this.statusCode = statusCode; }
	public void setAPIVersion(byte apiVersion) { this.apiVersion = apiVersion; }
	public void setAuthenticatorInfo(AuthenticatorInfo[] authenticatorInfo) { this.authenticatorInfo = authenticatorInfo; }
}
