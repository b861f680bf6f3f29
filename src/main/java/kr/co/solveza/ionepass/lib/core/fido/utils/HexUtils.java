package kr.co.solveza.ionepass.lib.core.fido.utils;

public class HexUtils {

	/** "0a1B" gives {0x0a, 0x1b}; an odd length or a non-hex digit throws IllegalArgumentException. */
	public static byte[] fromHexString(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex digit");
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
