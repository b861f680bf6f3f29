package kr.co.solveza.ionepass.lib.fido.uaf.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.solveza.ionepass.lib.fido.uaf.auth.common.AuthException;
import lombok.SneakyThrows;

/**
 * Reads and writes little-endian fixed-width fields at a caller-given offset without keeping a
 * cursor. Out-of-range or null buffers surface as AuthException.
 */
public class TLVHelper {

    /**
     * byte 배열에서 tag값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 short로 return.
     *
     * @param data   tag 값이 있는 byte 배열
     * @param offset 시작지점 index
     * @return tag값
     */
    @SneakyThrows
    public static short getTag(byte[] data, int offset) {
        try {
            // wrap throws when offset + 2 exceeds the array; e.g. bytes 01 2E at offset read as
            // 0x2E01.
            return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 태그(2바이트) 값을 조회함");
        }
    }

    /**
     * byte 배열에서 length값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 short로 return.
     *
     * @param data   length 값이 있는 byte 배열
     * @param offset 시작지점 index
     * @return length값
     */
    @SneakyThrows
    public static short getLength(byte[] data, int offset) {
        try {
            // The result is signed: bytes FF FF read as -1, not 65535, so larger lengths need
            // masking with 0xFFFF.
            return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 길이(short) 값을 조회함");
        }
    }

    /**
     * byte 배열에서 short값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 short로 return.
     *
     * @param data   short 값이 있는 byte 배열
     * @param offset 시작지점 index
     * @return short값
     */
    @SneakyThrows
    public static short getShortValue(byte[] data, int offset) {
        try {
            return ByteBuffer.wrap(data, offset, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 short 값을 조회함");
        }
    }

    /**
     * byte 배열에서 int값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 int로 return.
     *
     * @param data   int 값이 있는 byte 배열
     * @param offset 시작지점 index
     * @return int값
     */
    @SneakyThrows
    public static int getIntValue(byte[] data, int offset) {
        try {
            // Four bytes, least significant first: 01 00 00 00 reads as 1.
            return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에서 int 값을 조회함");
        }
    }

    /**
     * byte 배열에서 short값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 short로 return.
     *
     * @param data short 값이 있는 byte 배열
     * @return short값
     */
    public static short getShortValue(byte[] data) {
        return getShortValue(data, 0);
    }

    /**
     * byte 배열에서 int값 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     * <p/>
     * 결과는 int로 return.
     *
     * @param data int 값이 있는 byte 배열
     * @return int값
     */
    public static int getIntValue(byte[] data) {
        return getIntValue(data, 0);
    }


    /**
     * byte 배열에서 value 값을 추출. 이 method는 값을 읽는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   value 값이 있는 byte 배열
     * @param offset 시작지점 index
     * @param len    value 값의 길이
     * @return value값
     */
    @SneakyThrows
    public static byte[] getValue(byte[] data, int offset, int len) {
        if (len < 0)
            throw new AuthException("입력한 length 값이 0보다 작음");
        // A zero length returns null, not an empty array; callers must handle null.
        if (len == 0)
            return null;

        byte[] result = null;
        try {
            result = new byte[len];
            System.arraycopy(data, offset, result, 0, len);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖의 값을 복사함");
        }
        return result;
    }

    /**
     * short 값을 byte array로 구성. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data short 값
     * @return short 값을 포함하는 2바이트 배열(little endian)
     */
    public static byte[] convertBytes(short data) {
        // Example: (short) 0x1234 becomes {0x34, 0x12}.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putShort(data);

        return bb.array();
    }

    /**
     * tag 값을 byte 배열에 set. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   tag 값
     * @param output tag값이 설정될 바이트 배열
     * @param offset tag값이 설정되는 index
     */
    public static void setTag(short data, byte[] output, int offset) {
        // A tag uses the same 2-byte little-endian layout as any short.
        setShortValue(data, output, offset);
    }

    /**
     * short 값을 byte 배열에 set. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   short 값
     * @param output short값이 설정될 바이트 배열
     * @param offset short값이 설정되는 index
     */
    @SneakyThrows
    public static void setShortValue(short data, byte[] output, int offset) {
        byte[] temp_buf = convertBytes(data);
        try {
            // arraycopy checks bounds before copying, so output is left untouched when the field
            // does not fit.
            System.arraycopy(temp_buf, 0, output, offset, 2);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }

    /**
     * length 값을 byte 배열에 set. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   length 값
     * @param output length값이 설정될 바이트 배열
     * @param offset length값이 설정되는 index
     */
    public static void setLength(short data, byte[] output, int offset) {
        // A length uses the same 2-byte little-endian layout as any short.
        setShortValue(data, output, offset);
    }

    /**
     * int 값을 byte array로 구성. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data int 값
     * @return int 값을 포함하는 4바이트 배열(little endian)
     */
    public static byte[] convertBytes(int data) {
        // Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(data);

        return bb.array();
    }

    /**
     * int 값을 byte 배열에 set. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   int 값
     * @param output int값이 설정될 바이트 배열
     * @param offset int값이 설정되는 index
     */
    @SneakyThrows
    public static void setIntValue(int data, byte[] output, int offset) {
        byte[] temp_buf = convertBytes(data);
        try {
            System.arraycopy(temp_buf, 0, output, offset, 4);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }

    /**
     * value 값을 byte 배열에 set. 이 method는 값을 set하는 용도로만 사용
     * Parse가 아니므로 이 method의 결과값으로 인해 pointer가 이동되지 않음.
     *
     * @param data   value 값
     * @param output value값이 설정될 바이트 배열
     * @param offset value값이 설정되는 index
     */
    @SneakyThrows
    public static void setValue(byte[] data, byte[] output, int offset) {
        try {
            // output needs data.length bytes free from offset; a null data throws inside the try
            // and becomes AuthException.
            System.arraycopy(data, 0, output, offset, data.length);
        } catch (Exception e) {
            throw new AuthException("버퍼의 영역 밖에 값을 설정함");
        }
    }
}
