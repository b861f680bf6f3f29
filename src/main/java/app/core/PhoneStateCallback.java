package app.core;

import android.telephony.TelephonyCallback;

public class PhoneStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final CallLockManager owner;

    public PhoneStateCallback(CallLockManager callLockManager) {
        this.owner = callLockManager;
    }

    @Override
    public void onCallStateChanged(int state) {
        AppLog.Logger.e(RootCheckManager.decodeString(""), MediaParser.decode("") + state);
        switch (state) {
            case 1:
                AppLog.Logger.e(RootCheckManager.decodeString(""), MediaParser.decode("") + CallLockManager.getPhoneNumberStatic());
                CallLockManager.setPhoneNumberFor(this.owner, CallLockManager.getPhoneNumberStatic());
                CallLockManager.setHandledFlag(this.owner, true);
                return;
            default:
                return;
        }
    }
}
