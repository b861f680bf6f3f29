package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

/**
 * One palette entry of a PNG row.
 */
public class Pallette {
	public short r;
	public short g;
	public short b;

	public short getR() { return r; }
	public short getG() { return g; }
	public short getB() { return b; }
}
