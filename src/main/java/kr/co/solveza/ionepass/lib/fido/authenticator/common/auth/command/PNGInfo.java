package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.command;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.Tags;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.ByteHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.TLVHelper;

/**
 * TAG_TC_DISPLAY_PNG_CHARACTERISTICS (0x280B): width u32, height u32, bitDepth, colorType,
 * compression, filter, interlace (u8 each), then the palette entries.
 */
public class PNGInfo {
	private int width, height;
	private byte bitDepth, colorType, compression, filter, interlace;
	private PalletteInfo[] pallettes;

	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
	public void setBitDepth(byte bitDepth) { this.bitDepth = bitDepth; }
	public void setColorType(byte colorType) { this.colorType = colorType; }
	public void setCompression(byte compression) { this.compression = compression; }
	public void setFilter(byte filter) { this.filter = filter; }
	public void setInterlace(byte interlace) { this.interlace = interlace; }
	public void setPallettes(PalletteInfo[] pallettes) { this.pallettes = pallettes; }

	byte[] encode() {
		byte[] value = ByteHelper.mergeMultipleByteArray(TLVHelper.convertBytes(width), TLVHelper.convertBytes(height),
				new byte[] { bitDepth, colorType, compression, filter, interlace });
		if (pallettes != null)
			for (PalletteInfo p : pallettes)
				value = ByteHelper.mergeMultipleByteArray(value, p.encode());
		return CmdTLV.tlv(Tags.Tag_TC_Display_PNG_Characteristics, value);
	}
}
