/*
 * Short status values carried in ASMResponse.statusCode, one per named outcome from 0 to 4.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message;

public class StatusCode {
    public final static short UAF_ASM_STATUS_OK = 0x00;
    public final static short UAF_ASM_STATUS_ERROR = 0x01;
    public final static short UAF_ASM_STATUS_ACCESS_DENIED = 0x02;
    public final static short UAF_ASM_STATUS_USER_CANCELLED = 0x03;
    public final static short UAF_ASM_STATUS_USER_ALRADY_REG = 0x04;
}
