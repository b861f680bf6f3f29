/*
 * Builds a non-cancelable dialog from a fixed layout, with a title, a message and two buttons that
 * start hidden. Button colors come from the nav colors of the configured auth option when those
 * are present and non-empty, and from built-in defaults otherwise. initViews runs once from the
 * constructor and sets every view field. setOkListener then wires and reveals the OK button.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.auth.util.AuthUtils;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassAuthOption;
import kr.co.solveza.ionepass.lib.core.IOnePassConfig;

public class AuthDialog extends Dialog {

    public View contentView;
    public TextView titleView;
    public TextView messageView;
    public Button okButton;
    public Button cancelButton;

    public IOnePassAuthOption authOption;

    /**
     * Because initViews runs here, every view field is set before any setter such as setOkListener
     * can be called.
     */
    public AuthDialog(Context context) {
        super(context, R.style.fullScreenDialog);
        initViews();
    }

    /**
     * Declared final because the constructor calls it; the no-title feature must be requested
     * before setContentView adds content, or the window throws.
     */
    public final void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_auth_default,null, false);
        setContentView(contentView);
        // Width fills the screen and height wraps the content, and the theme's window background
        // is replaced by a transparent one.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        authOption = IOnePassConfig.getIOnePassAuthOption(getContext());

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        okButton = findViewById(R.id.btn_ok);
        // Both buttons start hidden; only setOkListener here makes the OK button visible.
        okButton.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.GONE);

        // The defaults share one background color and differ only in text color.
        final String cancelDefaultColor = "#4b26eb";
        final String cancelDefaultFontColor = "#4019e9";

        final String okDefaultColor = "#4b26eb";
        final String okDefaultFontColor = "#e5e0fc";
        if (authOption !=null) {
            try {
                // A non-empty nav background color is used for both buttons, and likewise the nav
                // font color; only missing or empty values fall back to the per-button defaults.
                String okBgColor = (authOption.getNavBackgroundColor()!=null && !authOption.getNavBackgroundColor().equals(""))?
                        authOption.getNavBackgroundColor() : okDefaultColor;
                String cancelBgColor = (authOption.getNavBackgroundColor()!=null && !authOption.getNavBackgroundColor().equals(""))?
                        authOption.getNavBackgroundColor() : cancelDefaultColor;
                String okFontColor  = (authOption.getNavFontColor()!=null && !authOption.getNavFontColor().equals(""))?
                        authOption.getNavFontColor() : okDefaultFontColor;
                String cancelFontColor  = (authOption.getNavFontColor()!=null && !authOption.getNavFontColor().equals(""))?
                        authOption.getNavFontColor() : cancelDefaultFontColor;

                // A malformed color string makes Color.parseColor throw, which is caught below and
                // leaves later buttons unstyled; a bad font color, for example, leaves OK with its
                // new background but the cancel button untouched.
                okButton.setBackground(AuthUtils.createRoundedBackground(okBgColor, null));
                okButton.setTextColor(Color.parseColor(okFontColor));
                cancelButton.setBackground(AuthUtils.createRoundedBackground(cancelBgColor, null));
                cancelButton.setTextColor(Color.parseColor(cancelFontColor));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Back presses and outside touches do not close the dialog, so it closes through its
        // buttons or a direct dismiss call.
        setCancelable(false);
    }

    /**
     * Dismisses first, then calls the listener with this dialog and 0 as the which value, and
     * returns the dialog for chaining. A null listener shows up only when the button is clicked.
     */
    public AuthDialog setOkListener(final DialogInterface.OnClickListener listener) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(AuthDialog.this, 0);
            }
        });
        okButton.setVisibility(View.VISIBLE);
        return this;
    }
}
