package app.core.auth.sdk.verification.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import app.auth.util.AuthUtils;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;
import verification.ui.BaseAuthView;
import verification.ui.DismissListener;

/**
 * Pattern variant: the drawn dots become the secret ("048" for the diagonal). Registration takes
 * the pattern twice; authentication once. Input stays off until the screen's start() enables it.
 */
public class PatternAuthView extends BaseAuthView {
    public PatternLockView patternLockView;
    public TextView bodyText;

    public PatternAuthView(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View view, IOnePassAuthOption option) {
        patternLockView = view.findViewById(R.id.pattern_lock_view);
        bodyText = view.findViewById(R.id.body_font1);
        patternLockView.setEnabled(false);

        try{ if (option.getFontColor() != null && !option.getFontColor().equals("")) bodyText.setTextColor(Color.parseColor(option.getFontColor())); } catch (Exception e){ }

        view.findViewById(R.id.pattern_cancel_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnError(CODE_CANCEL, "");
                }
            }
        });

        Button changeButton = view.findViewById(R.id.auth_change);
        if (isRegistrationMode()) {
            changeButton.setVisibility(GONE);
        } else {
            changeButton.setVisibility(getChangeButtonVisibility());
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnChangeVerification();
                }
            });
        }

        patternLockView.addPatternLockListener(new PatternLockView.PatternLockViewListener() {
            @Override
            public void onStarted() { }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) { }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                byte[] value = AuthUtils.patternToString(patternLockView, pattern).getBytes();
                if (isRegistrationMode() && step == 0) {
                    setPassword1(value);
                    setStep(1);
                    return;
                }
                if (isRegistrationMode()) {
                    setPassword2(value);
                } else {
                    setPassword1(value);
                }
                verifyAndDeliver();
            }

            @Override
            public void onCleared() { }
        });
    }

    @Override
    public void onStepError(int stepCode) {
        if (stepMismatch == stepCode) {
            patternLockView.setViewMode(PatternLockView.WRONG);
            if (listener != null) {
                listener.showDialog("인증", "패턴이 일치하지 않습니다. 다시 입력해주세요", new DismissListener(this));
            }
            setPassword1(null);
            setPassword2(null);
            setStep(0);
        }
    }

    @Override
    public void onStepChanged(int step) {
        bodyText.setText(step == 0 ? (isRegistrationMode() ? R.string.title_view_patten_reg_msg : R.string.title_view_patten_msg) : R.string.message_pattern_detected);
        if (step != 0) {
            patternLockView.clearPattern();
        }
    }
}
