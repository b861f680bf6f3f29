package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.db;

/**
 * A transaction-confirmation PNG characteristics row (seq orders the rows of one AAID).
 */
public class PNG {
	public byte[] AAID;
	public int seq;
	public int width;
	public int height;
	public byte bitDepth;
	public byte colorType;
	public byte compression;
	public byte filter;
	public byte interlace;

	public byte[] getAAID() { return AAID; }
	public int getSeq() { return seq; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public byte getBitDepth() { return bitDepth; }
	public byte getColorType() { return colorType; }
	public byte getCompression() { return compression; }
	public byte getFilter() { return filter; }
	public byte getInterlace() { return interlace; }
}
