package util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import common.LogHelper;
import common.PushConfig;
import fcm.FirebaseInitializer;
import m.client.push.library.service.UPNSJobService;
import push.lib.PushManager;

/**
 * Storage, ids, FCM token, network and broadcast helpers of the push library. The push storage
 * keeps its string values encrypted (PushCrypto) while the user storage flag KEY_IS_ENCRYPTION is on.
 */
public class PushUtils {
	public static boolean mIsSendLog = true;
	private static final Map<String, ArrayList<String>> manifestReceivers = new HashMap<>();

	private static SharedPreferences store(Context context) {
		return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_STORAGE", Context.MODE_PRIVATE);
	}

	private static SharedPreferences userStore(Context context) {
		return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_USER_STORAGE", Context.MODE_PRIVATE);
	}

	private static boolean encrypted(Context context) {
		return getUserBooleanFromStorage("KEY_IS_ENCRYPTION", context, false);
	}

	public static String getStringFromStorage(String key, Context context) {
		return getStringFromStorage(key, context, "");
	}

	public static String getStringFromStorage(String key, Context context, String defValue) {
		String value = store(context).getString(key, null);
		if (value == null) {
			return defValue;
		}
		if (encrypted(context)) {
			try {
				return PushCrypto.getInstance(context).decrypt(value);
			} catch (Exception e) {
				// written before encryption was switched on
			}
		}
		return value;
	}

	public static void setStringToStorage(String key, String value, Context context) {
		if (value != null && encrypted(context)) {
			try {
				value = PushCrypto.getInstance(context).encrypt(value);
			} catch (Exception e) {
				LogHelper.getTraceLog(e);
			}
		}
		store(context).edit().putString(key, value).apply();
	}

	public static int getIntFromStorage(String key, Context context, int defValue) {
		return store(context).getInt(key, defValue);
	}

	public static void setIntToStorage(String key, int value, Context context) {
		store(context).edit().putInt(key, value).apply();
	}

	public static long getLongFromStorage(String key, Context context, long defValue) {
		return store(context).getLong(key, defValue);
	}

	public static void setLongToStorage(String key, long value, Context context) {
		store(context).edit().putLong(key, value).apply();
	}

	public static boolean getBoolFromStorage(String key, Context context, boolean defValue) {
		return store(context).getBoolean(key, defValue);
	}

	public static void setBoolToStorage(String key, boolean value, Context context) {
		store(context).edit().putBoolean(key, value).apply();
	}

	public static String getUserStringFromStorage(String key, Context context, String defValue) {
		return userStore(context).getString(key, defValue);
	}

	public static void setUserStringToStorage(String key, String value, Context context) {
		userStore(context).edit().putString(key, value).apply();
	}

	public static boolean getUserBooleanFromStorage(String key, Context context, boolean defValue) {
		return userStore(context).getBoolean(key, defValue);
	}

	public static void setUserBooleanToStorage(String key, boolean value, Context context) {
		userStore(context).edit().putBoolean(key, value).apply();
	}

	public static void setUserIntToStorage(String key, int value, Context context) {
		userStore(context).edit().putInt(key, value).apply();
	}

	public static void setUserLongToStorage(String key, long value, Context context) {
		userStore(context).edit().putLong(key, value).apply();
	}

	/** The app id: the config's project-id (or licence app id), stored as PACKAGE_NAME. */
	public static String getAppId(Context context) {
		return getStringFromStorage("PACKAGE_NAME", context);
	}

	public static String getDeviceId(Context context) {
		String deviceId = getStringFromStorage("DEVICE_ID", context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			setStringToStorage("DEVICE_ID", deviceId == null ? "" : deviceId, context);
		}
		return deviceId == null ? "" : deviceId;
	}

	public static void setUsePhoneNumber(Context context, boolean use) {
		setBoolToStorage("KEY_USE_PHONE_NUMBER", use, context);
	}

	@SuppressWarnings({"deprecation", "MissingPermission"})
	public static String getPhoneNumber(Context context) {
		if (!getBoolFromStorage("KEY_USE_PHONE_NUMBER", context, false)) {
			return "";
		}
		String phoneNum = "";
		try {
			if (context.checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) {
				phoneNum = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			}
		} catch (Exception e) {
			LogHelper.w("phone number: " + e);
		}
		phoneNum = phoneNum == null ? "" : phoneNum;
		setStringToStorage("PHONENUM", phoneNum, context);
		return phoneNum;
	}

	public static String getCUID(Context context, String defValue, String pushType) {
		String cuid = getStringFromStorage("CUID", context);
		return TextUtils.isEmpty(cuid) ? defValue : cuid;
	}

	@SuppressWarnings("deprecation")
	public static String getStdId() {
		return Build.UNKNOWN.equals(Build.SERIAL) ? "" : Build.SERIAL;
	}

	/** The FCM token handed over by onNewToken; without one, asks FirebaseMessaging (blocking). */
	public static String getFcmToken(Context context, PushConfig config) {
		String token = getStringFromStorage("FCM_TOKEN", context);
		if (TextUtils.isEmpty(token)) {
			try {
				FirebaseInitializer.initializeApp(context);
				token = Tasks.await(FirebaseMessaging.getInstance().getToken(), 30, TimeUnit.SECONDS);
				setStringToStorage("FCM_TOKEN", token, context);
			} catch (Exception e) {
				LogHelper.e("fcm token: " + e);
				token = "";
			}
		}
		return token;
	}

