/*
 * Status codes for ASM responses, held as 16-bit short constants that run from 0 for success up to
 * 6. A class that implements this interface can use the names unqualified.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

public interface StatusCode {
	public static final short UAF_ASM_Status_Ok = 0x00;
	public static final short UAF_ASM_Status_Error = 0x01;
	public static final short UAF_ASM_Status_Access_Denied = 0x02;
	public static final short UAF_ASM_Status_User_Cancelled = 0x03;
	public static final short UAF_ASM_Status_User_IsSet_Reg = 0x04;
	public static final short UAF_ASM_Status_TimeManipulationError = 0x05;
	public static final short UAF_ASM_Status_Nonexistent_Finger = 0x06;
}
