/*
 * Holds the request type names as string constants, each equal to its own field name. Request
 * constructors such as those for Register and OpenSettings pass one of them to setRequestType.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

public class Request {
	public static final String Authenticate = "Authenticate";
	public static final String GetInfo = "GetInfo";
	public static final String Register = "Register";
	public static final String GetRegistrations = "GetRegistrations";
	public static final String Deregister = "Deregister";
	public static final String OpenSettings = "OpenSettings";
}
