/*
 * Reads and writes little-endian 2- and 4-byte integers and raw byte runs at given offsets in a
 * byte array, as used for tag-length-value layouts. The tag and length accessors are aliases of
 * the short accessors. Every bounds failure is caught and rethrown as an AuthException, so callers
 * see one exception type.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import lombok.SneakyThrows;

public class TLVHelper {

	public static byte[] convertBytes(int value) {
		ByteBuffer bb = ByteBuffer.allocate(4);
		// With little-endian order, 1 becomes {01,00,00,00}, and a reader on the other end must
		// use the same order.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(value);
		return bb.array();
	}

	public static byte[] convertBytes(short value) {
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(value);
		return bb.array();
	}

	public static int getIntValue(byte[] pData) {
		return getIntValue(pData, 0);
	}

	@SneakyThrows
	public static short getLength(byte[] pData, int index) {
		try{
			// wrap throws if index+2 exceeds the array length. The bytes {0x01,0x02} read as
			// 0x0201, which is 513.
			return ByteBuffer.wrap(pData, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에서 길이(short) 값을 조회함");
		}
	}

	public static short getShortValue(byte[] pData) {
		return getShortValue(pData, 0);
	}

	@SneakyThrows
	public static short getTag(byte[] pData, int index) {
		try{
			return ByteBuffer.wrap(pData, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에서 태그(2바이트) 값을 조회함");

		}
	}

	@SneakyThrows
	public static byte[] getValue(byte[] pData, int index, int length) {

		// A length of zero returns null, not an empty array, so callers must handle null.
		if(length < 0){
			throw new AuthException("입력한 length 값이 0보다 작음");
		}else if(length == 0){
			return null;
		}

		try{
			byte[] retArr = new byte[length];
			// arraycopy fails when index+length runs past pData, and that failure becomes an
			// AuthException.
			System.arraycopy(pData, index, retArr, 0, length);
			return retArr;

		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖의 값을 복사함");
		}
	}

	@SneakyThrows
	public static void setIntValue(int value, byte[] pData, int index) {
		byte[] iValue = convertBytes(value);
		try{
			System.arraycopy(iValue, 0, pData, index, 4);

		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	public static void setLength(short value, byte[] pData, int index) {
		setShortValue(value, pData, index);
	}

	@SneakyThrows
	public static void setShortValue(short value, byte[] pData, int index) {

		byte[] iValue = convertBytes(value);
		try{
			System.arraycopy(iValue, 0, pData, index, 2);

		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	public static void setTag(short value, byte[] pData, int index) {
		setShortValue(value, pData, index);
	}

	@SneakyThrows
	public static void setValue(byte[] value, byte[] pData, int index) {
		try{
			// A null value also throws inside the try and is reported as an AuthException.
			System.arraycopy(value, 0, pData, index, value.length);

		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에 값을 설정함");
		}
	}

	@SneakyThrows
	public static int getIntValue(byte[] pData, int index) {

		try{
			return ByteBuffer.wrap(pData, index, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에서 int 값을 조회함");
		}
	}

	@SneakyThrows
	public static short getShortValue(byte[] pData, int index) {
		try{
			return ByteBuffer.wrap(pData, index, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
		}catch(Exception e){
			throw new AuthException("버퍼의 영역 밖에서 short 값을 조회함");
		}
	}
}
