/*
 * Reacts to a broadcast by reading the Intent's action and the SetSoundllyOn flag, which defaults
 * to false, from the app's private preferences file.
 */
package com.obtevia.mcapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Extends the AndroidX legacy WakefulBroadcastReceiver base class; onReceive as shown starts no
 * service.
 */
public class SoundllyBroadcastReceiver extends WakefulBroadcastReceiver
{
    public String url = "";
    public String comment = "";
    public String code = "";

    public Context cxt = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 쉐어드프리퍼런스에서 가져온다.
        boolean isSoundllyOn;
        final String action = intent.getAction();
        String dummy = "onReceive: " + action;

        final SharedPreferences prefs = context.getSharedPreferences("Shoppingnt_Prefs", Context.MODE_PRIVATE);

        isSoundllyOn = prefs.getBoolean("SetSoundllyOn", false);
    }

}
