package kr.co.solveza.ionepass.verification.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.solveza.ionepass.lib.R;

/**
 * Lists pattern (128), PIN (4) and fingerprint (2). The screen marks each one available or not;
 * tapping an available one that is not the current method hands its type to the listener and
 * closes the dialog.
 */
public class DDialog extends Dialog {

    public interface OnDeviceChangeListener {
        void changeAuthDevice(int type, String deviceInfo);
    }

    /** One row of the list: its icons for current / available / unavailable. */
    public class Item {
        public final int type;
        public final View row;
        public final ImageView img;
        public final int onRes, offRes, disableRes;
        public boolean available;

        Item(int type, int rowId, int imgId, int onRes, int offRes, int disableRes) {
            this.type = type;
            this.row = findViewById(rowId);
            this.img = findViewById(imgId);
            this.onRes = onRes;
            this.offRes = offRes;
            this.disableRes = disableRes;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (available && Item.this.type != userSelectVerification && listener != null) {
                        listener.changeAuthDevice(Item.this.type, "");
                        dismiss();
                    }
                }
            });
            setUnavailable();
        }

        public void setAvailable() {
            available = true;
            row.setEnabled(true);
            img.setImageResource(type == userSelectVerification ? onRes : offRes);
        }

        public void setUnavailable() {
            available = false;
            row.setEnabled(false);
            img.setImageResource(disableRes);
        }
    }

    public List<Integer> authTypeList = new ArrayList<>();
    public String customerCd;
    public String userId;
    public int userSelectVerification;
    public OnDeviceChangeListener listener;
    public Item patternItem;
    public Item passCodeItem;
    public Item fingerPrintItem;

    public DDialog(Context context, String customerCd, String userId, int userSelectVerification, OnDeviceChangeListener listener) {
        super(context, R.style.fullScreenDialog);
        this.customerCd = customerCd;
        this.userId = userId;
        this.userSelectVerification = userSelectVerification;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_auth_select_device);

        patternItem = new Item(128, R.id.setting_patten, R.id.setting_patten_img, R.drawable.button_pattern_on, R.drawable.button_pattern_off, R.drawable.button_pattern_disable);
        passCodeItem = new Item(4, R.id.setting_passcode, R.id.setting_passcode_img, R.drawable.button_pin_on, R.drawable.button_pin_off, R.drawable.button_pin_disable);
        fingerPrintItem = new Item(2, R.id.setting_fingerprint, R.id.setting_fingerprint_img, R.drawable.button_finger_on, R.drawable.button_finger_off, R.drawable.button_finger_disable);
        // OTP is not offered here
        ((ImageView) findViewById(R.id.setting_motp_img)).setImageResource(R.drawable.button_swotp_off);
        findViewById(R.id.setting_motp).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.select_auth);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
