package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

/**
 * UAF additional token of a server response (Gson bean).
 */
public class Token {
	public String type;
	public String value;
}
