package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility;

/**
 * 바이트 배열 보조 함수
 */
public class ByteHelper {

	/**
	 * Plain lower-case hex with no separators (it goes into SQL blob literals x'..'). null gives "".
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		if (bytes == null)
			return "";
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static byte[] copyByteArray(byte[] src, int offset, int length) {
		byte[] dest = new byte[length];
		System.arraycopy(src, offset, dest, 0, length);
		return dest;
	}

	/** Concatenates the arrays in order; null entries are skipped. */
	public static byte[] mergeMultipleByteArray(byte[]... arrays) {
		int size = 0;
		for (byte[] a : arrays)
			if (a != null) size += a.length;
		byte[] merged = new byte[size];
		int offset = 0;
		for (byte[] a : arrays) {
			if (a == null) continue;
			System.arraycopy(a, 0, merged, offset, a.length);
			offset += a.length;
		}
		return merged;
	}
}
