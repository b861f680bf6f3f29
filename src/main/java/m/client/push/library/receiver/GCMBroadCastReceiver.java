/*
 * Receives the broadcast carrying push token extras and logs every extra with the registration_id
 * value masked. For each registration_id extra it starts a background task that builds a
 * PushRegistInfo from the stored CUID and CNAME, the app id, the device id and the phone number.
 * The task then asks GcmPushStrategy to register either the service only or the service and user,
 * depending on PushManager.sGcmRegType. The strategy callback rebroadcasts the result on
 * <package>.ACTION_COMPLETED with API_TYPE GCM. Afterwards the same incoming intent is redirected
 * to GcmIntentService, started as a wakeful service, and the receiver reports RESULT_OK.
 */
package m.client.push.library.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import push.lib.PushManager;

import java.util.Map;

import common.LogHelper;
import common.PushRegistInfo;

import app.push.GcmIntentService;
import app.push.GcmPushStrategy;
import app.push.VolleyLogClient;

import util.PushUtils;

/**
 * @brief GCM BroadCastReceiver
 * GCM Token(registration_id)을 수신 받아 Push 서비스 등록을 요청하는 BroadCastReceiver
 */
public class GCMBroadCastReceiver extends WakefulBroadcastReceiver {
    /**
     * Fully qualified class name, set in the constructor and used as the log tag; the anonymous
     * callbacks read it through GCMBroadCastReceiver.this.tag.
     */
    String tag;
    public GCMBroadCastReceiver() {
        this.tag = GCMBroadCastReceiver.class.getName();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i(tag , "|=================|");

        Bundle extras = intent.getExtras();
        // Registration happens inside this loop, so one background task is started for each key
        // that matches registration_id case-insensitively.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);

            // registration_id(토큰) 값은 로그에 남기지 않는다.
            String logValue = key.equalsIgnoreCase("registration_id") ? "****" : value.toString();
            // Logs the runtime class of each extra next to its value, so a token stored with an
            // unexpected type shows up in the log.
            Log.i(tag, "|" + (String.format("%s : %s (%s)",
                    key,
                    logValue,
                    value.getClass().getName())) + "|");

            if (key.equalsIgnoreCase("registration_id")) {
                // Read with the key exactly as it appears in the bundle, so a differently cased
                // key still resolves; it is final so the anonymous task can capture it.
                final String registrationId = extras.getString(key);
                // Storage reads and the server request run off the main thread; onReceive does not
                // wait, so the outcome is visible only through the ACTION_COMPLETED broadcast from
                // taskCompleted.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        try {
                            PushRegistInfo info = new PushRegistInfo();
                            // When nothing is stored under CUID or CNAME, both fall back to
                            // "GUEST", so the device is registered under that user id and name.
                            info.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                            info.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
                            info.setAppId(PushUtils.getAppId(context));
                            info.setDeviceId(PushUtils.getDeviceId(context));
                            info.setPhoneNum(PushUtils.getPhoneNumber(context));
                            // The push network id is fixed to "GCM", and the token becomes the
                            // push service id.
                            info.setPnsid("GCM");
                            info.setPsid(registrationId);

                            // REG_SERVICE_ONLY registers only the service and replies with BUNDLE
                            // .REG_PUSHSERVICE; any other value registers service and user and
                            // replies with .REG_SERVICE_AND_USER.
                            if (PushManager.sGcmRegType == PushManager.REG_SERVICE_ONLY) {
                                new GcmPushStrategy(){
                                    @Override
                                    public void taskCompleted(Map<String, String> result) {
                                        Log.i(GCMBroadCastReceiver.this.tag, "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
                                        // 결과를 Broadcast 코드를 넣어 전송
                                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                        intent.putExtra("RESULT", result.toString());
                                        PushUtils.sendBroadcast(context,intent);
                                    }
                                }.registService(context,info);
                            } else {
                                new GcmPushStrategy(){
                                    @Override
                                    public void taskCompleted(Map<String, String> result) {
                                        Log.i(GCMBroadCastReceiver.this.tag, "[GCMInstanceIDListenerService] task Completed! taskNo : " + result.toString());
                                        // 결과를 Broadcast 코드를 넣어 전송
                                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                        intent.putExtra("RESULT", result.toString());
                                        PushUtils.sendBroadcast(context,intent);
                                    }
                                }.registServiceAndUser(context,info);
                            }
                        } catch (Exception e) {
                            // The catch block sends no ACTION_COMPLETED broadcast itself; the
                            // trace is uploaded through VolleyLogClient only when
                            // PushUtils.mIsSendLog is set.
                            e.printStackTrace();
                            if (PushUtils.mIsSendLog) {
                                VolleyLogClient.getInstance(context).sendErrorLog(LogHelper.getTraceLog(e));
                            }
                        }

                        // The task result is not used; completion is reported only by the strategy
                        // callback.
                        return null;
                    }
                }.execute(null, null, null);
            }
        }
        Log.i(tag , "|=================|");

        // The original intent is reused with only its component replaced, so GcmIntentService
        // receives the same extras that were logged above.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Sets the result code to RESULT_OK for a sender that delivered this as an ordered
        // broadcast.
        setResultCode(Activity.RESULT_OK);
    }

}
