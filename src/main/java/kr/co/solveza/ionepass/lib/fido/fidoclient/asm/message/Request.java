/*
 * Names each kind of ASM request carried in ASMRequest.requestType.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.message;

public enum Request {
    GetInfo, Register, Authenticate, Deregister, GetRegistrations, OpenSettings
}
