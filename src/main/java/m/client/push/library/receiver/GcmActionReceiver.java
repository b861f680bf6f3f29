/*
 * Dispatches library requests for the GCM push server. The BUNDLE extra names the operation, and
 * the matching branch reads its argument from a branch-specific extra and calls the corresponding
 * GcmPushStrategy method. Each anonymous strategy overrides taskCompleted and copies the result
 * map. In most branches it then broadcasts the map as a string on <package>.ACTION_COMPLETED with
 * API_TYPE GCM, using a reply code formed by replacing the request's leading .GCM_ with a dot.
 * When the property push type is ALL, several branches withhold that broadcast, and the app-alive
 * branch never broadcasts. The push config is initialised on every call before dispatch.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import push.lib.PushManager;

import java.util.HashMap;
import java.util.Map;

import common.LogConfig;
import common.LogHelper;
import common.MessageAckInfo;
import common.PushRegistInfo;
import common.SendMessageInfo;

import app.push.GcmPushStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import util.PushUtils;

/**
 * @brief UPNS 호출용 BroadcastReceiver
 * GCM push 서버에 요청하여 받은 PUSH 서비스 등록, 사용자 등록, 메시지 전송 등의 기능 비동기 처리를 위해 호출하는 BroadcastReceiver
 */
public class GcmActionReceiver extends BroadcastReceiver {
    /**
     * Short class name, used as the tag for LogConfig.d calls in the callbacks.
     */
    private static final String TAG = GcmActionReceiver.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Pushconfig 값 설정
        PushManager.getInstance().initPushConfigInfo(context);

