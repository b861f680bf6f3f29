package kr.co.solveza.ionepass.verification.lib_finger;

/**
 * Result of a fingerprint run as the auth view sees it.
 */
public interface Auth_callback {
    void onResultRegister(boolean result, String data);

    void onResultVerify(int authType, boolean result, int errCode, String data);
}
