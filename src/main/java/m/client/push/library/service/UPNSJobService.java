/*
 * Keeps one process-wide MQTT session to the push broker alive: it connects with settings read
 * from storage, subscribes to a topic named after the stored client id, and retries or asks for
 * new server details when connecting fails. Entry points such as actionStart, actionReconnect,
 * actionSubscribe and the network listeners all route to reconnectIfNecessary, subscribeOrConnect
 * or connect. The static session, client id and lastConnectTime are shared across the process.
 * lastConnectTime throttles attempts: 3 s for actionReconnect and network callbacks, 10 s for
 * reconnectIfNecessary. Retry and reallocation delays step through three stored levels and reset
 * to the first after a successful subscribe.
 */
package m.client.push.library.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import push.lib.PushManager;
import push.lib.PushServiceManager;

import common.LogConfig;
import common.LogHelper;
import common.PushConfig;
import common.PushConstants;

import la.ConnectionEventListener;

import m.client.push.library.receiver.ServiceHandleReceiver;

import util.NetworkChecker;

import app.push.UpnsPushStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import util.PushUtils;
import util.PushWorker;

import org.eclipse.paho.client.mqttv3.MqttException;

import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;


public class UPNSJobService {

    private final String tag = UPNSJobService.class.getSimpleName();
    private final String keyIsStarted = "isStarted";
    private final String keyRetryInterval = "retryInterval";
    private final String keyRetryReallocateInterval = "retryReallocateInterval";
    /**
     * Time of the latest connect attempt, in epoch milliseconds. connect() sets it before it
     * starts a task, and the reconnect paths compare against it to skip attempts that come too
     * soon. getInstance() and resetConnectionTime() set it to 0 so the next check passes.
     */
    static long lastConnectTime;

    /**
     * Set on the first scheduleReconnect after a success and cleared by a successful subscribe;
     * used only to log how long retries have been running.
     */
    private long scheduleStartTime = 0L;
    /**
     * Counts connect attempts made by reconnectIfNecessary since the last success or forced
     * disconnect; at 3 it switches to server reallocation instead of another plain connect.
     */
    private int reconnectCount = 0;

    /**
     * Shared pool for the connect AsyncTasks, built in the static block below.
     */
    static Executor executor;
    public static String mMqttClientId = "";
    /**
     * The single broker session for the process; null means no session object exists, which
     * isJobServiceRunning treats as not running.
     */
    public static MqttSession mConnection;
    public AsyncTask<Void, Void, Void> mConnectTask = null;
    Timer reconnectTimer = null;
    static UPNSJobService instance;
    static boolean foregroundService = false;
    static boolean screenOn = false;
    static PowerManager.WakeLock wakeLock = null;
    static ServiceHandleReceiver serviceHandleReceiver;
    /**
     * Guards against overlapping connect tasks. It is set before a task starts and cleared when
     * the task fails, finishes or cannot be started; startService also clears it.
     */
    private boolean connecting = false;
    private boolean reconnectEnabled = true;
    private PushConfig pushConfigInfo;
    private static boolean serverConfigRequested = false;
    /**
     * Handles legacy connectivity broadcasts registered in startService. When a network is present
     * it first runs the throttled reconnect path, then re-subscribes or connects. When no network
     * is present it drops the session so a later check does not see a dead connection as live.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogConfig.d(tag,"[UPNSService] 네트워크 상태:" + isNetworkAvailable(context) + " :: 브로커 연결상태 :" + mConnection);

            if (isNetworkAvailable(context)) {
                try {
                    reconnectIfNecessary(context);

                    subscribeOrConnect(context);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (mConnection != null) {
                    try {
                        // Zero quiesce time: the disconnect does not wait for in-flight work
                        // before closing.
                        mConnection.disconnect(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mConnection = null;
                }
            }
        }

    };


    /**
     * Built once by createNetworkRequest and reused, so repeated registrations share the same
     * request and callback objects.
     */
    NetworkRequest lollipopNetworkRequest = null;
    ConnectivityManager.NetworkCallback networkCallback = null;
    boolean lollipopReceiverRegistered = false;

