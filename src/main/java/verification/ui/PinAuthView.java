/*
 * Builds the PIN screen on top of BaseAuthView. Tapping a PIN field sets the step, and
 * onStepChanged opens the keypad activity half a second later: step 0 opens the first entry and
 * any other step opens the confirmation. The keypad is started for a result with request code 1077
 * or 1078, so its result arrives in the hosting activity's onActivityResult rather than in this
 * view. onStepError turns the base class's step codes into dialogs through the listener, and a
 * mismatch restarts at step 0.
 */
package verification.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.lib.core.ikey.IOneKey;
import kr.co.solveza.ionepass.verification.listener.VerificationListener;
import evrovia.EvroViaActivity;

public class PinAuthView extends BaseAuthView {
    public PinViewHolder viewHolder;

    public PinAuthView(Context context) {
        super(context);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a keypad instance already on top instead of
     * stacking a new one. The extras set the encoding type to the SHA-256 constant and turn on the
     * auto-result setting.
     */
    private Intent getKeyboardIntent() {
        Intent intentIsc = new Intent(activity, IOneKey.class);
        intentIsc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentIsc.putExtra(EvroViaActivity.SETTING_ENCTYPE, EvroViaActivity.ENTYPE_SHA256);
        intentIsc.putExtra(EvroViaActivity.SETTING_AUTO_RESULT, true);

        return intentIsc;
    }

    @Override
    public void bindViews(View parentView, IOnePassAuthOption option) {
        viewHolder = new PinViewHolder(parentView, option);

        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnError(CODE_CANCEL, "");
                }
            }
        });
    }

    @Override
    public void onStepError(int stepCode) {
        // The first and second missing entries show the same prompt. Only a mismatch also resets
        // to step 0, which reopens the first keypad after the delay.
        if (stepFirstInput == stepCode) {
            if (listener != null) {
                listener.showDialog("인증", "PIN번호를 입력해주세요", new DismissListener(this));
            }
        }
        if (stepSecondInput == stepCode) {
            if (listener != null) {
                listener.showDialog("인증", "PIN번호를 입력해주세요", new DismissListener(this));
            }
        }
        if (stepMismatch == stepCode) {
            if (listener != null) {
                listener.showDialog("인증", "PIN번호가 일치하지 않습니다. 다시 입력해주세요", new DismissListener(this));
            }
            setStep(0);
        }
    }

    @Override
    public void onStepChanged(int step) {
        if (step == 0) {
            // new Handler() binds to the calling thread's Looper, so setStep must be called on a
            // thread that has one, such as the UI thread that runs these click handlers.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPasswordKeyboard();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openConfirmKeyboard();
                }
            }, 500);
        }
    }

    public void openPasswordKeyboard() {
        Intent intentIsc = getKeyboardIntent();
        intentIsc.putExtra(EvroViaActivity.SETTING_TITLE, "비밀번호");
        intentIsc.putExtra(EvroViaActivity.SETTING_SUB_TITLE, "비밀번호 6자리를 입력해주세요");
        // Request code 1077 marks the first entry and 1078 marks the confirmation, so the
        // activity's result handler can tell them apart.
        activity.startActivityForResult(intentIsc, 1077);
        // Sets the library's open animation for the incoming keypad and none for the screen it
        // covers.
        activity.overridePendingTransition(R.anim.open, R.anim.none);
    }

    public void openConfirmKeyboard() {
        Intent intentIsc = getKeyboardIntent();
        intentIsc.putExtra(EvroViaActivity.SETTING_TITLE, "비밀번호입니다.");
        intentIsc.putExtra(EvroViaActivity.SETTING_SUB_TITLE, "비밀번호 6자리를 다시 입력해주세요");
        activity.startActivityForResult(intentIsc, 1078);
        activity.overridePendingTransition(R.anim.open, R.anim.none);
    }

    public class PinViewHolder {
        public TextView passcodeEdit1;
        public TextView passcodeEdit2;
        public Button cancelButton;
        public TextView bodyText1;
        public TextView bodyText2;

        public Button changeButton;

        public PinViewHolder(View view, IOnePassAuthOption option) {
            passcodeEdit1 = view.findViewById(R.id.passcode_edit1);
            Button verifyButton = view.findViewById(R.id.passcode_reg_btn);
            cancelButton = view.findViewById(R.id.passcode_cancel_btn);
            bodyText1 = view.findViewById(R.id.body_font1);

            passcodeEdit1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setStep(0);
                }
            });

            // A null option or a bad colour string throws inside the try and is ignored.
            try{ if (option.getFontColor() != null && !option.getFontColor().equals("")) bodyText1.setTextColor(Color.parseColor(option.getFontColor())); } catch (Exception e){ }

            // Registration wires a second field that opens the confirm keypad through step 1.
            // Verification instead wires the change button, whose visibility comes from
            // getChangeButtonVisibility.
            if (isRegistrationMode()) {
                passcodeEdit2 = view.findViewById(R.id.passcode_edit2);
                bodyText2 = view.findViewById(R.id.body_font2);

                passcodeEdit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setStep(1);
                    }
                });

                try{ if (option.getFontColor() != null && !option.getFontColor().equals("")) bodyText2.setTextColor(Color.parseColor(option.getFontColor())); } catch (Exception e){ }
            } else {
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
