package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pririra.launcher.CallQuestServiceInfo;
import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.LauncherListener;
import com.pririra.launcher.LauncherServiceListener;

public class CallQuestLauncher {
    
    /**
     * Constant <code>DEFAULT_LIMIT=100</code>
     */
    public static final int DEFAULT_LIMIT = 100;
    
    private static final String TAG = CallQuestServiceInfo.m("");
    
    private static Context appContext = null;
    
    private static Activity currentActivity = null;
    
    private static boolean debugEnabled = false;
    
    private static boolean launchAllowed = false;
    
    private static Runnable defaultTask = new StartupTask();
    
    private static Intent pendingIntent = null;
    
    private static Intent launchIntent = null;
    
    private static LauncherServiceListener serviceListener = null;
    
    private static String deviceFlag = null;
    
    private static Handler handler = null;
    
    private static AppLogger.Callback2 statusCallback = null;
    
    private static ActionType lastCommand = null;
    
    private static String token = null;
    
    private static LauncherListener listener;
    
    private static int counter = 0;
    
    private static String sessionId = null;
    
    private static String pendingData;
    
    private static String pendingKey;
    
    private static String pendingSource = null;
    
    private static boolean extrasEnabled = false;
    
    private static String pendingTarget = null;
    
    private String sessionKey = null;

    private String pendingUrl;

    private PrefsStore2 settings = null;
    
    public CallQuestLauncher(Context context, LauncherListener listener2) {
        appContext = context;
        pendingUrl = null;
        setListener(listener2);
        settings = new PrefsStore2(context);
    }
    
    /**
     * <p>Construtor para CallQuestLauncher.</p>
     *
     * @param context Uma instância de Context.
     */
    public CallQuestLauncher(Context context) {
        this(context, null);
        settings = new PrefsStore2(context);
    }
    
    public static synchronized String getToken() {
        return token;
    }
    
    public static synchronized void setToken(String s) {
        token = null;
        if (s != null)
            token = new String(s);
    }
    
    /**
     * <p>Getter for the field <code>sessionId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public static synchronized String getSessionId() {
        return sessionId;
    }
    
    public static synchronized void setSessionId(String s) {
        sessionId = s;
    }
    
    public static synchronized void setLaunchAllowed(boolean allow) {
        launchAllowed = allow;
    }
    
    public static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
    
    public static synchronized boolean getLaunchAllowed() {
        return launchAllowed;
    }

    /**
     * Define ou limpa o sinalizador do dispositivo.
     * <p>
     *
     * @param flag uma {@link boolean} objeto.
     */
    public static synchronized void setDeviceFlag(boolean flag) {
        deviceFlag = null;
        Settings2.value2 = null;
        if (flag) {
            deviceFlag = new String(CallQuestServiceInfo.m(""));
            Settings2.value2 = new String(LauncherLinker.m(""));
        }
    }
    
    /**
     * <p>isDeviceFlagSet.</p>
     *
     * @return a {@link boolean} objeto.
     */
    public static synchronized boolean isDeviceFlagSet() {
        if (deviceFlag == null)
            return false;
        if (!deviceFlag.equalsIgnoreCase(LauncherLinker.m("")))
            return false;
        return true;
    }
    
    /**
     * <p>setLaunchIntent.</p>
     *
     * @param o um {@link android.content.Intent} objeto.
     */
    public static synchronized void setLaunchIntent(Intent o) {
        launchIntent = o;
    }
    
    public static synchronized void setHandler(Handler k) {
        handler = null;
        if (k != null)
            handler = k;
    }
    
    public static synchronized Handler getHandler() {
        return handler;
    }
    
    public static synchronized int incrementCounter() {
        return ++counter;
    }
    
    public static synchronized void resetCounter() {
        counter = 0;
    }
    
    /**
     * <p>isDebugEnabled.</p>
     *
     * @return a {@link boolean} objeto.
     */
    public static synchronized boolean isDebugEnabled() {
        return debugEnabled;
    }
    
