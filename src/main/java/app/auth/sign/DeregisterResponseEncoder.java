/*
 * Encodes a deregister command response that carries the given status code into bytes. If the
 * encoder throws AuthException, the exception is swallowed and the method returns null.
 */
package app.auth.sign;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command.DeregisterCmdResp;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;

public class DeregisterResponseEncoder
{
    public static byte[] encodeDeregisterResponse(short statusCode)
    {
        byte[] cmdRespBytes = null;
        DeregisterCmdResp cmdResp = new DeregisterCmdResp();
        cmdResp.setStatusCode(statusCode);
        try
        {
            cmdRespBytes = cmdResp.encode();
        }
        catch (AuthException aex)
        {
        }

        return cmdRespBytes;
    }
}