    static {

        // Five core threads, up to 50 in total, and a 10 s idle timeout. Because the
        // LinkedBlockingQueue has no bound, tasks wait in the queue once the core threads are busy
        // rather than starting extra threads.
        ThreadPoolExecutor createExecutor = new ThreadPoolExecutor(5, 50, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even core threads end after 10 idle seconds, so the pool holds no threads between
        // connect attempts.
        createExecutor.allowCoreThreadTimeOut(true);
        executor = createExecutor;

        // Starting at the class-load time means a reconnect call within the first seconds is
        // throttled, unless getInstance() has since set the value to 0.
        lastConnectTime = System.currentTimeMillis();

    }

    public UPNSJobService() {

    }

    /**
     * The finally block clears the session even if disconnect throws, so later checks always see
     * no session after a stop.
     */
    public static void connectionStop() throws MqttException {

        try {
            if (mConnection != null) {
                mConnection.disconnect(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mConnection = null;
        }
    }

    public static UPNSJobService getInstance() {
        if (instance == null) {
            LogConfig.e("UPNSJOBSERVIE", "Crate UPNSJOBSERVICE Instance");
            instance = new UPNSJobService();

            // A fresh instance resets the throttle so its first reconnect call is not skipped by
            // the 3 s or 10 s window.
            lastConnectTime = 0L;
        }
        return instance;
    }

    /**
     * Synchronized so that the guard checks and the setting of connecting happen atomically per
     * instance. The network work itself runs in an AsyncTask, and this method returns before the
     * connection exists. It returns early with no task when the stop flag is set, when an attempt
     * is already in progress, when there is no network, when the PSID is empty, or when the
     * session is already connected.
     */
    private synchronized void connect(final Context context) {

        // A stored stop flag wins over every other path: any session is torn down and nothing
        // reconnects.
        if (PushUtils.getBoolFromStorage("UPNS_STOP", context, false)) {
            LogHelper.i("UPNS SERVICE already stopped");
            try {
                connectionStop();
            } catch (MqttException e) {
                e.printStackTrace();
            }

            return;
        }

        if (pushConfigInfo == null) {
            PushManager.getInstance().initPushConfigInfo(context);
            this.pushConfigInfo = PushManager.getInstance().getPushConfigInfo(context);
        }

        LogConfig.d(tag, "[UPNSService] Connecting...");

        if (connecting) {
            LogConfig.d(tag, "[UPNSService] isConnecting..." + connecting);
            return;
        }

        if (!isNetworkAvailable(context)) {
            return;
        }
        // Stamped before the PSID and connection checks, so even an attempt that returns early
        // below still holds off the throttled reconnect paths for 3 s or 10 s.
        lastConnectTime = System.currentTimeMillis();
        PushWorker.startWorker(context);
        // The stored PSID serves as MQTT client id, user name and subscription topic.
        mMqttClientId = PushUtils.getStringFromStorage("UPNS_PSID", context);
        LogConfig.d(tag, "[UPNSService] connect mMqttClientId: " + mMqttClientId);

        if (TextUtils.isEmpty(mMqttClientId)) {
            LogConfig.e(tag, "[UPNSService] psid is null");
            return;
        }

        if(mConnection !=null && mConnection.isConnected()  ) {
            connecting = false;
            LogHelper.e("is connect [ connected ]");
            return;
        }


        connecting = true;

        AsyncTask<Void, Void, Void> connectTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... voids) {


                try {
                    boolean keySslFlag = PushUtils.getBoolFromStorage("KEY_IS_UPNS_SSL", context, false);

                    String serverTcpUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);

                    String sslPort = PushUtils.getStringFromStorage("KEY_SSL_PORT", context);
                    String tcpPort = PushUtils.getStringFromStorage("KEY_TCP_PORT", context);

                    if (keySslFlag) {
                        serverTcpUrl = serverTcpUrl.replaceFirst("^tcp:", "ssl:");
                        if (!TextUtils.isEmpty(sslPort) && !TextUtils.isEmpty(tcpPort)) {
                            // Pattern.quote and quoteReplacement treat the stored ports as literal
                            // text. The lookahead only matches a port followed by the end of the
                            // URL or a '/', so ":1883" inside ":18830" is left alone.
                            serverTcpUrl = serverTcpUrl.replaceFirst(":" + Pattern.quote(tcpPort) + "(?=$|/)", ":" + Matcher.quoteReplacement(sslPort));
                        }
                    } else {
                        serverTcpUrl = serverTcpUrl.replaceFirst("^ssl:", "tcp:");

                        if (!TextUtils.isEmpty(sslPort) && !TextUtils.isEmpty(tcpPort)) {
                            serverTcpUrl = serverTcpUrl.replaceFirst(":" + Pattern.quote(sslPort) + "(?=$|/)", ":" + Matcher.quoteReplacement(tcpPort));
                        }
                    }



                    // Defaults to "auto"; only the exact value "manual" picks the four-argument
                    // session constructor below.
                    String receivedConfirmType = PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                    // Re-applies the current debug flag and stores the matching Y/N logging
                    // setting before each attempt.
                    LogConfig.setDebugOn(LogConfig.mDebugOn);
                    LogConfig.setUseLogging(LogConfig.mDebugOn ? "Y" : "N", context);

                    LogConfig.d(tag, "[UPNSService] Request upns server url:" + serverTcpUrl);

                    if (!TextUtils.isEmpty(serverTcpUrl)) {

                        if (!TextUtils.isEmpty(receivedConfirmType) && "manual".equals(receivedConfirmType)) {
                            mConnection = new MqttSession(serverTcpUrl, mMqttClientId, new MemoryPersistence(), true);
                        } else {
                            mConnection = new MqttSession(serverTcpUrl, mMqttClientId, new MemoryPersistence());
                        }

                        // The listener receives broker callbacks such as incoming messages and
                        // connection loss for this session.
                        mConnection.setCallback(new ConnectionEventListener(context));

                        MqttOptions mqttConnectOptions = new MqttOptions();

                        // A persistent session: with clean session off, the broker keeps this
                        // client id's subscription and queued QoS 1 messages across reconnects, as
                        // MQTT defines.
                        mqttConnectOptions.setCleanSession(false);

                        PushUtils.getStringFromStorage("KEY_RECEIVE_CONFIRM_TYPE", context, "auto");

                        int MqttTimeOut = 10; //seconds

                        try {
                            // Connection timeout in seconds, from storage with a default of 10; a
                            // read failure keeps the 10.
                            MqttTimeOut = PushUtils.getIntFromStorage("KEY_MQTT_TIMEOUT", context, 10);
                            LogHelper.i("mqtt timeout : " + MqttTimeOut + " sec");
                        } catch (Exception e) {

                        }

                        mqttConnectOptions.setConnectionTimeout(MqttTimeOut);

                        // Keep Alive 설정
                        mqttConnectOptions.setKeepAliveInterval((int) PushUtils.getMqttKeepAliveTime(context));
                        mqttConnectOptions.setKeepAliveWaitSecs((int) PushUtils.getMqttKeepAliveWaitTime(context));

                        // The password is the client id's String.hashCode in hex. For example,
                        // "abc" hashes to 96354, which gives "17862"; a negative hash yields eight
                        // hex digits.
                        String passwordHash = Integer.toHexString(mMqttClientId.hashCode());

                        mqttConnectOptions.setUserName(mMqttClientId);
                        mqttConnectOptions.setPassword(passwordHash.toCharArray());



                        // stored rollback flag replaces the user name with ROLLBACK_CON
                        String rollbackConnection = PushUtils.getStringFromStorage("ROLLBACK_CON", context, "N");

                        // When the stored rollback flag is "Y", this connect uses the fixed user
                        // name "ROLLBACK_CON". The flag returns to "N" only after a later
                        // subscribe succeeds.
                        if( "Y".equals(rollbackConnection)) {

                            mqttConnectOptions.setUserName("ROLLBACK_CON");

                        }


                        // A blocking connect on the pool thread. A failure throws into the outer
                        // catch, which clears connecting, and onPostExecute then schedules a
                        // retry.
                        mConnection.connect(mqttConnectOptions);

                        final String finalServerTcpUrl = serverTcpUrl;


                        // The subscribe runs 3.5 s later on the main thread. It reads the static
                        // session at that moment, so a session replaced or cleared in between is
                        // the one used, and a null one lands in the catch.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                // QoS 1 subscription to the topic named by the client id.
                                mConnection.subscribe(mMqttClientId, 1);

                                // Success resets the schedule start, the failure count and both
                                // stored backoff levels to their first values.
                                scheduleStartTime = 0L;
                                reconnectCount = 0;

                                LogConfig.d(tag, "[UPNSService] 접속 성공!! upns server url:" + finalServerTcpUrl);
                                LogConfig.d(tag, "[UPNSService] 접속 성공!! 접속아이디:" + mMqttClientId + " ::: 구독정보:" + mMqttClientId);
                                LogConfig.d(tag, "[UPNSService] 접속 성공!! Keep alive time:" + (int) PushUtils.getMqttKeepAliveTime(context));
                                LogConfig.d(tag, "[UPNSService] 접속 성공!! Keep alive wait secs:" + (int) PushUtils.getMqttKeepAliveWaitTime(context));

                                PushUtils.setStringToStorage("ROLLBACK_CON", "N", context);

                                PushUtils.setLongToStorage(keyRetryInterval, PushConstants.RETRY_INTERVAL_CNT1, context);
                                PushUtils.setIntToStorage(keyRetryReallocateInterval, PushConstants.REALLOCATE_INTERVAL_CNT1, context);

                            }catch(Exception e) {

                                        e.printStackTrace();
                            }
                            }
                        }, 3500);

                    }
                } catch (Exception e) {
                    connecting = false;

                    if (e instanceof MqttException) {
                        MqttException mqttException = (MqttException) e;
                        // Reason codes 6 and 2 get their own log lines before the common code log;
                        // neither changes the retry handling.
                        if (mqttException.getReasonCode() == 6) {
                            LogConfig.d(tag, "[UPNSService] ResponseCode: 6 (접속할 다른 서버를 알아내는 로직 구현해야함.)");
                        } else if (mqttException.getReasonCode() == 2) {
                            LogConfig.d(tag, "[UPNSService] ResponseCode: 2 (해당 클라이언트아이디 허용하지 않음.)");
                        }
                        LogConfig.d(tag, "[UPNSService] ResponseCode: " + mqttException.getReasonCode());

                        LogHelper.w(LogHelper.getTraceLog(e));
                    } else {
                        LogHelper.w(LogHelper.getTraceLog(e));
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread right after connect returns, before the delayed
                // subscribe has run.
                connecting = false;

                if(mConnection ==null || !mConnection.isConnected()) {
                    // A missing or disconnected session schedules a retry at the next stored
                    // backoff delay.
                    scheduleReconnect(context);

                }


                if (!isNetworkAvailable(context)) {
                    // scheduleReconnect cancels any earlier timer. Without network this one-minute
                    // retry therefore replaces the backoff timer set just above, though both calls
                    // advance the stored backoff level.
                    scheduleReconnect(context,1*60*1000);
                }

            }


        };

        LogHelper.e(connectTask.getStatus().toString());

        if (connectTask.getStatus() != AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                connectTask.executeOnExecutor(executor, new Void[0]);

            } else {
                connectTask.execute(new Void[0]);
            }
        }
        try {
            LogConfig.d(tag, "[UPNSService] Start 상태:" + connectTask.getStatus());

            // A newly built task is PENDING, so this starts it on the shared pool. A start failure
            // falls into the catch, which abandons the task and schedules a retry unless a session
            // is already connected.
            if (connectTask.getStatus() == AsyncTask.Status.PENDING) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    connectTask.executeOnExecutor(executor, new Void[0]);
                } else {
                    connectTask.execute(new Void[0]);
                }
            }
        } catch (Exception e) {
            LogConfig.e(tag, "[UPNSService] Connection Error: " + e.getMessage() + "::: mConnectTask.getStatus(): " + connectTask.getStatus() + " :::mConnection: " + mConnection);

            if(mConnection==null || !mConnection.isConnected()) {

                if (connectTask.getStatus() == AsyncTask.Status.RUNNING) {
                    connectTask.cancel(true);
                    connectTask = null;
                }
                connecting = false;
                mConnection = null;

                LogHelper.e("scheduleReconnt 01");
                scheduleReconnect(context);
            }
        }



        // Kept so getTask() can return the latest attempt.
        mConnectTask = connectTask;
    }

    /**
     * A new NetworkChecker is created for each call; every connect and reconnect decision goes
     * through this check.
     */
    public static boolean isNetworkAvailable(Context context) {

        NetworkChecker nm = new NetworkChecker(context);
        return nm.isConnected(context);
    }

    /**
     * When the timer fires, it runs the throttled actionReconnect path, which also requests server
     * config once per process.
     */
    private TimerTask createReconnectTask(final Context context) {
        return new TimerTask() {
            public void run() {

                Intent intent = new Intent();
                intent.setClass(context, ServiceHandleReceiver.class);
                intent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                intent.putExtra("ACTION", ".RESTART_PUSHSERVICE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                actionReconnect(context);
            }
        };
    }

    /**
     * Acknowledges a message only while connected; otherwise the id is dropped with no retry, and
     * errors are only printed.
     */
    private void sendPubAck(String messageId) {

        try {
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.pubAck(messageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-subscribing on a live session is enough after a network change; with no connected session
     * it falls back to a full connect.
     */
    private void subscribeOrConnect(Context context) {

        try {
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.subscribe(mMqttClientId, 1);
                LogHelper.i("subscribe [" + mMqttClientId + "]");
            } else {
                connect(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs only when the network check passes and a server URL is stored; otherwise it just logs
     * which condition failed. The completion callback drops any live session and resets the
     * failure count, so reconnectIfNecessary then connects with whatever server details the
     * request has saved.
     */
    private void fetchServerInfoAndReconnect(final Context context) {
        String regServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);

        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(regServerUrl)) {

            UpnsPushStrategy requestWicketUrlTask = new UpnsPushStrategy() {
                public void taskCompleted(Map<String, String> map) {
                    LogConfig.d(tag, tag + " RECONNECT_SERVERINFO task Completed! resultCode:: " + map.toString());

                    if (mConnection != null && mConnection.isConnected()) {
                        try {
                            mConnection.disconnect(0);
                            mConnection = null;
                            reconnectCount = 0;

                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }

                    reconnectIfNecessary(context);
                }
            };
            requestWicketUrlTask.getReconnectInfo(context);
        } else {
            if (TextUtils.isEmpty(regServerUrl)) {
                LogHelper.e("UPNS SERVER INFO( Url ) is NULL");
            } else if (PushUtils.checkNetwork(context) == false) {
                LogHelper.e("Network Error: Not connected.");
            }
        }
    }

    /**
     * Clears connecting so that a stuck flag cannot block this start, then connects. The
     * connectivity receiver is registered even if connect returned early, so a later network
     * change can retry.
     */
    private synchronized void startService(Context context) {
        LogConfig.d(tag, "[UPNSService] Starting service...");

        connecting = false;

        if(mConnection!=null && mConnection.isConnected()==true){
            LogConfig.d(tag, "[UPNSService] Attempt to start connection that is already active");
            return;
        }

        connect(context);


        try {
            if (networkReceiver != null) {
                // Unregistering first keeps the receiver from being registered twice;
                // unregisterReceiver throws when the receiver isn't registered, and that exception
                // is ignored.
                context.unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
        }
        try {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
        }


    }

    private void cancelReconnectTimer() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    public void actionPubAck(Context context, String messageId) {
        sendPubAck(messageId);
    }

    /**
     * Waits a random delay of 1 to N ms, where N is the stored reallocation interval, then asks
     * for new server info. nextInt needs a positive bound, so the stored value must be above 0.
     * The random delay spreads out requests from many clients.
     */
    public void actionReallocate(final Context context) {
        Random ra = new Random();
        int reallocateInterval = PushUtils.getIntFromStorage(keyRetryReallocateInterval, context, PushConstants.REALLOCATE_INTERVAL_CNT1);
        int interval = ra.nextInt(reallocateInterval) + 1;
        LogConfig.d(tag, "[UPNSService] actionReallocate...interval: " + interval);
        Handler mWorkerHandler = new Handler(context.getMainLooper());

        mWorkerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchServerInfoAndReconnect(context);
            }
        }, interval);
    }



    public void actionReconnect(Context context) {

        actionReconnect(context, true);
    }

    /**
     * Throttled to one call per 3 s after the last connect attempt. On the first call with
     * requestMobileGW set, it also requests server config; the static flag is set as soon as the
     * request is started, so no later call repeats it in this process, even if that request fails.
     */
    public void actionReconnect(Context context, boolean requestMobileGW) {
        long currentTime = System.currentTimeMillis();


        if(currentTime - lastConnectTime <= 3000) {
            LogHelper.v("not yet time to reconnect.");
            return;
        }

        if (pushConfigInfo == null) {
            PushManager.getInstance().initPushConfigInfo(context);
            this.pushConfigInfo = PushManager.getInstance().getPushConfigInfo(context);

            if ((this.pushConfigInfo != null) && (this.pushConfigInfo.getIsFileLog())) {
                LogConfig.setUseFileLogging(context, "Y", true);
            }

        }


        if (serverConfigRequested == false && requestMobileGW) {
            UpnsPushStrategy task = new UpnsPushStrategy() {


                @Override
                public void taskCompleted(Map<String, String> map) {
                    try {
                        LogHelper.i(new JSONObject(map).toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }



            };

            task.getServerConfig(context);
            serverConfigRequested = true;
        }


        reconnectIfNecessary(context);

    }

    /**
     * Only "CHANGED_PSID" and "CHANGED_UPNS_URL" force a disconnect, and only when the network
     * check passes and a session is connected. Every status then goes through
     * reconnectIfNecessary, which still applies its 10 s throttle.
     */
    public void actionReconnect(Context context, String status, String requestReceiveType) {
        if (PushUtils.checkNetwork(context) && !TextUtils.isEmpty(status)) {
            if (mConnection != null && mConnection.isConnected()) {
                try {
                    if ("CHANGED_PSID".equals(status) || "CHANGED_UPNS_URL".equals(status)) {
                        mConnection.disconnect(0);
                        mConnection = null;
                        reconnectCount = 0;

                    }
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }

        reconnectIfNecessary(context);
    }

    public void actionStart(final Context context, Intent intent) {

        LogConfig.d(tag, tag + " upnsservice actionStart");



        // A config passed in the intent overrides the held one and is written to storage for later
        // reads.
        if (intent.getSerializableExtra("push_config_info") != null) {
            PushConfig pushConfigInfo = (PushConfig) intent.getSerializableExtra("push_config_info");
            this.pushConfigInfo = pushConfigInfo;

            if (pushConfigInfo != null) {
                PushUtils.setStringToStorage("RESTART_INTERVAL", pushConfigInfo.getUpnsRestartInterval(), context);
                PushUtils.setStringToStorage("API_TYPE", pushConfigInfo.getPushType(), context);
                // 서비스에 따른 기본 재수신 타입 저장
                PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", pushConfigInfo.getReceiveConfirmType(), context);
                try {
                    // The restart interval is stored in seconds and converted to ms, for example
                    // "300" becomes 300000. A value that is not a number falls back to 60000 and
                    // reloads the config from PushManager.
                    PushConstants.KEEP_ALIVE_INTERVAL = Integer.parseInt(pushConfigInfo.getUpnsRestartInterval()) * 1000;
                } catch (Exception e) {
                    PushConstants.KEEP_ALIVE_INTERVAL = 60000;

                    try {
                        PushManager.getInstance().initPushConfigInfo(context);
                        this.pushConfigInfo = PushManager.getInstance().getPushConfigInfo(context);
                    }catch (Exception e2) {}
                }

            }
        }

        if (pushConfigInfo == null) {
            PushManager.getInstance().initPushConfigInfo(context);
            this.pushConfigInfo = PushManager.getInstance().getPushConfigInfo(context);

            if ((this.pushConfigInfo != null) && (this.pushConfigInfo.getIsFileLog())) {
                LogConfig.setUseFileLogging(context, "Y", true);
            }

        }

        // No config, or push type "GCM", means this service must not run, so it returns without
        // connecting.
        if (pushConfigInfo == null || pushConfigInfo.getPushType().equals("GCM")) {
            LogConfig.e("UPNSService", "[UPNSService] UPNS SERVICE ActionStop.");
            return;
        }

        // 서버컨피그 요청
        if (!PushUtils.checkNetwork(context)) {
            // Without network it skips the config request, and startService only registers the
            // connectivity receiver, since connect returns at its network check.
            startService(context);
        } else {
            LogHelper.i(" [upnsservice actionStart] network true.");
            UpnsPushStrategy getServerConfigTask = new UpnsPushStrategy() {
                @Override
                public void taskCompleted(Map<String, String> result) {
                    try {
                        if(result==null) {
                            LogHelper.i("result is null");
                            return;
                        }

                        LogConfig.d(tag, "SERVER CONFIG task Completed! resultCode:: " + result.toString());
                        if (!result.isEmpty() && result.containsKey("RESULT_CODE")) {
                            // Only "200" starts the service. On "500", if a CUID is stored, the
                            // service and user are registered again without starting; any other
                            // code only logs.
                            if (result.get("RESULT_CODE").equals("200")) {
                                startService(context);
                                LogHelper.i("start");
                            } else {

                                LogHelper.i("result code :" + result.get("RESULT_CODE"));

                                if (result.get("RESULT_CODE").equals("500")) {
                                    String regUserId = PushUtils.getStringFromStorage("CUID", context);
                                    if(!TextUtils.isEmpty(regUserId)) {
                                        String regUserName = PushUtils.getStringFromStorage("CNAME", context);
                                        PushServiceManager.getInstance().registerServiceAndUser(context, regUserId, regUserName);
                                    }

                                }
                            }

                        }else {
                            LogHelper.i("result key is null");
                        }
                    } catch (Exception e) {
                    }
                }
            };
            getServerConfigTask.getServerConfig(context);
        }

    }

    public void actionStop() {

        try {
            connectionStop();
        } catch (MqttException mqttEx) {
            mqttEx.printStackTrace();
        }

    }

    public void actionSubscribe(Context context) {

        subscribeOrConnect(context);
    }

    /**
     * Tears down a connected session and resets the failure count, then goes through
     * reconnectIfNecessary, so with network this leads back to a new connection. No timer is
     * cancelled here.
     */
    public void cancelReconnect(final Context context) {

        LogConfig.d(tag, "[UPNSService] " + "cancelReconnect...");

        if (mConnection != null && mConnection.isConnected()) {
            try {
                mConnection.disconnect(0);
                mConnection = null;
                reconnectCount = 0;

            } catch (MqttException e) {
                e.printStackTrace();
            }

        }

        reconnectIfNecessary(context);
    }

    public boolean getIsForegroundService() {

        return foregroundService;
    }

    public boolean getIsScreenOn() {

        return screenOn;
    }

    public AsyncTask getTask() {
        return mConnectTask;
    }

    /**
     * True whenever a session object exists, even if it is no longer connected.
     */
    public boolean isJobServiceRunning() {
        UPNSJobService instance = getInstance();

        if (mConnection != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns one cached callback per instance, or null before Lollipop. On a new network the
     * callback binds the process to it and, if the bind works and 3 s have passed since the last
     * attempt, re-subscribes or connects through the singleton.
     */
    ConnectivityManager.NetworkCallback createNetworkCallback(final Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    public void onAvailable(Network network) {
                        boolean isActived = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The bind routes this process's sockets over the network just
                            // reported; a failed bind skips the reconnect.
                            isActived = connectivityManager.bindProcessToNetwork(network);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            isActived = ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        if (isActived) {
                            LogHelper.e("network is actived");
                            long currentTime = System.currentTimeMillis();

                            if (currentTime - lastConnectTime <= 3000) {
                                LogHelper.v("not yet time to reconnect.");
                                return;
                            }

                            m.client.push.library.service.UPNSJobService.getInstance().subscribeOrConnect(context);

                        }
                    }
                };
            }
            return networkCallback;
        } else {
            return null;
        }

    }

    /**
     * Cached like the callback. It adds every transport type from 0 up to the highest constant the
     * running API level defines, for example 0 to TRANSPORT_LOWPAN (6) on O_MR1 and later, so the
     * callback fires for any transport.
     */
    NetworkRequest createNetworkRequest(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


            if (lollipopNetworkRequest == null) {

                int transportTypeMax = NetworkCapabilities.TRANSPORT_ETHERNET;
                NetworkRequest.Builder request = new NetworkRequest.Builder();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    transportTypeMax = NetworkCapabilities.TRANSPORT_LOWPAN;

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    transportTypeMax = NetworkCapabilities.TRANSPORT_WIFI_AWARE;

                } else {
                    transportTypeMax = NetworkCapabilities.TRANSPORT_VPN;
                }
                for (int i = 0; i <= transportTypeMax; i++) {
                    // Each type is added on its own so one unsupported value doesn't stop the
                    // rest.
                    try {
                        request.addTransportType(i);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                lollipopNetworkRequest = request.build();
            }

            return lollipopNetworkRequest;

        } else {
            return null;
        }

    }

    /**
     * Synchronized central reconnect decision, skipped within 10 s of the last connect attempt or
     * when the stop flag is set. It registers the screen/package receiver once per process. A live
     * session only gets sendNotifyAll. Without network it retries in 3 minutes. With network it
     * either connects on a new thread, counting the attempt, or after 3 failures (with a server
     * URL and version check) moves the reallocation level up and reallocates after a random delay.
     */
    public synchronized void reconnectIfNecessary(Context context) {
        long currentTime = System.currentTimeMillis();

        if(currentTime - lastConnectTime <= 10000) {
            LogHelper.v("not yet time to reconnect.");
            return;
        }

        if (PushUtils.getBoolFromStorage("UPNS_STOP", context, false)) {
            try {
                connectionStop();
                LogHelper.i("UPNS STOP");

                // The return sits in the try, so if connectionStop throws, the method goes on with
                // the reconnect path despite the stop flag.
                return;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        // The static check keeps the receiver to one registration for the process; it is
        // registered on the application context so it does not depend on the caller's lifetime.
        if (serviceHandleReceiver == null) {
            serviceHandleReceiver = new ServiceHandleReceiver();
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("android.intent.action.SCREEN_ON");
            localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
            localIntentFilter.addAction("android.intent.action.PACKAGE_RESTARTED");

            context.getApplicationContext().registerReceiver(serviceHandleReceiver, localIntentFilter);
            LogHelper.d("addAction [SCREEN_ON, SCREEN_OFF,PACKAGE_RESTARTED] ");

        }


        LogConfig.d(tag, "[UPNSService] " + "reconnectIfNecessary Reconnecting...");

        if (mConnection != null && mConnection.isConnected()) {
            LogConfig.d(tag, "[UPNSService] reconnectIfNecessary else.");
            try {
                mConnection.sendNotifyAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(isNetworkAvailable(context)) {

            LogConfig.d(tag, "[UPNSService] Reconnecting..." + "isNetworkAvailable");
            LogConfig.d(tag, "[UPNSService] Reconnecting..." + "mReconnectCount: " + reconnectCount);
            String regServerUrl = PushUtils.getStringFromStorage("UPNS_SERVER_URL", context);
            // 3회 이상 연결 실패한 경우
            if (PushUtils.isServerVersionOver41(context) && !TextUtils.isEmpty(regServerUrl) && reconnectCount >= 3) {
                Random ra = new Random();
                int savedInterval = PushUtils.getIntFromStorage(keyRetryReallocateInterval, context, PushConstants.REALLOCATE_INTERVAL_CNT1);

                int newInterval = PushConstants.REALLOCATE_INTERVAL_CNT1;
                // Steps the stored level CNT1 to CNT2 to CNT3, and any other value back to CNT1.
                // The delay drawn below uses the old stored level, not the new one.
                if (savedInterval == PushConstants.REALLOCATE_INTERVAL_CNT1) {
                    newInterval = PushConstants.REALLOCATE_INTERVAL_CNT2;
                } else if (savedInterval == PushConstants.REALLOCATE_INTERVAL_CNT2) {
                    newInterval = PushConstants.REALLOCATE_INTERVAL_CNT3;
                }
                PushUtils.setIntToStorage(keyRetryReallocateInterval, newInterval, context);
                // A random delay of 1 to savedInterval ms; savedInterval must be positive for
                // nextInt.
                int reallocateInterval = ra.nextInt(savedInterval) + 1; // savedInterval 기준으로 재할당 요청

                long timestamp = System.currentTimeMillis();

                // Resetting here means the next three failures go back to plain connects before
                // another reallocation.
                reconnectCount = 0;
                LogConfig.d(tag, "[UPNSService] Reconnecting...interval: " + reallocateInterval);

                Intent intent = new Intent();
                intent.setClass(context, ServiceHandleReceiver.class);
                intent.setAction(context.getPackageName() + ".RESTART_PUSHSERVICE");
                intent.putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Handler mWorkerHandler = new Handler(Looper.getMainLooper());

                mWorkerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionReallocate(context);
                    }
                }, reallocateInterval);

            } else {
                // The counter grows before the attempt, and only the delayed subscribe on success
                // resets it. Here connect runs on a new thread; it only starts the async task.
                reconnectCount++;
                new Thread(new Runnable() {
                    public void run() {
                        connect(context);
                    }
                }).start();
            }
        }else {
            LogHelper.i("isNetworkAvailable : false");
            scheduleReconnect(context,3 * 60 * 1000); // 3분 후 reconnect
        }
    }

    /**
     * Registers the shared request and callback once per instance; the flag blocks a second
     * registration even if a later call builds different objects.
     */
    @SuppressLint("MissingPermission")
    public void registerLollipopNetworkReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest request = this.createNetworkRequest(context);
            ConnectivityManager.NetworkCallback callback = this.createNetworkCallback(context);

            if (lollipopReceiverRegistered == false) {
                connectivityManager.registerNetworkCallback(request, callback);
                lollipopReceiverRegistered = true;
            }

        }


    }

    /**
     * Clears the throttle so the next reconnect call proceeds at once.
     */
    public void resetConnectionTime() {
        lastConnectTime = 0L;
    }

    /**
     * An interval of -1 uses the next stored backoff level; any other value is the delay in ms.
     * Each call advances the stored level CNT1 to CNT2 to CNT3 and back to CNT1, whichever delay
     * is used, and replaces any pending timer with a new one.
     */
    public void scheduleReconnect(final Context context, int interval) {
        LogConfig.d(tag, "[UPNSService] scheduleReconnect...");

        if (this.scheduleStartTime == 0L) {
            this.scheduleStartTime = System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis();


        long elapsedTime = currentTime - this.scheduleStartTime; // 경과 시간 계산
        LogConfig.d(tag, "[UPNSService] (현재시간-시작시간) = 경과시간: (" + currentTime + "-" + this.scheduleStartTime + ") =" + elapsedTime + "ms.");


        long retryInterval = PushUtils.getLongFromStorage(keyRetryInterval, context, PushConstants.RETRY_INTERVAL_CNT1);



        long newInterval = PushConstants.RETRY_INTERVAL_CNT1;
        if (retryInterval == PushConstants.RETRY_INTERVAL_CNT1) {
            newInterval = PushConstants.RETRY_INTERVAL_CNT2; // 다음 interval 저장
        } else if (retryInterval == PushConstants.RETRY_INTERVAL_CNT2) {
            newInterval = PushConstants.RETRY_INTERVAL_CNT3; // 다음 interval 저장
        }

        PushUtils.setLongToStorage(keyRetryInterval, newInterval, context);

        try {
            cancelReconnectTimer();
            TimerTask reconnect = createReconnectTask(context);
            reconnectTimer = new Timer();
            // With -1 the delay is the level just computed. For example, if storage holds CNT1,
            // this retry waits CNT2 and the next one waits CNT3.
            if (interval == -1) {


                LogHelper.d("[UPNSService] scheduleReconnect: " + newInterval + "ms.");
                reconnectTimer.schedule(reconnect, newInterval);
            } else {
                LogHelper.d("[UPNSService] scheduleReconnect: " + interval + "ms.");
                reconnectTimer.schedule(reconnect, interval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the stored backoff sequence rather than a fixed delay.
     */
    public void scheduleReconnect(Context context) {
        scheduleReconnect(context, -1);
    }

    public void setForegroundService(boolean foreground) {

        foregroundService = foreground;
    }

    /**
     * Does nothing when the stored screen-lock setting is false; the default is true. Turning on
     * acquires a wake lock if one isn't held. Turning off releases it after 500 ms and drops the
     * reference, so the next call creates a new lock.
     */
    public void setScreenLock(boolean screenLock, Context context) {

        try {
            if (PushUtils.getBoolFromStorage("KEY_USE_SCREEN_LOCK", context, true)) {
                screenOn = screenLock;
                if ((wakeLock == null) && (context != null)) {
                    // The wake lock is built once and reused until it is released.
                    wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(805306374, "MPUSH:POWER");
                }

                if (screenOn) {
                    if ((wakeLock != null) && (!wakeLock.isHeld())) {
                        wakeLock.acquire();
                    }
                } else {
                    // The release is delayed 500 ms on the main thread. A turn-on call in that
                    // window acquires the same lock, which is then released and cleared when the
                    // delayed runnable runs.
                    Handler localHandler = new Handler(Looper.getMainLooper());
                    localHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (wakeLock != null) {
                                if (wakeLock.isHeld()) {
                                    wakeLock.release();
                                }
                                wakeLock = null;
                            }
                        }

                    }, 500);
                }
            }
        } catch (Exception e) {
        }

    }
}
