/*
 * Adapts a caller's Auth_callback to the Android_CallBack interface and creates the
 * FingerprintAuthenticator that reports through it; fingerprint results go to onResultVerify and
 * register-scan results go to onResultRegister.
 */
package fingerprint;

import android.content.Context;

import kr.co.solveza.ionepass.verification.lib_finger.Android_CallBack;
import kr.co.solveza.ionepass.verification.lib_finger.Auth_callback;

public class FingerprintVerifier {
    public Context context = null;
    public Auth_callback authCallback = null;
    public Android_CallBack callback;
    public FingerprintAuthenticator authenticator = null;


    /**
     * 생성자
     * @param context
     * @param authCallback
     */
    public FingerprintVerifier(Context context, Auth_callback authCallback) {
        // The adapter reads the authCallback field at call time, so assigning that field after
        // building the adapter is enough.
        this.callback = new Android_CallBack() {
            public void onResultFingerPrint(int CallbackType, boolean success, int errCode, String msg) {
                FingerprintVerifier.this.authCallback.onResultVerify(CallbackType, success, errCode, msg);
            }

            public void onResultRegisterScan(boolean success, String msg) {
                FingerprintVerifier.this.authCallback.onResultRegister(success, msg);
            }
        };
        this.context = context;
        this.authCallback = authCallback;
        this.authenticator = new FingerprintAuthenticator(context, this.callback);
    }
}