	/** A new FCM token: renews the registration if the device was registered. */
	public static void newToken(Context context) {
		if (TextUtils.isEmpty(getStringFromStorage("GCM_PSID", context))) {
			LogHelper.i("new token: not registered, nothing to renew");
			return;
		}
		// the update carries OLD_PSID: the server moves the device, and its user, to the new token
		PushManager.getInstance().registerPushService(context);
	}

	/** Messages of this library carry its "mps" part. */
	public static boolean isMorpheusPush(RemoteMessage remoteMessage) {
		return remoteMessage != null && remoteMessage.getData().containsKey("mps");
	}

	public static boolean isRefreshTokenRegist(Context context) {
		return getBoolFromStorage("KEY_REFRESH_TOKEN", context, false);
	}

	public static void setRefreshTokenRegist(Context context, boolean refresh) {
		setBoolToStorage("KEY_REFRESH_TOKEN", refresh, context);
	}

	public static void setBroadcastFcm(Context context, boolean broadcast) {
		setBoolToStorage("KEY_BROADCAST_FCM", broadcast, context);
	}

	public static void showFailAcquireToken(final Context context) {
		if (getBoolFromStorage("KEY_IS_TOKEN_ACQUIRE_INFO", context, false)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "푸시 알림 토큰을 받지 못했습니다.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static boolean checkNetwork(Context context) {
		return new NetworkChecker(context).isConnected(context);
	}

	public static ArrayList<String> getPathAndroidManifestReceiver(String actionSuffix) {
		synchronized (manifestReceivers) {
			return manifestReceivers.get(actionSuffix);
		}
	}

	public static void putPathAndroidManifestReceiver(String actionSuffix, ArrayList<String> receivers) {
		synchronized (manifestReceivers) {
			manifestReceivers.put(actionSuffix, receivers);
		}
	}

	/**
	 * Sends intent to each manifest receiver of its action (explicitly, as manifest receivers
	 * need), or else within the app's package.
	 */
	public static void sendBroadcast(Context context, Intent intent) {
		String packageName = context.getPackageName();
		intent.putExtra("LOCAL_BROADCAST", packageName);
		String action = intent.getAction() == null ? "" : intent.getAction();
		ArrayList<String> receivers = getPathAndroidManifestReceiver(action.substring(Math.max(0, action.lastIndexOf('.'))));
		if (receivers == null || receivers.isEmpty()) {
			context.sendBroadcast(intent.setPackage(packageName));
			return;
		}
		for (String receiver : receivers) {
			context.sendBroadcast(new Intent(intent).setClassName(packageName, receiver));
		}
	}

	public static boolean isDoneRegisterService(Context context, String type) {
		return !TextUtils.isEmpty(getStringFromStorage("GCM".equals(type) ? "GCM_PSID" : "UPNS_PSID", context));
	}

	public static boolean isServiceRunning(Context context) {
		return UPNSJobService.getInstance().isJobServiceRunning();
	}

	public static boolean isUpns(String pushType) {
		return !"GCM".equals(pushType);
	}

	public static boolean isServerVersionOver41(Context context) {
		try {
			return Double.parseDouble(getStringFromStorage("SERVER_VERSION", context, "0")) >= 4.1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True until the app-alive report of key has been sent today. */
	public static boolean getIsAppAliveUpdateTime(Context context, String key) {
		return !new DateFormatter().getDate(0, "").equals(getStringFromStorage(key, context));
	}

	public static void setAppAliveUpdate(Context context, String key) {
		setStringToStorage(key, new DateFormatter().getDate(0, ""), context);
	}

	/** Keep-alive interval in milliseconds (the config's restart interval). */
	public static void setKeepAliveTime(long millis, Context context) {
		setLongToStorage("KEY_KEEP_ALIVE_TIME", millis, context);
	}

	public static void setMqttKeepAliveTime(long millis, Context context) {
		setKeepAliveTime(millis, context);
	}

	/** The MQTT keep-alive in seconds. */
	public static long getMqttKeepAliveTime(Context context) {
		return getLongFromStorage("KEY_KEEP_ALIVE_TIME", context, 60000L) / 1000L;
	}

	public static void setMqttKeepAliveWaitSecs(long seconds, Context context) {
		setLongToStorage("KEY_KEEP_ALIVE_WAIT", seconds, context);
	}

	public static long getMqttKeepAliveWaitTime(Context context) {
		return getLongFromStorage("KEY_KEEP_ALIVE_WAIT", context, 10L);
	}

	/** POSTs body as JSON to url and returns the JSON reply (blocking: call off the main thread). */
	public static JSONObject postJson(String url, JSONObject body, int timeoutMillis) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				byte[] buffer = new byte[4096];
				for (int n; in != null && (n = in.read(buffer)) > 0; ) {
					reply.write(buffer, 0, n);
				}
			}
			if (status >= 400) {
				throw new java.io.IOException("HTTP " + status + " " + reply.toString("UTF-8"));
			}
			return new JSONObject(reply.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
