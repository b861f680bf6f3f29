/*
 * Integer codes per request kind; five are distinct powers of two, and the open-settings code is
 * 4096 plus 16, giving 4112.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message;

public class RequestCode {
    public final static int ASMGetInfoReqCode = 1 << 27;
	public final static int ASMRegisterReqCode = 1 << 14;
	public final static int ASMAuthenticateReqCode = 1 << 13;
	public final static int ASMDeRegisterReqCode = 1 << 12;
	public final static int ASMGetRegistrationReqCode = 1 << 15;
	public final static int ASMOpenSettingReqCode = (1 << 12) + 0x10;
}
