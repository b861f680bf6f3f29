/*
 * Builds the fingerprint screen on top of BaseAuthView. startRegistration creates a
 * FingerprintVerifier with authCallback, checks the sensor and enrolment state, and then either
 * starts authentication or reports why it cannot. Results come back through authCallback: on
 * success it stores the returned string as password1 and calls deliverResult; on failure it shows
 * a message along with the retry button. startFingerprint reruns authentication on the existing
 * session with a fresh CancellationSignal, and stopFingerprint cancels it. Both do nothing until
 * startRegistration has created fingerprintSession.
 */
package verification.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.auth.util.AuthUtils;
import app.auth.verify2.PinLockGuard;
import fingerprint.FingerprintAuthenticator;
import fingerprint.FingerprintVerifier;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.verification.lib_finger.Auth_callback;
import kr.co.solveza.ionepass.verification.listener.VerificationListener;

public class FingerprintAuthView extends BaseAuthView {
    public FingerprintVerifier fingerprintSession = null;
    public FingerprintViewHolder viewHolder;
    public final String logTag = FingerprintAuthView.class.getSimpleName();

    public FingerprintAuthView(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View parentView, IOnePassAuthOption option) {
        viewHolder = new FingerprintViewHolder(parentView);

        // Cancel only reports CODE_CANCEL with an empty message; this handler does not stop the
        // sensor.
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnError(CODE_CANCEL, "");
                }
            }
        });

        viewHolder.reauthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFingerprint();
            }
        });

        // A null option or a bad colour throws inside the try and is ignored, which keeps the
        // layout's own text and icon colours.
        try{ if (option.getFontColor() != null && !option.getFontColor().equals("")) { viewHolder.bodyText.setTextColor(Color.parseColor(option.getFontColor())); viewHolder.iconView.setColorFilter(Color.parseColor(option.getFontColor())); } } catch (Exception e){ }

        // The retry button uses the same white-fill and #4b26eb defaults as the base class's
        // change button. Unlike the font colour above, these checks guard against a null option.
        String button_bgcolor = "#ffffff";
        String button_bordercolor = "#4b26eb";

        if (option != null && option.getNavBackgroundColor() != null && !option.getNavBackgroundColor().equals("")) button_bgcolor = option.getNavBackgroundColor();
        if (option != null && option.getNavFontColor() != null && !option.getNavFontColor().equals("")) button_bordercolor = option.getNavFontColor();

        try{ viewHolder.reauthButton.setBackground(AuthUtils.createRoundedBackground(button_bgcolor, button_bordercolor)); viewHolder.reauthButton.setTextColor(Color.parseColor(button_bordercolor)); } catch (Exception e){ }
    }

    /// 지문인식을 시작합니다.
    public void startFingerprint() {
        // Hides retry and resets the prompt before scanning, so retry becomes visible again only
        // when showMessage reports a failure.
        if(fingerprintSession != null){
            viewHolder.reauthButton.setVisibility(GONE);
            viewHolder.bodyText.setText("지문 인증을 입력해주세요");

            FingerprintAuthenticator authenticator = fingerprintSession.authenticator;
            // A scan starts only when the manager exists, hardware is detected and at least one
            // fingerprint is enrolled. Otherwise the prompt still changes, but nothing here starts
            // a scan or reports the problem.
            if (authenticator != null && authenticator.manager != null
                    && authenticator.manager.isHardwareDetected()
                    && authenticator.manager.hasEnrolledFingerprints()) {
                // A cancelled CancellationSignal stays cancelled, so each scan needs a new one.
                // stopped is reset to false here to undo stopFingerprint setting it to true.
                authenticator.cancelSignal = new CancellationSignal();
                authenticator.stopped = false;
                authenticator.manager.authenticate(null, authenticator.cancelSignal,0,
                        authenticator.authCallback, null);
            }
        }
    }

    public void stopFingerprint() {
        if(fingerprintSession != null
                && fingerprintSession.authenticator != null
                && fingerprintSession.authenticator.cancelSignal != null){

            // Marks the authenticator as stopped before cancelling and drops the signal, so a
            // second stop does nothing until startFingerprint creates a new signal.
            fingerprintSession.authenticator.stopped = true;
            fingerprintSession.authenticator.cancelSignal.cancel();
            fingerprintSession.authenticator.cancelSignal = null;
        }
    }

    public void startRegistration() {
        // Each call replaces any previous session. onResultRegister also calls back into this
        // method when it receives a successful result with null data.
        fingerprintSession = new FingerprintVerifier(activity, authCallback);

        // 100: 사용 가능한 지문 입력장치 없음, 101: 등록된 지문이 없음, 102: 사용 가능
        FingerprintAuthenticator authenticator = fingerprintSession.authenticator;
        int bioState;
        if (authenticator != null && authenticator.manager != null && authenticator.manager.isHardwareDetected()) {
            bioState = authenticator.manager.hasEnrolledFingerprints() ? 102 : 101;
        } else {
            bioState = 100;
        }

        // bioState maps to an error code: 102 gives 201, which starts auth through canStartAuth;
        // 101 gives 202; 100 gives 203. bioState is always one of those three, so the initial 301
        // and both default branches are never reached from here.
        int errorCode = 301;

        switch (bioState) {
            case 100:
                errorCode = 203;
                break;
            case 101:
                errorCode = 202;
                break;
            case 102:
                errorCode = 201;
                break;
            default:
                break;
        }

        switch (errorCode) {
            case 201:
                if(fingerprintSession.authenticator != null) fingerprintSession.authenticator.canStartAuth();
                break;
            case 202:
                // With no enrolled fingerprint, registration goes through the callback as
                // NOT_SUPPORT, which becomes CODE_NOT_REGISTERED. Verification reports error 1 to
                // the listener directly.
                if(isRegistrationMode()) {
                    fingerprintSession.authCallback.onResultRegister(false, "NOT_SUPPORT");
                } else {
                    if(listener != null) listener.OnError(1, "기존 FIDO에 이용한 지문이 없습니다.");
                }
                break;
            case 203:
                if(listener != null) listener.OnError(1, "지문인식을 사용 할 수 없는 단말기입니다.");
                break;
            default:
                if(listener != null) listener.OnError(1, "지문인식을 사용 할 수 없는 단말기입니다.");
                break;
        }
    }

    /**
     * Every failure path either shows a message with the retry button or reports to the listener.
     * Every success path ends in deliverResult, except a registration success with null data.
     */
    public Auth_callback authCallback = new Auth_callback() {
        @Override
        public void onResultRegister(boolean result, String data) {
            // A successful result with null data restarts registration, which builds a new session
            // and rechecks the sensor. Non-null data is turned into bytes with the platform
            // default charset and delivered.
            if(result){
                if(data == null) {
                    startRegistration();
                } else {
                    setPassword1(data.getBytes());
                    deliverResult();
                }
            } else {
                // Failure data is compared ignoring case: USER_CANCEL shows a cancelled message,
                // NOT_SUPPORT reports CODE_NOT_REGISTERED, and any other value shows a prompt to
                // try again. On failure, data must be non-null, because equalsIgnoreCase is called
                // on it.
                if(!result && data.equalsIgnoreCase("USER_CANCEL")){
                    showMessage("지문인증이 취소되었습니다.");
                } else if(!result && data.equalsIgnoreCase("NOT_SUPPORT")){
                    if(listener != null) listener.OnError(CODE_NOT_REGISTERED, "등록된 지문이 없습니다. 설정 화면으로 이동하여 지문을 등록해주시기 바랍니다.");
                } else {
                    showMessage("지문확인을 실패했습니다. 지문을 등록한 손가락을 센서에 다시 올려주세요");
                }
            }
        }

        @Override
        public void onResultVerify(int authType, boolean result, int errCode, String data) {
            // Unlike registration, a successful verify with null data still delivers, with
            // password1 set to null.
            if(result && data != null){
                setPassword1(data.getBytes());
                deliverResult();
            } else if(result && data == null){
                setPassword1(null);
                deliverResult();
            } else {
                if(!result && data.equalsIgnoreCase("USER_CANCEL")){
                    showMessage("지문인증이 취소되었습니다.");
                } else {
                    // In both modes, errCode 1001 shows nothing and errCode 1003 shows data. Any
                    // other code also shows data in registration mode, but in verification mode it
                    // raises the stored fail count instead.
                    if(isRegistrationMode()){
                        if(errCode == 1001) {
                            // 1001 은 메시지를 표시하지 않는다.
                        } else if(errCode == 1003) {
                            showMessage(data);
                        } else {
                            showMessage(data);
                        }
                    } else {
                        if(errCode == 1001) {
                            // 1001 은 메시지를 표시하지 않는다.
                        } else if(errCode == 1003) {
                            showMessage(data);
                        } else {
                            // The text combines the value returned by addFailCount with the
                            // guard's maxFailCount and lockTimeMinutes. The listener gets
                            // CODE_AUTH_FAILED after the message is set.
                            showMessage("현재 인증을 " + PinLockGuard.addFailCount(getContext(), config.name, config.description) + "회 실패했습니다. " + attemptPolicy.maxFailCount + "회이상 실패시 " + attemptPolicy.lockTimeMinutes + "분동안 인증을 사용하실 수 없습니다.");

                            if(listener != null) listener.OnError(CODE_AUTH_FAILED, "인증실패");
                        }
                    }
                }
            }
        }
    };

    /**
     * Every message also brings back the retry button, which calls startFingerprint.
     */
    public void showMessage(String text) {
        viewHolder.reauthButton.setVisibility(VISIBLE);
        viewHolder.bodyText.setText(text);
    }

    /**
     * The fingerprint flow never calls verifyAndDeliver or setStep, so both step hooks are left
     * empty.
     */
    @Override
    public void onStepError(int stepCode) { }

    @Override
    public void onStepChanged(int step) { }

    /**
     * Looks up the fingerprint layout's views while bindViews runs, after setup has set config.
     * changeButton is looked up only outside registration mode and stays null in registration
     * mode.
     */
    public class FingerprintViewHolder {
        public Button cancelButton;
        public Button changeButton;
        public Button reauthButton;

        public ImageView iconView;
        public TextView bodyText;

        public FingerprintViewHolder(View view) {
            cancelButton = view.findViewById(R.id.fingerprint_cancel_btn);
            reauthButton = view.findViewById(R.id.fingerprint_reauth);
            iconView = view.findViewById(R.id.fingerprint_icon);
            bodyText = view.findViewById(R.id.body_font1);
            reauthButton.setVisibility(GONE);

            if (!isRegistrationMode()) {
                changeButton = view.findViewById(R.id.auth_change);
                changeButton.setVisibility(getChangeButtonVisibility());

                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.OnChangeVerification();
                    }
                });
            }
        }
    }
}
