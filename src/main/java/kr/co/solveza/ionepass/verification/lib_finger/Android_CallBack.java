package kr.co.solveza.ionepass.verification.lib_finger;

/**
 * Raw reports of FingerprintAuthenticator: one per FingerprintManager outcome, and scan
 * registration.
 */
public interface Android_CallBack {
    void onResultFingerPrint(int callbackType, boolean success, int errCode, String msg);

    void onResultRegisterScan(boolean success, String msg);
}
