/*
 * Serves as the base for the verification screens below. setup inflates one of two layouts
 * depending on config.level, applies colours from the option, adds the layout to this view, and
 * then lets the subclass find its children through bindViews. Subclasses store the user's input in
 * password1 and password2 and then call verifyAndDeliver or deliverResult, which pass the bytes to
 * the listener. Missing or mismatched input is sent back to the subclass through onStepError.
 * setup must run before any method that reads config, activity or listener, and attachTo places
 * the finished view into the activity.
 */
package verification.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Arrays;

import app.auth.util.AuthUtils;
import app.auth.verify2.PinLockGuard;
import app.model.AuthenticatorInfo2;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.verification.listener.VerificationListener;

public abstract class BaseAuthView extends LinearLayout {

    /**
     * Error codes passed to listener.OnError: the cancel buttons send CODE_CANCEL, a fingerprint
     * NOT_SUPPORT result sends CODE_NOT_REGISTERED, and a failed fingerprint verification sends
     * CODE_AUTH_FAILED.
     */
    public static int CODE_CANCEL = 0;
    public static int CODE_NOT_REGISTERED = 2;
    public static int CODE_AUTH_FAILED = 3;

    /**
     * Step codes that verifyAndDeliver passes to onStepError. They are separate from the 0/1
     * values that setStep stores in step.
     */
    public int stepFirstInput = 1001;
    public int stepSecondInput = 1002;
    public int stepMismatch = 1003;
    public int step = 0;

    public byte[] password1;             // 인증시의 입력값, 등록시의 1차 입력값
    public byte[] password2;             // 등록시의 2차 입력값

    public AuthenticatorInfo2 config;
    public VerificationListener listener;
    public Activity activity;

    public View rootView;

    /**
     * Built in setup from config.name and config.description. FingerprintAuthView reads its
     * maxFailCount and lockTimeMinutes when it builds the failure message.
     */
    public PinLockGuard attemptPolicy;

    public BaseAuthView(Context context) {
        super(context);

    }

    public void setup(Activity activity, IOnePassAuthOption option, int normalLayoutId, int ikeychainLayoutId, AuthenticatorInfo2 config, VerificationListener listener) {
        this.listener = listener;
        this.config = config;
        this.activity = activity;

        // config must be non-null, because its name is read here before anything is inflated.
        attemptPolicy = new PinLockGuard(activity, config.name, config.description);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Levels 0 and 2 are registration (see isRegistrationMode) and use normalLayoutId; every
        // other level uses ikeychainLayoutId.
        if(config.level == 0 || config.level == 2){
            rootView = inflater.inflate(normalLayoutId, null, false);
        } else {
            rootView = inflater.inflate(ikeychainLayoutId, null, false);
        }

        // Colours are applied only when an option is given. Each block catches its own exceptions,
        // so a bad colour string (Color.parseColor throws IllegalArgumentException) or a missing
        // view keeps the layout's default look and does not stop setup.
        if(option != null){
            RelativeLayout bg_layout = rootView.findViewById(R.id.bg_background);

            try{ if (option.getBackgroundColor() != null && !option.getBackgroundColor().equals("")) bg_layout.setBackgroundColor(Color.parseColor(option.getBackgroundColor())); } catch (Exception e){ e.printStackTrace(); }

            try{
                // The change button is styled only in the non-registration layout. The defaults
                // are a white fill with a #4b26eb border and text, replaced by the option's nav
                // colours when those are non-empty.
                if(config.level != 0 && config.level != 2){
                    String button_bgcolor = "#ffffff";
                    String button_bordercolor = "#4b26eb";

                    if (option.getNavBackgroundColor() != null && !option.getNavBackgroundColor().equals("")) button_bgcolor = option.getNavBackgroundColor();
                    if (option.getNavFontColor() != null && !option.getNavFontColor().equals("")) button_bordercolor = option.getNavFontColor();

                    Button auth_change_btn = rootView.findViewById(R.id.auth_change);

                    auth_change_btn.setBackground(AuthUtils.createRoundedBackground(button_bgcolor, button_bordercolor));
                    auth_change_btn.setTextColor(Color.parseColor(button_bordercolor));
                }
            } catch (Exception e){ e.printStackTrace(); }
        }

        // The layout was inflated without a parent, so it gets full-size params here.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rootView, param);

        // Called last, so subclasses can rely on rootView, config, activity and listener already
        // being set.
        bindViews(rootView, option);
    }