        // Exceptions thrown while reading the intent or starting a strategy call are caught at the
        // end of the method and only passed to LogHelper.getTraceLog; no reply broadcast is sent
        // for them.
        try {
            String action = intent.getStringExtra("BUNDLE");
            // Without a BUNDLE code nothing is dispatched. For example, an intent carrying only
            // LOCAL_BROADCAST returns here.
            if (action == null) {
                LogHelper.i("[GcmActionReceiver] Empty Bundle !!");
                return;
            }

            // LOCAL_BROADCAST is only logged and has no effect on dispatch.
            String local = intent.getStringExtra("LOCAL_BROADCAST");
            LogHelper.v(local);
            LogHelper.d(intent.getAction().toString());
            LogHelper.i(intent.getExtras().toString());

            // An action other than <package>.ACTION_GCM is only logged; execution continues, and
            // dispatch below depends on the BUNDLE code alone.
            if (!intent.getAction().equals(context.getPackageName()+".ACTION_GCM")) {
                LogHelper.i("[GcmActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_GCM");
            }

            /* ============================================================================= */
            /* GCM Service 등록 여부 */
            /* ============================================================================= */
            if (action.equals(".GCM_IS_REGISTERED_SERVICE")) {
                // This branch reads its PushRegistInfo from upns_checkon_info rather than the
                // regist_push_info extra used by the registration branches. A missing extra yields
                // null, which is passed on as is.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("upns_checkon_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        try {
                            // Copying into a HashMap fixes the RESULT format to HashMap's
                            // toString, so a result holding key a with value 1 is sent as the
                            // string {a=1}, whatever map type the strategy supplies.
                            Map<String, String> mapTmp = new HashMap<String, String>();
                            mapTmp.putAll(result);

                            LogConfig.d(TAG, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: " + mapTmp.toString());

                            // 결과를 Broadcast 코드를 넣어 전송
                            intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                            intent.putExtra("RESULT", mapTmp.toString());
                            PushUtils.sendBroadcast(context, intent);
                        } catch (Exception e) {
                            // Failures while building or sending the reply only reach the trace
                            // helper, so a listener waiting for .IS_REGISTERED_SERVICE receives
                            // nothing.
                            LogHelper.getTraceLog(e);
                        }

                    }
                }.checkOnService(context,registInfo);
            }
            /* ============================================================================= */
            /* GCM Service 등록 */
            /* ============================================================================= */
            else if (action.equals(".GCM_REG_PUSHSERVICE")) {
                // Service registration and the user branches read their PushRegistInfo from
                // regist_push_info.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        // The push type is read inside the callback, so the configuration in
                        // effect when the result arrives decides whether it is broadcast.
                        String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();
                        // With property push type ALL, no .REG_PUSHSERVICE reply is sent from
                        // here. Any other value, including null (which "ALL".equals tolerates),
                        // leads to the broadcast.
                        if (!"ALL".equals(propertyPushType)) {
                            try {
                                Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                intent.putExtra("API_TYPE", "GCM");
                                Map<String, String> mapTmp = new HashMap<String, String>();
                                mapTmp.putAll(result);
                                LogHelper.d(mapTmp.toString());
                                // 결과를 Broadcast 코드를 넣어 전송
                                intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                intent.putExtra("RESULT", mapTmp.toString());
                                PushUtils.sendBroadcast(context, intent);
                            } catch (Exception e) {
                                LogHelper.getTraceLog(e);
                            }
                        }
                    }
                }.registService(context,registInfo);
            }
            /* ============================================================================= */
            /* GCM Service & Push User(Cuid) 등록 */
            /* ============================================================================= */
            else if (action.equals(".GCM_REG_SERVICE_AND_USER")) {
                // Registers the service and the push user in one strategy call.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy() {
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogHelper.d(mapTmp.toString());
                        try {
                            String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();
                            // With ALL, the reply goes out only if KEY_BROADCAST_FCM is stored as
                            // true (default false). With any other push type it is always sent.
                            if ("ALL".equals(propertyPushType)) {
                                // case) Firebase 호출 = true, GCM 호출 완료 이후 Broadcast를 전송한다.
                                if (PushUtils.getBoolFromStorage("KEY_BROADCAST_FCM", context, false)) {
                                    intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                    intent.putExtra("RESULT", mapTmp.toString());
                                    // 결과를 Broadcast 코드를 넣어 전송
                                    PushUtils.sendBroadcast(context, intent);
                                    LogHelper.i(mapTmp.toString());
                                }
                            } else {
                                intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                intent.putExtra("RESULT", mapTmp.toString());
                                // 결과를 Broadcast 코드를 넣어 전송
                                PushUtils.sendBroadcast(context, intent);
                            }
                        } catch (Exception e) {}
                    }
                }.registServiceAndUser(context, registInfo);
            }
            /* ============================================================================= */
            /* GCM Service & Push User(Cuid) 등록 (변경) */
            /* ============================================================================= */
            else if (action.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE")) {
                // Makes the same registServiceAndUser call as the plain branch. Only the reply
                // code .REG_SERVICE_AND_USER_FOR_CHANGE differs, and under ALL it is withheld
                // without consulting KEY_BROADCAST_FCM.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! map.toString(): " + mapTmp.toString());
                        String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();
                        if (!"ALL".equals(propertyPushType)) {
                            intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                            intent.putExtra("RESULT", mapTmp.toString());
                            // 결과를 Broadcast 코드를 넣어 전송
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }
                }.registServiceAndUser(context, registInfo);
            }
            /* ============================================================================= */
            /* GCM Service 등록 일자 업데이트 */
            /* ============================================================================= */
            else if (action.equals(".GCM_UPDATE_PUSHSERVICE_DATE")) {
                // Has no push-type check and replies with .REG_PUSHSERVICE, the same code as
                // service registration, so listeners receive both outcomes under one code.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! map.toString(): " + mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                        intent.putExtra("RESULT", mapTmp.toString());
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.updatePushServiceDate(context,registInfo);
            }
            /* ============================================================================= */
            /* GCM Service 해제 */
            /* ============================================================================= */
            else if (action.equals(".GCM_UNREG_PUSHSERVICE")) {
                // Takes no argument extra; unRegistService gets only the context. The
                // .UNREG_PUSHSERVICE reply is withheld under ALL.
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! map.toString(): " + mapTmp.toString());
                        String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();
                        if (!"ALL".equals(propertyPushType)) {
                            intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                            intent.putExtra("RESULT", mapTmp.toString());
                            // 결과를 Broadcast 코드를 넣어 전송
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }
                }.unRegistService(context);
            }
            /* ============================================================================= */
            /* GCM Push User(Cuid) 등록 */
            /* ============================================================================= */
            else if (action.equals(".GCM_REG_USER")) {
                // Registers only the push user. The .REG_USER reply is withheld when the property
                // push type is ALL.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_REG_USER task Completed! map.toString(): " + mapTmp.toString());
                        String propertyPushType = PushManager.getInstance().getPushConfigInfo(context).getPropertyPushType();
                        if (!"ALL".equals(propertyPushType)) {
                            intent.putExtra("BUNDLE", ".REG_USER");
                            intent.putExtra("RESULT", mapTmp.toString());
                            // 결과를 Broadcast 코드를 넣어 전송
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }
                }.registPushUser(context,registInfo);
            }
            /* ============================================================================= */
            /* GCM Push User(Cuid) 해제 */
            /* ============================================================================= */
            else if (action.equals(".GCM_UNREG_USER")) {
                // Unlike user registration, this callback has no push-type check, so the
                // .UNREG_USER reply is sent for every push type, including ALL.
                PushRegistInfo registInfo = (PushRegistInfo) intent.getSerializableExtra("regist_push_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! map.toString(): " + mapTmp.toString());
                        intent.putExtra("BUNDLE", ".UNREG_USER");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.unregistPushUser(context,registInfo);
            }
            /* ============================================================================= */
            /* GCM 푸시전송 */
            /* ============================================================================= */
            else if (action.equals(".GCM_SEND_MESSAGE")) {
                // The message to send arrives as a serialized SendMessageInfo in send_msg_info;
                // the .SEND_MESSAGE reply is always broadcast.
                SendMessageInfo sendMessageInfo = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! map.toString(): " + mapTmp.toString());
                        intent.putExtra("BUNDLE", ".SEND_MESSAGE");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.sendMessage(context, sendMessageInfo);
            }
            /* ============================================================================= */
            /* GCM 푸시 메시지 확인 */
            /* ============================================================================= */
            else if (action.equals(".GCM_READ_CONFIRM")) {
                // The read acknowledgement is a MessageAckInfo taken from read_msg_info and sent
                // via sendReadAck; the reply code is .READ_CONFIRM.
                MessageAckInfo read_msg_info = (MessageAckInfo) intent.getSerializableExtra("read_msg_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! map.toString(): " + mapTmp.toString());
                        intent.putExtra("BUNDLE", ".READ_CONFIRM");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.sendReadAck(context, read_msg_info);
            }
            /* ============================================================================= */
            /* GCM 푸시 수신 확인 */
            /* ============================================================================= */
            else if (action.equals(".GCM_RECEIVE_CONFIRM")) {
                // The receive acknowledgement uses a separate receive_msg_info extra and
                // sendSentAck; the reply code is .RECEIVE_CONFIRM.
                MessageAckInfo receive_msg_info = (MessageAckInfo) intent.getSerializableExtra("receive_msg_info");
                new GcmPushStrategy(){
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! map.toString(): " + mapTmp.toString());
                        intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.sendSentAck(context, receive_msg_info);
            }
            /* ============================================================================= */
            /* GCM 배지 번호 초기화 */
            /* ============================================================================= */
            else if (action.equals(".GCM_INITBADGENO")) {
                // The badge request arrives as a JSON string. If badge_info is not valid JSON, the
                // parse error is printed and initBadgeNo is still called with obj left null.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(intent.getStringExtra("badge_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new GcmPushStrategy() {
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! map.toString(): " + mapTmp.toString());
                        intent.putExtra("BUNDLE", ".INITBADGENO");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.initBadgeNo(context, obj);
            }
            /* ============================================================================= */
            /* GCM AppAlive 정보 전송 */
            /* ============================================================================= */
            else if (action.equals(".GCM_APPALIVE")) {
                // Same parsing as the badge branch: malformed app_alive_info leaves obj null, and
                // reqAppAvlie is still called with it.
                JSONObject obj = null;
                try {
                    obj = new JSONObject(intent.getStringExtra("app_alive_info"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new GcmPushStrategy() {
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        // This callback sends no ACTION_COMPLETED broadcast. After logging, it
                        // only calls PushUtils.setAppAliveUpdate with the GCM_APPALIVE_UPDATE key.
                        LogHelper.d(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: "+mapTmp.toString());

                        //app alive 업데이트 완료시, 다음 업데이트를 위해 일시 저장
                        PushUtils.setAppAliveUpdate(context, "GCM_APPALIVE_UPDATE");
                    }
                }.reqAppAvlie(context, obj);
            }
            /* ============================================================================= */
            /* GCM Group 메시지 등록 */
            /* ============================================================================= */
            else if (action.equals(".GCM_REG_GROUP")) {
                // Group information is passed to regGroup as the raw group_info string, without
                // the JSON parsing used by the badge and app-alive branches.
                String reg_group_info = intent.getStringExtra("group_info");
                new GcmPushStrategy() {
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+mapTmp.toString());
                        intent.putExtra("BUNDLE", ".REG_GROUP");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.regGroup(context,reg_group_info);
            }
            /* ============================================================================= */
            /* GCM Group 메시지 등록 해제 */
            /* ============================================================================= */
            else if (action.equals(".GCM_UNREG_GROUP")) {
                // Unregistering reads the same group_info extra as registration and replies with
                // .UNREG_GROUP.
                String reg_group_info = intent.getStringExtra("group_info");
                new GcmPushStrategy() {
                    @Override
                    public void taskCompleted(Map<String, String> result) {
                        Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                        intent.putExtra("API_TYPE", "GCM");
                        Map<String, String> mapTmp = new HashMap<String, String>();
                        mapTmp.putAll(result);
                        LogConfig.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: "+mapTmp.toString());
                        intent.putExtra("BUNDLE", ".UNREG_GROUP");
                        intent.putExtra("RESULT", mapTmp.toString());
                        // 결과를 Broadcast 코드를 넣어 전송
                        PushUtils.sendBroadcast(context, intent);
                    }
                }.unregGroup(context,reg_group_info);
            }
            /* ============================================================================= */
            /* Unknown Broadcast */
            /* ============================================================================= */
            else {
                // Unrecognised codes are only logged; no ACTION_COMPLETED reply is sent.
                LogConfig.d(TAG, "[GcmActionReceiver] Not supported GCM action!");
            }
        } catch (Exception e) {
            // Outer handler for the whole dispatch; the exception goes only to the trace helper.
            LogHelper.getTraceLog(e);
        }
    }
}
