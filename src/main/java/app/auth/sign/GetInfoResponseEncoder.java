/*
 * Encodes a get-info command response whose status code is always 1. On AuthException it logs an
 * error only when FIDODebug.Debug is set, then returns null.
 */
package app.auth.sign;

import android.util.Log;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.GetInfoCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.uaf.utility.FIDODebug;

public class GetInfoResponseEncoder
{
	public static byte[] encodeGetInfoResponse()
	{
		GetInfoCmdResp cmdResp = new GetInfoCmdResp();
		cmdResp.setStatusCode((short) 1);
		
		byte[] cmdRespBytes = null;		
		try
		{
			cmdRespBytes = cmdResp.encode();
		}
		catch (AuthException aex)
		{
			if (FIDODebug.Debug)
				Log.e("b", "정보조회 에러 응답 객체 인코딩에 실패함");
		}
	
		return cmdRespBytes;
	}
}
