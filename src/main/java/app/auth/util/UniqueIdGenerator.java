/*
 * Builds a 32-character hex identifier from 16 bytes: the current time in milliseconds, a fixed
 * four-byte marker and four random bytes. All state is static, so one shared Random serves every
 * call.
 */
package app.auth.util;

import java.nio.charset.Charset;
import java.util.Random;

public final class UniqueIdGenerator {
    public static final byte[] MARKER_BYTES = new byte[]{'R', 'P', 'S', 'S'};
    public static final Random random = new Random();

    static {
        Charset.forName("UTF-8");
    }

    public static String generateId() {
        long x = System.currentTimeMillis();
        // Little-endian timestamp bytes
        byte[] timestampBytes = new byte[8];
        // Least significant byte first, so a time of 0x0102 makes the id start with "0201".
        timestampBytes[0] = (byte) (x & 0xFF);
        timestampBytes[1] = (byte) ((x >> 8) & 0xFF);
        timestampBytes[2] = (byte) ((x >> 16) & 0xFF);
        timestampBytes[3] = (byte) ((x >> 24) & 0xFF);
        timestampBytes[4] = (byte) ((x >> 32) & 0xFF);
        timestampBytes[5] = (byte) ((x >> 40) & 0xFF);
        timestampBytes[6] = (byte) ((x >> 48) & 0xFF);
        timestampBytes[7] = (byte) ((x >> 56) & 0xFF);
        byte[] randomBytes = new byte[4];
        random.nextBytes(randomBytes);
        byte[] idBytes = new byte[16];
        System.arraycopy(timestampBytes, 0, idBytes, 0, 8);
        // Bytes 8 to 11 are always the ASCII marker, which prints as 52505353.
        System.arraycopy(MARKER_BYTES, 0, idBytes, 8, 4);
        System.arraycopy(randomBytes, 0, idBytes, 12, 4);
        StringBuilder sb = new StringBuilder(32);
        for (byte value : idBytes) {
            // The high nibble is written before the low one. Masking before the unsigned shift
            // keeps negative bytes inside index range 0 to 15.
            sb.append(SessionCallback.HEX_DIGITS[(value & 0xF0) >>> 4]);
            sb.append(SessionCallback.HEX_DIGITS[value & 0x0F]);
        }
        return sb.toString();
    }
}
