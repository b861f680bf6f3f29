/*
 * Receives push messages and copies each message's data map into a Bundle on an Intent with the
 * C2DM receive action. LauncherLinker then decides whether that Intent is its own; if so, the
 * Intent is handed over and the base service never sees the message. Below API level 19, or for
 * other messages, handling falls through to the base class. A new token first goes to the base
 * class, then LauncherLinker is initialised with the app id and Global's access server.
 */
package com.obtevia.mcapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pririra.launcher.LauncherLinker;
import com.google.firebase.messaging.RemoteMessage;
import com.obtevia.mcapp.common.Global;

import java.util.Map;

public class BelrarelFirebaseMessagingService extends app.push.DefaultGcmService {

    /**
     * Created lazily in onNewToken and kept afterwards. onMessageReceived builds its own local
     * instance instead of using this field.
     */
    private LauncherLinker launcherLinker = null;

    public BelrarelFirebaseMessagingService(){

    }

    /**
     * FCC type push messages are handed to the Pririra service;
     * all other messages go to the default handling.
     *
     * @param remoteMessage received message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mIntent = new Intent();
            mIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            Bundle bundle = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            // Keys come from a map, so each key appears once in the Bundle.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                bundle.putString(key, value );
            }
            mIntent.putExtras(bundle);

            LauncherLinker launcherLinker = new LauncherLinker(getApplicationContext());
            if (launcherLinker.isCloudMessageForFCC(mIntent)) {
                launcherLinker.runPririraService(mIntent);
                return;

            }
        }

        /**
         FCC 타입이 아닌 경우는 기존 처러
         */
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        // Deleted messages are only logged; nothing is refetched or recovered.
        Log.e("" , "Messageon DeletedMessages");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if(launcherLinker == null) {
            launcherLinker = new LauncherLinker(getApplicationContext());
        }
        launcherLinker.initPririraSDK("PRIRIRA_APP_ID_PLACEHOLDER", Global.INSTANCE.getPRIRIRA_ACCESS_SERVER());
    }
}
