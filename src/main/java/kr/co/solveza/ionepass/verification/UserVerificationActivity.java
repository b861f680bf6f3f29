/*
 * Android activity that runs one user-verification method, chosen by getUserSelectVerification:
 * 128 builds a pattern view, 2 a fingerprint view, and 4 a passcode view. Each view is attached to
 * main_layout and reports back to this activity, which is its VerificationListener. Results go
 * unchanged to setResult. Errors either finish the activity, show an error dialog, or show the
 * lock view. A success restarts the active view through start(), sometimes only after a fail-count
 * dialog is dismissed. The fields dialog and ddialog each hold at most one open dialog; a new
 * dialog replaces the old one, and onDestroy dismisses both.
 */
package kr.co.solveza.ionepass.verification;

import app.ui.AuthDialog;
import evrovia.EvroViaActivity;
import app.model.AuthenticatorInfo2;
import verification.ui.FingerprintAuthView;
import app.core.auth.sdk.verification.view.PatternAuthView;
import verification.ui.PinAuthView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.lib.core.IOnePassConfig;
import kr.co.solveza.ionepass.lib.core.IOnePassManager;
import kr.co.solveza.ionepass.lib.fido.authenticator.BaseVerificationActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.verification.dialog.DDialog;
import kr.co.solveza.ionepass.verification.listener.VerificationListener;
import kr.co.solveza.ionepass.verification.view.LockView;

public class UserVerificationActivity extends BaseVerificationActivity implements VerificationListener {
    public final String TAG = UserVerificationActivity.class.getSimpleName();

    public AuthDialog dialog;
    public DDialog ddialog;

    public PinAuthView mPassCodeView;
    public FingerprintAuthView mFingerPrintView;
    public PatternAuthView mPatternView;

    public IOnePassAuthOption option;

    /**
     * Checked on each onResume: if true, fingerprint registration is started again and the flag is
     * cleared, so it fires once per time it is set.
     */
    public boolean isFingerPrintSetting = false;

    @Override
    public void onStop() {
        super.onStop();
        if(mFingerPrintView != null)
        {
            mFingerPrintView.stopFingerprint();
        }
    }

    public LockView lockView;

