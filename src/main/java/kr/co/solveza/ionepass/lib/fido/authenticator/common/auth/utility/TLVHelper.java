/*
 * Reads and writes little-endian 2- and 4-byte integers and raw byte runs at given offsets in byte
 * arrays, turning out-of-range access into AuthException. Readers wrap the array at the offset
 * with ByteBuffer, and writers encode the number with convertBytes and then copy it in with
 * System.arraycopy. The tag, length and short helpers all share the same two-byte encoding.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.constant.AuthException;

// TLV 관련 변환 클래스
public class TLVHelper {

	/**
	 * TLV형태에서 정수(4바이트)를 추출하는 메소드
	 */
	public static int getIntValue(byte[] bytes, int start) throws AuthException {
		// ByteBuffer.wrap(bytes, start, 4) starts at start, so getInt reads bytes start to
		// start+3; for example {0x2C,0x01,0,0} gives 300. A negative start, or fewer than four
		// bytes left, throws and is rethrown as AuthException.
		try {
			return ByteBuffer.wrap(bytes, start, 4)
					.order(ByteOrder.LITTLE_ENDIAN).getInt();
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에서 int 값을 조회함");
		}
	}
	
	public static int getIntValue(byte[] bytes) throws AuthException {
		return TLVHelper.getIntValue(bytes, 0);
	}

	/**
	 * TLV형태에서 길이를 추출하는 메소드
	 */
	public static short getLength(byte[] bytes, int start) throws AuthException {
		try {
			return ByteBuffer.wrap(bytes, start, 2)
					.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에서 길이(short) 값을 조회함");
		}
	}

	/**
	 * TLV형태에서 쇼트로 표현된 값을 추출하는 메소드
	 */
	public static short getShortValue(byte[] bytes) throws AuthException {
		return TLVHelper.getShortValue(bytes, 0);
	}

	public static short getShortValue(byte[] bytes, int start)
			throws AuthException {
		try {
			// The result is signed: {0xFF,0x7F} gives 32767, but {0x00,0x80} gives -32768.
			return ByteBuffer.wrap(bytes, start, 2)
					.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에서 short 값을 조회함");

		}
	}

	/**
	 * TLV형태에서 태그를 추출하는 메소드
	 */
	public static short getTag(byte[] bytes, int start) throws AuthException {
		try {
			return ByteBuffer.wrap(bytes, start, 2)
					.order(ByteOrder.LITTLE_ENDIAN).getShort();
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에서 태그(2바이트) 값을 조회함");
		}

	}

	public static byte[] getValue(byte[] bytes, int start, int length)
			throws AuthException {
		byte[] extracted = null;
		// A negative length is rejected, and a zero length returns null rather than an empty
		// array, so callers must handle null.
		if (length < 0) {
			throw new AuthException("입력한 length 값이 0보다 작음");
		} else if (length == 0) {
			return null;
		}
		try {
			extracted = new byte[length];
			System.arraycopy(bytes, start, extracted, 0, length);
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖의 값을 복사함");
		}
		return extracted;
	}

	public static void setIntValue(int i, byte[] value, int start)
			throws AuthException {
		byte[] src = null;
		src = TLVHelper.convertBytes(i);

		try {
			// Copies four bytes; value needs room from start to start+3, or AuthException is
			// thrown.
			System.arraycopy(src, 0, value, start, src.length);
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	public static void setLength(short len, byte[] value, int start)
			throws AuthException {
		TLVHelper.setShortValue(len, value, start);
	}

	public static void setShortValue(short size, byte[] value, int start)
			throws AuthException {
		byte[] src = null;
		src = TLVHelper.convertBytes(size);
		try {
			// Copies two bytes; value needs room from start to start+1.
			System.arraycopy(src, 0, value, start, src.length);
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	public static void setTag(short tag, byte[] value, int start)
			throws AuthException {
		TLVHelper.setShortValue(tag, value, start);
	}

	public static void setValue(byte[] src, byte[] value, int start)
			throws AuthException {
		try {
			System.arraycopy(src, 0, value, start, src.length);
		} catch (Exception e) {
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	/**
	 * Encodes 300 as {0x2C,0x01,0x00,0x00}, the order getIntValue reads back.
	 */
	public static byte[] convertBytes(int value) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(value);
		byte[] result = b.array();

		return result;
	}

	/**
	 * Encodes (short)300 as {0x2C,0x01}, the layout getShortValue, getLength and getTag read back.
	 */
	public static byte[] convertBytes(short value) {
		ByteBuffer b = ByteBuffer.allocate(2);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putShort(value);
		byte[] result = b.array();

		return result;
	}
}