	// 사용자의 입력값을 점검하고 전달해야 할 값으로 변환 한다.
	public void verifyAndDeliver() {
		// In registration mode both entries must be present and byte-for-byte equal, or
		// onStepError gets the first missing step or stepMismatch and nothing is delivered. For
		// example, {1,2} and {1,3} give stepMismatch. In verification mode only password1 is
		// required.
		if (isRegistrationMode()) {
            if (password1 == null) { // 암호를 입력하라고 한다.
                onStepError(stepFirstInput);
                return;
            }
            if (password2 == null) { // 확인 암호를 입력하라고 한다.
                onStepError(stepSecondInput);
                return;
            }
            if (!Arrays.equals(password1, password2)) {   // 두번의 암호가 다르다.
                onStepError(stepMismatch);
                return;
            }
			byte[] bytes = null;
			try {
				if (password1 != null || password1.length > 0) {
					bytes = password1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (listener != null) {
				listener.OnResult(bytes);
			}

		} else {
            if (password1 == null) { // 암호를 입력하라고 한다.
                onStepError(stepFirstInput);
                return;
            }
            byte[] bytes = password1;

            if (listener != null) {
                listener.OnResult(bytes);
            }
		}
	}

	public abstract void bindViews(View view, IOnePassAuthOption option);

    public abstract void onStepError(int stepCode);

    public abstract void onStepChanged(int step);

    /**
     * Level 3 always hides the change button. Otherwise the button shows only when the customer
     * database lists at least two auth types for this config's name and description, and any
     * exception while reading the database leaves it hidden.
     */
    public int getChangeButtonVisibility() {
        if(config.level == 3){
            return GONE;
        } else {
            boolean bFinger = false;
            try {
                CustomerDBHelper db = CustomerDBHelper.getInstance(getContext());

                if (db.getAuthTypeList(config.name, config.description).size() >= 2) {
                    bFinger = true;
                }
            } catch (Exception e) {

            }

            if (bFinger) {
                return VISIBLE;
            } else {
                return GONE;
            }
        }
    }

	public boolean isRegistrationMode() {
		return config.level == 0 || config.level == 2;
	}

	public byte[] getPassword1() {
		return password1;
	}

	public byte[] getPassword2() {
		return password2;
	}

	public void setPassword1(byte[] password) {
		this.password1 = password;
	}

	public void setPassword2(byte[] password) {
		this.password2 = password;
	}

    /**
     * The step is stored before the subclass is notified, so onStepChanged can also read
     * this.step.
     */
    public void setStep(int step) {
        this.step = step;
        onStepChanged(step);
    }

    /**
     * The activity's container is cleared first, so this view is its only child. The container
     * must be a LinearLayout with the given id, and setup must already have set activity.
     */
    public void attachTo(int rootViewId) {
        LinearLayout uiWrapper = activity.findViewById(rootViewId);
        LayoutParams wrapperParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        uiWrapper.removeAllViews();
        uiWrapper.addView(this, wrapperParam);
    }

	/**
	 * Sends password1 to the listener without the entry and match checks of verifyAndDeliver. The
	 * fingerprint callbacks call it right after setting password1 from the returned data. If
	 * anything throws, the listener gets null.
	 */
	public void deliverResult() {
		byte[] bytes;
		try {
			bytes = password1;
			if (bytes == null && bytes.length <= 0) {
				bytes = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bytes = null;
		}

		if (listener != null) {
			listener.OnResult(bytes);
		}
	}
}