    /**
     * <p>setDebugEnabled.</p>
     *
     * @param flag uma {@link boolean} objeto.
     */
    public static synchronized void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }
    
    public static synchronized void setListener(LauncherListener listener2) {
        if (listener2 == null)
            return;
        listener = listener2;
    }
    
    public static synchronized LauncherListener getListener() {
        return listener;
    }
    
    public static synchronized void setStatusCallback(AppLogger.Callback2 callback2) {
        statusCallback = null;
        if (callback2 != null)
            statusCallback = callback2;
    }
    
    public static synchronized AppLogger.Callback2 getStatusCallback() {
        return statusCallback;
    }
    
    /**
     * Define o ouvinte do serviço.
     * <p>
     *
     * @param service a {@link com.pririra.launcher.LauncherServiceListener listener} objeto.
     */
    public static synchronized void setServiceListener(LauncherServiceListener service) {
        serviceListener = null;
        if (service != null)
            serviceListener = service;
    }
    
    public static synchronized LauncherServiceListener getServiceListener() {
        return serviceListener;
    }
    
    public static Context getAppContext() {
        return appContext;
    }
    
    public static synchronized Activity getCurrentActivity() {
        return currentActivity;
    }
    
    public static ActionType getLastCommand() {
        return lastCommand;
    }
    
    public static Runnable getDefaultTask() {
        return defaultTask;
    }
    
    public static Intent getStoredIntent() {
        return pendingIntent;
    }
    
    /**
     * <p>getIntent.</p>
     *
     * @return a {@link android.content.Intent} objeto.
     */
    public Intent getIntent() {
        return pendingIntent;
    }
    
    public static synchronized Intent getLaunchIntent() {
        return launchIntent;
    }
    
    public void setSessionKey(String s) {
        sessionKey = s;
    }
    
    public String getSessionKey() {
        return sessionKey;
    }
    
    /**
     * Retorna o sinalizador lógico principal das configurações.
     *
     * @return o valor do sinalizador
     */
    public boolean isSettingsActive() {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        return settings.getLoginFlag();
    }
    
    /**
     * <p>setPendingData.</p>
     *
     * @param s Uma instância de String.
     */
    public static synchronized void setPendingData(String s) {
        pendingData = s;
    }
    
    public static synchronized String getPendingData() {
        return pendingData;
    }
    
    public void setPendingUrl(String s) {
        pendingUrl = s;
    }
    
    public void setPendingIntent(Intent o) {
        pendingIntent = o;
    }
    
    /**
     * <p>saveSettings.</p>
     */
    public void saveSettings() {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        settings.commitChanges();
    }
    
    public String getSettingsValue() {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        return settings.getTokenValue();
    }
    
    public void setSettingsValue(String s) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        settings.setTokenValue(s);
    }
    
    /**
     * Define o valor inteiro das configurações. Esta função instancia as configurações
     * se necessário.
     * <p>
     *
     * @param n uma {@link int} objeto.
     */
    public void setSettingsMode(int n) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        settings.setStoredLevel(n);
    }
    
    /**
     * Define um valor lógico das configurações. Esta função instancia as configurações
     * se necessário.
     * <p>
     *
     * @param flag uma {@link boolean} objeto.
     */
    public void setSettingsFlag(boolean flag) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        settings.setLoggedFlag(flag);
    }
    
    /**
     * Define o valor lógico principal das configurações e grava as alterações quando ele muda.
     * Esta função instancia as configurações se necessário.
     * <p>
     *
     * @param service uma {@link boolean} objeto.
     */
    public void setServiceEnabled(boolean service) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        if (settings.getLoginFlag() == service)
            return;
        AppLogger.Logger.i(LauncherLinker.m(""), CallQuestServiceInfo.m(""));
        settings.setRegionFlag(service);
        settings.commitChanges();
    }

    /**
     * Grava o nome do usuário nas configurações. Um nome vazio só é aceito com flag verdadeira;
     * caso contrário o ouvinte recebe uma falha de parâmetro.
     * <p>
     *
     * @param ustring Uma instância de String.
     * @param flag Uma instância de Boolean.
     */
    public void setUserName(String ustring, boolean flag) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        String oldstring = settings.getTokenValue();

        if (!StringUtils.isBlank(ustring)) {
            int index = ustring.indexOf(CallQuestServiceInfo.m(""));
            if (index >= 0)
                ustring = ustring.replaceAll(LauncherLinker.m(""), "");
            index = ustring.indexOf(CallQuestServiceInfo.m(""));
            if (index < 0)
                if (flag)
                    ustring += LauncherLinker.m("") + CallQuestServiceInfo.m("");
        } else if (StringUtils.isBlank(ustring) && flag) {
            ustring = LauncherLinker.m("");
        } else {
            if (listener != null)
                listener.recvLauncherResult(-232, CallQuestServiceInfo.m(""));
            
            return;
        }
        AppLogger.Logger.i(LauncherLinker.m(""),
                new StringBuilder().insert(0, CallQuestServiceInfo.m("")).append(ustring).append(LauncherLinker.m("")).append(oldstring).toString());
        if (!oldstring.equals(ustring)) {
            AppLogger.Logger.i(CallQuestServiceInfo.m(""), LauncherLinker.m(""));
            settings.setLocaleValue(ustring);
        }
    }
    
    /**
     * Define o sinalizador de início automático; quando ele muda, grava as configurações e o
     * estado do dispositivo.
     * <p>
     *
     * @param persistentFlag uma {@link boolean} objeto.
     */
    public void setAutoStart(boolean persistentFlag) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        if (settings.getSyncFlag() == persistentFlag)
            return;
        AppLogger.Logger.i(LauncherLinker.m(""), CallQuestServiceInfo.m(""));
        
        settings.setEnabledString(persistentFlag);
        settings.commitChanges();
        new DeviceStateStore(appContext).persistSnapshot();
    }
    
    /**
     * Define o sinalizador de sincronização das configurações. Esta função instancia as
     * configurações se necessário.
     * <p>
     *
     * @param flag uma {@link boolean} objeto.
     */
    public void setSyncEnabled(boolean flag) {
        if (settings == null)
            settings = new PrefsStore2(appContext);
        settings.setDirtyFlag(flag);
    }
    
    /**
     * <p>resolveLaunchInfo.</p>
     *
     * @return a {@link SettingsStore} objeto.
     */
    public SettingsStore resolveLaunchInfo() {
        Intent intent = getIntent();
        PushIntentParser parser = new PushIntentParser(intent, appContext);
        LaunchResult result = parser.process();
        if (result != LaunchResult.VALID)
            return null;
        SettingsStore settings = parser.getState();
        return settings;
    }

    /**
     * Define os extras pendentes que são passados à thread de lançamento quando habilitados.
     * <p>
     *
     * @param enabled a {@link boolean} objeto.
     * @param source a {@link String} objeto.
     * @param target a {@link String} objeto.
     * @param text a {@link String} objeto.
     */
    public void setPendingExtras(boolean enabled, String source, String target, String text) {
        extrasEnabled = enabled;
        pendingKey = text;
        pendingSource = source;
        pendingTarget = target;
    }
    
    /**
     * Verifica se a intent pode ser tratada pelo lançador.
     *
     * @param o a {@link android.content.Intent} objeto.
     * @return a {@link boolean} objeto.
     */
    public boolean isLaunchable(Intent o) {
        PushIntentParser parser = new PushIntentParser(o);
        LaunchResult result = parser.process();
        
        return result != LaunchResult.INVALID;
    }
    
    /**
     * <p>launch.</p>
     *
     * @param k um {@link ActionType} objeto.
     * @return a {@link boolean} objeto.
     */
    public boolean launch(ActionType k) {
        lastCommand = k;
        LauncherThread thread = new LauncherThread(appContext, listener);
        thread.setDaemon(false);
        String type = resolveUrl(k);
        sessionKey = CallQuestLauncher.getSessionId();
        
        DeviceStateStore store = new DeviceStateStore(appContext);
        String accountId = store.getAccountId();
        AppLogger.Logger.d(CallQuestServiceInfo.m(""),
                new StringBuilder().insert(0, LauncherLinker.m("")).append(accountId).toString());
        if (!StringUtils.isBlank(accountId) && accountId.startsWith(CallQuestServiceInfo.m(""))) {
            String egh =
                    CryptoUtils.encrypt(accountId, LauncherLinker.m(""), CallQuestServiceInfo.m(""), LauncherLinker.m(""), false);
            if (!StringUtils.isBlank(egh)) {
                store.putChannel(egh);
                store.commitChanges();
            }
        }
        if (extrasEnabled)
            thread.configure(extrasEnabled, pendingSource, pendingTarget);
        
        AppLogger.Logger.i(CallQuestServiceInfo.m(""),
                new StringBuilder().insert(0, LauncherLinker.m("")).append(k.name()).append(
                CallQuestServiceInfo.m("")).append(type)
                .append(LauncherLinker.m("")).append(sessionKey).toString());
        
        switch (k) {
            case URL_PRIMARY:
            case URL_SECONDARY:
                if (pendingUrl == null || pendingUrl.length() == 0)
                    return false;
                thread.setPendingTarget(pendingUrl);
                break;
            case PENDING_DATA:
                if (getPendingData() == null)
                    return false;
                thread.setSessionKey(getPendingData());
                thread.setLastMessage(CallQuestLauncher.getSessionId());
                break;
            case PLAIN:
                break;
            case INTENT:
                thread.setLastMessage(sessionKey);
                thread.setLaunchIntent(getIntent());
                break;
            case TOKEN_SECONDARY:
            case TOKEN_PRIMARY:
            
                String token = CallQuestLauncher.getToken();
                if (token == null)
                    return false;
                thread.setLastMessage(sessionKey);
                thread.setDeviceId(token);
                SharedPreferences.Editor loginPref = appContext
                        .getSharedPreferences(new StringBuilder().insert(0, appContext.getApplicationContext()
                        .getPackageName()).append(CallQuestServiceInfo.m("")).append(LauncherLinker.m("")).toString(),
                                Context.MODE_PRIVATE).edit();
                if (loginPref != null) {
                    AppLogger.Logger.i(CallQuestServiceInfo.m(""),
                            new StringBuilder().insert(0, LauncherLinker.m("")).append(
                            System.currentTimeMillis()).toString());
                    loginPref.putLong(CallQuestServiceInfo.m(""),
                            System.currentTimeMillis());
                    loginPref.apply();
                }
                break;
            case PLAIN_TERTIARY:
            case PLAIN_SECONDARY:
                break;
            default:
                return false;
        }
        thread.setPhase(k);
        thread.setExtraData(type);
        thread.start();
        AppLogger.Logger.i(LauncherLinker.m(""), CallQuestServiceInfo.m(""));
        CallQuestLauncher.resetCounter();
        return true;
    }
    
    /**
     * <p>resolveUrl.</p>
     *
     * @param k um {@link ActionType} objeto.
     * @return a {@link java.lang.String} object.
     */
    public String resolveUrl(ActionType k) {
        AppLogger.Logger.d(LauncherLinker.m(""),
                CallQuestServiceInfo.m(""));
        SettingsStore2 store2 = new SettingsStore2(appContext);
        String urlsstr = store2.getArrayStringB();
        if (!StringUtils.isBlank(urlsstr)) {
            JsonTable jts = new JsonTable(urlsstr);
            String value = jts.getTitle(k);
            if (StringUtils.isBlank(value))
                value = LauncherLinker.m("");
            return value;
        }
        if (settings == null)
            settings = new PrefsStore2(appContext);
        AppLogger.Logger.d(CallQuestServiceInfo.m(""),
                new StringBuilder().insert(0, LauncherLinker.m("")).append(settings.toString())
                .toString());
        if (settings.getSyncFlag())
            return CallQuestServiceInfo.m("");
        return LauncherLinker.m("");
    }

}
