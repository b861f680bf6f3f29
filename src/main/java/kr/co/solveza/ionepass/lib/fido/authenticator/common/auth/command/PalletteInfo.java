package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

/**
 * One PLTE entry of a PNG characteristics TLV (r, g, b one byte each).
 */
public class PalletteInfo {
	private short r, g, b;

	public void setR(short r) { this.r = r; }
	public void setG(short g) { this.g = g; }
	public void setB(short b) { this.b = b; }

	byte[] encode() {
		return new byte[] { (byte) r, (byte) g, (byte) b };
	}
}
