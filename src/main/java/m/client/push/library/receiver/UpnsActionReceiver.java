/*
 * Handles broadcast requests for UPNS push operations. Each request is dispatched by its "BUNDLE"
 * string extra either to a matching UpnsPushStrategy call or straight to UPNSJobService. On every
 * broadcast it first stores the context, loads the push configuration and resets the job service's
 * connection time, and only then reads the bundle. Most strategy branches use an anonymous
 * subclass whose taskCompleted reply is a "<package>.ACTION_COMPLETED" broadcast carrying API_TYPE
 * "UPNS", a reply bundle name and the result map as text. A few branches only log or update
 * storage instead. Any exception thrown while dispatching is caught and logged, so the receiver
 * itself never throws.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import common.LogConfig;
import common.LogHelper;
import common.MessageAckInfo;
import common.PushRegistInfo;
import common.SendMessageInfo;

import push.lib.PushManager;

import m.client.push.library.service.UPNSJobService;

import app.push.UpnsPushStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import util.PushUtils;

import java.util.Map;

public class UpnsActionReceiver extends BroadcastReceiver {
    /**
     * Log tag for the LogConfig.d calls, including those made from inside the anonymous strategy
     * callbacks.
     */
    private static final String TAG = UpnsActionReceiver.class.getSimpleName();
    /**
     * Set on each onReceive and read by the strategy callbacks through
     * UpnsActionReceiver.this.context, so any callback that fires later uses whatever context this
     * instance stored last.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This must come first, because the subscribe, pub-ack and callback paths below read the
        // field rather than the parameter.
        this.context = context;
        try {
            // Loads the push configuration before any strategy or job-service call needs it, on
            // every broadcast whatever the bundle.
            PushManager.getInstance().initPushConfigInfo(context);

            // The connection time is reset even for broadcasts that turn out to have no bundle or
            // an unsupported one.
            UPNSJobService.getInstance().resetConnectionTime();

            String bundle = intent.getStringExtra("BUNDLE");
            // A broadcast without a "BUNDLE" extra is treated as a request to subscribe. It sends
            // no completion broadcast and skips all dispatching below.
            if (bundle == null) {
                LogHelper.i("[UpnsActionReceiver] Empty Bundle !!");
                UPNSJobService.getInstance().actionSubscribe(context);
                return;
            } else {
                LogHelper.v(intent.getStringExtra("LOCAL_BROADCAST"));

                // If the action or the extras are null, these calls throw, and the outer catch
                // only logs it, so nothing is dispatched.
                LogHelper.i(intent.getAction().toString());
                LogHelper.i(intent.getExtras().toString());

                // A mismatched action is only logged, and dispatch still goes ahead on the bundle
                // value alone.
                if (!intent.getAction().equals(context.getPackageName() + ".ACTION_UPNS")) {
                    LogHelper.i("[UpnsActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_UPNS");
                }

                // Bundle names are compared exactly, leading dot included. A request name
                // generally maps to a reply name without "UPNS_", for example ".UPNS_REG_USER" is
                // answered with ".REG_USER".
                if (bundle.equals(".UPNS_IS_REGISTERED_SERVICE")) {
                    // The check-on request reads its info from "upns_checkon_info", while the
                    // register and user branches read "regist_push_info". A missing or differently
                    // typed extra makes the cast yield null or throw.
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("upns_checkon_info");

                    // The strategy reports back through taskCompleted. This callback logs the
                    // result map at warning level before building the reply.
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            LogHelper.w(result.toString());
                            // The reply action is derived from the package name, for example
                            // package "com.example.app" gives "com.example.app.ACTION_COMPLETED".
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                            // RESULT carries the map only in its toString form, so listeners get
                            // text rather than a map.
                            intent.putExtra("RESULT", result.toString());
                            // The reply goes out through PushUtils.sendBroadcast, using the stored
                            // context field.
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.checkOnService(context, pInfo);
                } else if (bundle.equals(".UPNS_REG_PUSHSERVICE")) {
                    // Registration of the push service uses the PushRegistInfo passed in
                    // "regist_push_info".
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.registService(context, pInfo);

                } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE")) {
                    // Unregistering needs no info extra, and only the context is passed.
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.unRegistService(context);

                } else if (bundle.equals(".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE")) {
                    // Same unregister call as the branch above, but this callback only logs, so no
                    // ".ACTION_COMPLETED" broadcast is sent for the change variant.
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
                        }
                    }.unRegistService(context);

                } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER")) {
                    // Registers the service and the user in one strategy call, using the same
                    // "regist_push_info" extra.
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.registServiceAndUser(context, pInfo);

                } else if (bundle.equals(".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE")) {
                    // Makes the same registServiceAndUser call as the branch above. Its reply
                    // bundle ".REG_SERVICE_AND_USER_FOR_CHANGE" lets listeners tell the change
                    // variant apart.
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.registServiceAndUser(context, pInfo);

                } else if (bundle.equals(".UPNS_REG_USER")) {
                    // User registration alone, answered with ".REG_USER".
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");
                            intent.putExtra("BUNDLE", ".REG_USER");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.registPushUser(context, pInfo);

                } else if (bundle.equals(".UPNS_UNREG_USER")) {
                    // User unregistration also takes its PushRegistInfo from "regist_push_info".
                    PushRegistInfo pInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".UNREG_USER");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.unregistPushUser(context, pInfo);


                } else if (bundle.equals(".UPNS_SEND_MESSAGE")) {
                    // Message sending takes a SendMessageInfo from "send_msg_info" instead of
                    // registration info.
                    SendMessageInfo sendInfo = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".SEND_MESSAGE");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.sendMessage(context, sendInfo);

                } else if (bundle.equals(".UPNS_READ_CONFIRM")) {
                    // A read acknowledgement takes its MessageAckInfo from "read_msg_info" and is
                    // answered with ".READ_CONFIRM".
                    MessageAckInfo msgInfo = (MessageAckInfo) intent.getSerializableExtra("read_msg_info");
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".READ_CONFIRM");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.sendReadAck(context, msgInfo);

                } else if (bundle.equals(".UPNS_RECEIVE_CONFIRM")) {
                    // A receive confirmation uses the separate "receive_msg_info" key. If that
                    // extra is missing, msgInfo is null and getStatus throws into the outer catch.
                    MessageAckInfo msgInfo = (MessageAckInfo) intent.getSerializableExtra("receive_msg_info");
                    // Status "1" is acknowledged directly through the job service with the
                    // message's unique key, and no completion broadcast is sent. Any other status,
                    // null included since the literal is the receiver of equals, goes through
                    // sendSentAck and is answered with ".RECEIVE_CONFIRM".
                    if ("1".equals(msgInfo.getStatus())) {
                        UPNSJobService.getInstance().actionPubAck(this.context, msgInfo.getMsgUniqueKey());
                    } else {
                        new UpnsPushStrategy() {
                            @Override
                            public void taskCompleted(Map<String, String> result) {
                                Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                                intent.putExtra("API_TYPE", "UPNS");
                                LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + result.toString());
                                intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                                intent.putExtra("RESULT", result.toString());
                                PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                            }
                        }.sendSentAck(context, msgInfo);
                    }


                } else if (bundle.equals(".UPNS_REG_GROUP")) {
                    // Group info arrives as a raw string and is handed to the strategy unparsed.
                    String groupInfo = intent.getStringExtra("group_info");

                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".REG_GROUP");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.regGroup(context, groupInfo);

                } else if (bundle.equals(".UPNS_UNREG_GROUP")) {
                    // Unregistering a group reads the same "group_info" key as registering one,
                    // and is answered with ".UNREG_GROUP".
                    String groupInfo = intent.getStringExtra("group_info");

                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
                            intent.putExtra("BUNDLE", ".UNREG_GROUP");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.unregGroup(context, groupInfo);
                } else if (bundle.equals(".UPNS_SUBSCRIBE")) {
                    // Stores false under "UPNS_STOP" before asking the job service to subscribe,
                    // so the stored stop flag is cleared on every explicit subscribe request.
                    PushUtils.setBoolToStorage("UPNS_STOP", false, context);
                    UPNSJobService.getInstance().actionSubscribe(this.context);

                } else if (bundle.equals(".UPNS_INITBADGENO")) {
                    // badgeJson stays null if the extra fails to parse as JSON, and initBadgeNo is
                    // then called with null instead of the branch being skipped.
                    JSONObject badgeJson = null;
                    try {
                        badgeJson = new JSONObject(intent.getStringExtra("badge_info"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            Intent intent = new Intent(UpnsActionReceiver.this.context.getPackageName() + ".ACTION_COMPLETED");
                            intent.putExtra("API_TYPE", "UPNS");
                            LogConfig.d(UpnsActionReceiver.TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());
                            intent.putExtra("BUNDLE", ".INITBADGENO");
                            intent.putExtra("RESULT", result.toString());
                            PushUtils.sendBroadcast(UpnsActionReceiver.this.context, intent);
                        }
                    }.initBadgeNo(context, badgeJson);
                } else if (bundle.equals(".UPNS_APPALIVE")) {
                    // As with the badge branch, a JSON parse failure leaves aliveJson null and the
                    // request is still made.
                    JSONObject aliveJson = null;
                    try {
                        aliveJson = new JSONObject(intent.getStringExtra("app_alive_info"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The app-alive request sends no completion broadcast back.
                    new UpnsPushStrategy() {
                        @Override
                        public void taskCompleted(Map<String, String> result) {
                            LogHelper.d("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + result.toString());
                            // This uses the captured onReceive parameter rather than the field,
                            // and records the "UPNS_APPALIVE_UPDATE" marker once the request
                            // completes.
                            PushUtils.setAppAliveUpdate(context, "UPNS_APPALIVE_UPDATE");
                        }
                    }.reqAppAvlie(context, aliveJson);
                } else if (bundle.equals(".ALARM_ON")) {
                    // Turn the screen on and release it again after one second
                    if (!UPNSJobService.getInstance().getIsScreenOn()) {
                        // The screen lock is only acquired when the job service reports the screen
                        // as off.
                        UPNSJobService.getInstance().setScreenLock(true, context);
                        LogHelper.i("SCREEN ON");
                    }
                    // A handler on the main looper makes the release run on the main thread about
                    // 1000 ms later, whichever thread delivered the broadcast.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The release checks the current screen state, not whether this branch
                            // acquired the lock. So a screen that was already on when the alarm
                            // arrived is also released after one second.
                            if (UPNSJobService.getInstance().getIsScreenOn()) {
                                UPNSJobService.getInstance().setScreenLock(false, context);
                                LogHelper.i("SCREEN OFF");
                            }
                        }
                    }, 1000L);
                } else {
                    // Unknown bundle values are only logged, and no completion broadcast is sent.
                    LogConfig.d(TAG, "[UpnsActionReceiver] Not supported UPNS action!");
                }
            }
        } catch (Exception e) {
            // Failures such as bad casts, null extras or a null action end up here and are logged,
            // so the caller gets no reply broadcast for that request.
            LogHelper.getTraceLog(e);
        }
    }
}