    /**
     * Passed to lockView in the 7002 branch. cancel finishes the activity as cancelled, and enable
     * resets the active method through start().
     */
    public LockView.OnAuthLockViewListener authListener = new LockView.OnAuthLockViewListener() {
        @Override
        public void cancel() {
            cancelWithFinish();
        }

        @Override
        public void enable() {
            start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // option must be loaded before initView and the init methods below, because all of them
        // read it.
        option = IOnePassConfig.getIOnePassAuthOption(this);

        initEvent();
        initView();

        // 128: pattern, 2: fingerprint, 4: passcode
        if (128 == getUserSelectVerification()) {
            initPatten();
        }

        if (2 == getUserSelectVerification()) {
            initFingerPrint();
        }

        if (4 == getUserSelectVerification()) {
            initPassCode();
        }

        // Runs only after the selected view has been created and attached.
        checkLock();
    }

    /**
     * Each color is applied inside its own try block, so an unparsable string (Color.parseColor
     * throws) skips only that color. A null or empty value leaves the layout's default.
     */
    public void initView(){
        try {
            if (option.getNavBackgroundColor() != null && !option.getNavBackgroundColor().isEmpty()) {
                RelativeLayout header = findViewById(R.id.headerBgColor);
                header.setBackgroundColor(Color.parseColor(option.getNavBackgroundColor()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            if (option.getNavFontColor() != null && !option.getNavFontColor().isEmpty()) {
                ImageView cancel = findViewById(R.id.close);
                cancel.setColorFilter(Color.parseColor(option.getNavFontColor()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isOpReg() {
        return getOpType() == 0 || getOpType() == 2;
    }

    @Override
    public void onVerificationError(String errCode, String errMsg) {
        if (errCode.equals("7000"))
        {
            Log.e(TAG, "ERROR " + errCode + " 알수없는 오류");
            errorWithFinish();
        }

        if(errCode.equals("7001"))
        {
            Log.e(TAG, "ERROR " + errCode + " 시간 수동설정 오류");
            ShowDialogError("시간 수동설정 오류","시간을 수동으로 설정한 경우 인증을 사용하실수 없습니다.");
            return;
        }

        if(errCode.equals("7002"))
        {
            // Stored in a field so that onDestroy can remove the lock view's pending runnable.
            lockView = findViewById(R.id.lock_layout);
            lockView.setListener(authListener);
            lockView.setCheckLock(getAuthFailManager());
        }
    }

    @Override
    public void showDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        ShowDialog(title, message, okListener);
    }

    @Override
    public void onVerificationSuccess() {
        // When isShowFailCount is true, the restart waits until the user taps OK on the fail-count
        // dialog; otherwise it happens at once.
        if(isShowFailCount())
        {
            showAuthFailCountDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    start();
                }
            });
        }
        else {
            start();
        }
    }

    /**
     * With failCount 2, maxFailCount 5 and lockTimeMinutes 10 this reads "현재 인증을 2회 실패했습니다. 5회이상 실패시
     * 10분동안 인증을 사용하실 수 없습니다."
     */
    public void showAuthFailCountDialog(DialogInterface.OnClickListener okListener) {
        // This goes through showDialog to ShowDialog, so it replaces any AuthDialog that is
        // already showing.
        showDialog("인증",
                "현재 인증을 " + getAuthFailManager().getFailCount()
                + "회 실패했습니다. " + getAuthFailManager().maxFailCount
                + "회이상 실패시 " + getAuthFailManager().lockTimeMinutes
                + "분동안 인증을 사용하실 수 없습니다.",
                okListener);
    }

    @Override
    public void OnError(int errCode, String errMsg) {
        if (errCode == 0) {
            cancelWithFinish();
        } else if (errCode == 3) {

            if(2 == getUserSelectVerification() && mFingerPrintView != null)
            {
                // The lock state is read from a new IOnePassManager for this user and customer. If
                // it is locked, the sensor is stopped and the 7002 path shows the lock view.
                boolean lock = new IOnePassManager(this, getAuthUserId(), getCustomerCd()).isAuthenticationLock();

                if(lock){
                    mFingerPrintView.stopFingerprint();
                    onVerificationError("7002", "실패횟수 초과로 인증 잠김");
                }
            }

        } else if (errCode == 2) {
            nonexistentFingerprintWithFinish();
            return;
        }

    }

    @Override
    public void OnResult(byte[] result) {

        setResult(result);
    }

    @Override
    public void OnChangeVerification() {
        ShowChangeAuth();
    }

    /**
     * Any open DDialog is dismissed first, so only one is ever shown. The new dialog's listener
     * passes the chosen type to changeAuthType and ignores deviceInfo.
     */
    public void ShowChangeAuth(){
        if(ddialog != null && ddialog.isShowing()){
            ddialog.dismiss();
            ddialog = null;
        }

        ddialog = new DDialog(this,getCustomerCd(),getAuthUserId(),getUserSelectVerification(), new DDialog.OnDeviceChangeListener() {
            @Override
            public void changeAuthDevice(int type,String deviceInfo) {
                changeAuthType(type);
            }
        });

        // Only the verification types registered for this user are offered
        try {
            ddialog.authTypeList = CustomerDBHelper.getInstance(ddialog.getContext()).getAuthTypeList(ddialog.customerCd, ddialog.userId);
            // All three items are marked unavailable first, and the loop then makes available only
            // the types found in the list. For example, a list of [4, 2] leaves pattern
            // unavailable and makes passcode and fingerprint available.
            ddialog.patternItem.setUnavailable();
            ddialog.passCodeItem.setUnavailable();
            ddialog.fingerPrintItem.setUnavailable();
            for (Integer type : ddialog.authTypeList) {
                int authType = type;
                Log.e("TEST", "" + authType);
                if (authType == 128) {
                    ddialog.patternItem.setAvailable();
                    // Each value matches at most one type, and values other than 128, 4 or 2
                    // change nothing.
                    continue;
                }
                if (authType == 4) {
                    ddialog.passCodeItem.setAvailable();
                    continue;
                }
                if (authType == 2) {
                    ddialog.fingerPrintItem.setAvailable();
                }
            }
        } catch (Exception e) {
            // If the lookup fails, the dialog is still shown with whatever availability had been
            // set before the exception.
            e.printStackTrace();
        }

        ddialog.show();
    }

    /**
     * Dismisses and drops any AuthDialog that is showing, so the new title, message and OK
     * listener replace it.
     */
    public void ShowDialog(String title, String msg,  final DialogInterface.OnClickListener okListener){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }

        dialog = new AuthDialog(this);
        dialog.titleView.setText(title);
        dialog.messageView.setText(msg);

        dialog.setOkListener(okListener);
        dialog.show();
    }

    /**
     * Tapping OK finishes the activity with an error result.
     */
    public void ShowDialogError(String title, String message){
        ShowDialog(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    errorWithFinish();
            }
        });
    }

    public void initEvent() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWithFinish();
            }
        });
    }


    public void initPassCode() {
        // Each init method builds an AuthenticatorInfo2 from the customer code, user id and op
        // type, and passes two layouts: one for registration and one for authentication. This
        // activity is passed both as the context and as the listener.
        AuthenticatorInfo2 authenticatorInfo = new AuthenticatorInfo2(getCustomerCd(), getAuthUserId(), getOpType());

        mPassCodeView = new PinAuthView(this);
        mPassCodeView.setup(this, option, R.layout.view_passcode_reg, R.layout.view_passcode_auth, authenticatorInfo, this);
        mPassCodeView.attachTo(R.id.main_layout);
    }

    public void initFingerPrint() {
        AuthenticatorInfo2 authenticatorInfo = new AuthenticatorInfo2(getCustomerCd(), getAuthUserId(), getOpType());
        mFingerPrintView = new FingerprintAuthView(this);
        mFingerPrintView.setup(this, option, R.layout.view_finger_print_reg, R.layout.view_finger_print_auth, authenticatorInfo, this);
        mFingerPrintView.attachTo(R.id.main_layout);
    }

    public void initPatten() {
        AuthenticatorInfo2 authenticatorInfo = new AuthenticatorInfo2(getCustomerCd(), getAuthUserId(), getOpType());
        mPatternView = new PatternAuthView(this);
        mPatternView.setup(this, option, R.layout.view_pattern_reg, R.layout.view_pattern_auth, authenticatorInfo, this);
        mPatternView.attachTo(R.id.main_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if(ddialog != null){
            ddialog.dismiss();
            ddialog = null;
        }

        if(lockView != null){
            lockView.handler.removeCallbacks(lockView.lockRunnable);
            lockView.handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFingerPrintSetting) {
            // Relies on the fingerprint view existing whenever the flag is true.
            mFingerPrintView.startRegistration();
        }

        isFingerPrintSetting = false;
    }

    /**
     * Resets only the view that matches the current selection. Pattern is cleared and re-enabled,
     * fingerprint restarts registration and listening, and passcode returns to step 0. Null checks
     * cover views that were never created.
     */
    public void start() {

        if(128 == getUserSelectVerification() && mPatternView != null)
        {
            mPatternView.patternLockView.clearPattern();
            mPatternView.patternLockView.setEnabled(true);
        }

        if(2 == getUserSelectVerification() && mFingerPrintView != null)
        {
            mFingerPrintView.startRegistration();
            mFingerPrintView.startFingerprint();
        }

        if(4 == getUserSelectVerification() && mPassCodeView != null)
        {
            mPassCodeView.setStep(0);
        }
    }

    @Override
    public void onBackPressed() {
        cancelWithFinish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(4 == getUserSelectVerification())
        {
            if(mPassCodeView != null && (requestCode == 1077 || requestCode == 1078)) {
                if (resultCode == RESULT_OK) {
                    String returnResultCode = data.getStringExtra(EvroViaActivity.RESULT_CODE);
                    byte[] returnResultValue = data.getByteArrayExtra(EvroViaActivity.RESULT_DATA);

                    if (returnResultCode.equals(EvroViaActivity.RESULT_SUCCESS)) {
                        // In registration mode, step 0 takes the first entry and step 1 takes the
                        // confirming entry. Outside registration, one entry is set as password1
                        // and checked at once.
                        if(mPassCodeView.isRegistrationMode()) {
                            if (mPassCodeView.step == 0) {
                                // The field shows a fixed six-asterisk mask; the entered bytes go
                                // only to setPassword1.
                                mPassCodeView.viewHolder.passcodeEdit1.setText("******");
                                mPassCodeView.setPassword1(returnResultValue);
                                mPassCodeView.setStep(1);

                                // Returning here skips verifyAndDeliver until the second entry
                                // arrives in a later result.
                                return;
                            } else {
                                mPassCodeView.viewHolder.passcodeEdit2.setText("******");
                                mPassCodeView.setPassword2(returnResultValue);
                            }
                        }
                        else
                        {
                            mPassCodeView.setPassword1(returnResultValue);
                        }

                        mPassCodeView.verifyAndDeliver();
                    }
                }
            }
        }
    }

}
