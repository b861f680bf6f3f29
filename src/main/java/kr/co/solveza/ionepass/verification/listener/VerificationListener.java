package kr.co.solveza.ionepass.verification.listener;

import android.content.DialogInterface;

/**
 * What an auth view reports to its screen: the entered secret (null for fingerprint), an error
 * (0 cancel, 1 sensor unusable, 2 no enrolled finger, 3 failed try), a request to change the
 * method, and a dialog to show.
 */
public interface VerificationListener {
    void OnResult(byte[] result);

    void OnError(int errCode, String errMsg);

    void OnChangeVerification();

    void showDialog(String title, String message, DialogInterface.OnClickListener okListener);
}
