package app.auth.util;

/**
 * Hex digit table of the id generator (UniqueIdGenerator).
 */
final class SessionCallback {
    static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
}
