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
	/** PLTE palette entries (colour type 3), one rgbPalletteEntry each. */
	public RgbPalletteEntry[] plte;

	public static class RgbPalletteEntry {
		public short r;
		public short g;
		public short b;
	}
}
