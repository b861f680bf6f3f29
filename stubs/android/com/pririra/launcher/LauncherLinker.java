// Stand-in for LauncherLinker of the call-launcher SDK (com.pririra.launcher, not served).
// It keeps the service id, server and agreement the app hands it in its own preferences and talks
// to no server: a cloud message is its own when it names the service id the SDK was set up with
// and the user agreed to that service; running it only reports back to the listener.
package com.pririra.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LauncherLinker {
    private static final int RESULT_OK = 0;
    private static final int RESULT_NOT_READY = -1;

    private final SharedPreferences prefs;
    private final LauncherListener listener;

    public LauncherLinker(Context context) {
        this(context, null);
    }

    public LauncherLinker(Context context, LauncherListener listener) {
        this.prefs = context.getApplicationContext().getSharedPreferences("pririra_launcher", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public void initPririraSDK(String sid, String server) {
        prefs.edit().putString("sid", sid).putString("server", server).apply();
        report(RESULT_OK, "init " + sid);
    }

    public void setServiceAgreement(String appName, String sid, boolean agree) {
        prefs.edit().putBoolean("agree_" + sid, agree).putString("app_name", appName).apply();
        report(RESULT_OK, "agreement " + agree);
    }

    public boolean isCloudMessageForFCC(Intent intent) {
        String sid = prefs.getString("sid", null);
        return sid != null && prefs.getBoolean("agree_" + sid, false)
                && sid.equals(intent.getStringExtra("sid"));
    }

    public void runPririraService(Intent intent) {
        if (isCloudMessageForFCC(intent)) {
            report(RESULT_OK, "service " + intent.getExtras());
        } else {
            report(RESULT_NOT_READY, "not a message of this service");
        }
    }

    private void report(int code, String message) {
        if (listener != null) {
            listener.recvLauncherResult(code, message);
        }
    }
}
