package kr.co.solveza.ionepass.lib.core.fido.uaf.metadata;

/**
 * FIDO metadata tcDisplayPNGCharacteristics entry (Gson bean): the PNG a transaction-confirmation
 * display can show.
 */
public class DisplayPNGCharacteristicsDescriptor {
	public long width;
	public long height;
	public byte bitDepth;
	public byte colorType;
	public byte compression;
	public byte filter;
	public byte interlace;
}
