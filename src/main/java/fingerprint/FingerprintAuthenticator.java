/*
 * Wraps FingerprintManager authentication and reports each outcome to an Android_CallBack as a
 * state value, a success flag, a code and a message. canStartAuth must succeed before a session:
 * it checks for enrolled fingerprints and moves resultState from -1 to 0. authCallback is the
 * platform callback; failed attempts and help hints are passed on at once, while errors and
 * success are delayed and routed through notifyResult, which maps the code to a message and sets
 * resultState back to -1.
 */
package fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import kr.co.solveza.ionepass.verification.lib_finger.Android_CallBack;

public class FingerprintAuthenticator {
    /**
    * 선언부
    */
    public FingerprintManager manager;
    /**
     * -1 when idle and 0 once canStartAuth has accepted a session; sent as the first argument of
     * every callback.
     */
    public int resultState;
    public Android_CallBack callback;
    public Context context;
    public CancellationSignal cancelSignal;

    public boolean started;
    public boolean stopped;

    /**
    * 생성자
    * @param context
    * @param callback
    */
    public FingerprintAuthenticator(Context context, Android_CallBack callback) {
        resultState = -1;
        cancelSignal = null;
        started = false;
        this.callback = callback;
        this.context = context;
        manager = context.getSystemService(FingerprintManager.class);
    }

    /**
    * 지문인증 시작메서드
    * @return 성공,실패 여부 결과 반환
    */
    public boolean canStartAuth() {
        // True only with a manager, enrolled fingerprints and no session already started; a call
        // while started is true returns false and leaves resultState unchanged.
        boolean bool = manager != null && manager.hasEnrolledFingerprints();
        if (bool) {
            if (!started) {
                resultState = 0;
                started = true;
            } else {
                bool = false;
            }
        }
        return bool;
    }

    public FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        /**
         * 에러메서드
         * @param errorCode 결과값
         * @param errString 결과값
         */
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Errors are reported only while stopped is false, after 1600 ms on a Handler bound to
            // the current thread's Looper; the platform errorCode is replaced by 1001, which
            // notifyResult reports with its generic message.
            if (!stopped) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FingerprintAuthenticator.notifyResult(FingerprintAuthenticator.this, 1001);
                    }
                }, 1600L);
            }
        }

        /**
         * 실패메서드
         */
        public void onAuthenticationFailed() {
            // A rejected finger does not end the session: resultState is not reset, and code 0 is
            // sent with a retry message.
            FingerprintAuthenticator.this.callback.onResultFingerPrint(FingerprintAuthenticator.this.resultState, false, 0, "지문인증에 실패하였습니다. 손가락을 다시 센서에 올려주세요");
        }

        /**
         * 서포트 메서드
         * @param helpCode
         * @param helpString
         */
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Forwards the platform hint text as the message.
            FingerprintAuthenticator.this.callback.onResultFingerPrint(resultState, false, 0, helpString.toString());
        }

        /**
         * 성공메서드
         * @param result
         */
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // Success is delivered as code 1002 after 1300 ms, through the same Handler pattern as
            // errors.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    FingerprintAuthenticator.notifyResult(FingerprintAuthenticator.this, 1002);
                }
            }, 1300L);
        }
    };

    /**
     * 결과 메서드
     * @param authenticator
     * @param resultCode
     */
    public static void notifyResult(FingerprintAuthenticator authenticator, int resultCode) {
        // 1002 is the only success code and carries a null message; every other code goes to the
        // switch, where unmatched codes such as 1001 get the generic failure message.
        if (resultCode == 1002) {
            authenticator.callback.onResultFingerPrint(authenticator.resultState, true, resultCode, null);
        } else {
            switch (resultCode) {
                case 3:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "시간이 오래 지나서 지문인증이 중지되었습니다. 다시 인증 해주세요");
                    break;
                case 4:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "저장 공간이 부족하여 작업을 완료 할 수 없습니다");
                    break;
                case 5:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "지문인증이 취소되었습니다.");
                    break;
                case 7:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "지문인증에 실패하여 잠김상태로 전환되었습니다.");
                    break;
                case 1003:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "지문인증을 취소하였습니다.");
                    break;
                case 1:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "지문인증 센서를 사용할 수 없습니다.");
                    break;
                case 2:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "센서가 현재 지문인증을 처리할 수 없습니다. 다른 인증방식을 이용해주세요");
                    break;
                default:
                    authenticator.callback.onResultFingerPrint(authenticator.resultState, false, resultCode, "지문인증이 실패하여 현재 지문인증을 사용할 수 없습니다. 잠시후 다시 요청해주세요");
                    break;
            }
        }
        // Runs after every result, so callbacks that arrive later report -1.
        authenticator.resultState = -1;
    }
}
