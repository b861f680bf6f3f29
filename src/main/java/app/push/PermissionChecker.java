package app.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.LogHelper;
import common.MessageAckInfo;
import common.PushRegistInfo;
import common.SendMessageInfo;
import util.DateFormatter;
import util.PushUtils;

/**
 * Base of the push strategies: dispatch posts a task (code and payload, as JSON) to the push
 * receiver server, keeps what the reply assigns (PSID, user, update date, UPNS broker) and hands
 * the reply, as a map with RESULT_CODE, to taskCompleted on the main thread.
 * Codes: 0 check, 1 register, 2 update, 3 unregister, 4/5 user, 6/7 receive/read ack, 8 message,
 * 9 server config, 10/11 group, 13 service and user, 14 badge, 15 app alive, 16 reconnect info.
 */
public abstract class PermissionChecker {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public abstract void taskCompleted(Map<String, String> result);

	public abstract void registService(Context context, PushRegistInfo reg_info);

	public abstract void checkOnService(Context context, PushRegistInfo reg_info);

	public abstract void updatePushServiceDate(Context context, PushRegistInfo reg_info);

	public abstract void unRegistService(Context context);

	public abstract void sendSentAck(Context context, MessageAckInfo messageAckInfo);

	public abstract void sendReadAck(Context context, MessageAckInfo messageAckInfo);

	public abstract void registServiceAndUser(Context context, PushRegistInfo info);

	public abstract void sendMessage(Context context, SendMessageInfo messageInfo);

	public abstract void regGroup(Context context, String groupkey);

	public abstract void unregGroup(Context context, String groupkey);

	public abstract void registPushUser(Context context, PushRegistInfo reg_info);

	public abstract void unregistPushUser(Context context, PushRegistInfo info);

	public abstract void getServerConfig(Context context);

	public abstract void getReconnectInfo(Context context);

	public abstract void reqAppAvlie(Context context, JSONObject obj);

	public abstract void initBadgeNo(Context context, JSONObject obj);

	protected void dispatch(Context context, final Object payload, final int code) {
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = request(appContext, payload, code);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						taskCompleted(result);
					}
				});
			}
		});
	}

	private Map<String, String> request(Context context, Object payload, int code) {
		Map<String, String> result = new HashMap<>();
		String psidKey = this instanceof UpnsPushStrategy ? "UPNS_PSID" : "GCM_PSID";
		try {
			JSONObject body = toJson(payload);
			body.put("TASK_CODE", code);
			putIfAbsent(body, "APP_ID", PushUtils.getAppId(context));
			putIfAbsent(body, "DEVICE_ID", PushUtils.getDeviceId(context));
			putIfAbsent(body, "PNSID", this instanceof UpnsPushStrategy ? "UPNS" : "GCM");
			putIfAbsent(body, "PSID", PushUtils.getStringFromStorage(psidKey, context));
			JSONObject reply = PushUtils.postJson(PushUtils.getStringFromStorage("RECEIVER_SERVER_URL", context), body,
					PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", context, 30000));
			for (Iterator<String> keys = reply.keys(); keys.hasNext(); ) {
				String key = keys.next();
				result.put(key, reply.optString(key));
			}
			if ("200".equals(result.get("RESULT_CODE"))) {
				keep(context, code, psidKey, body, result);
			}
		} catch (Exception e) {
			LogHelper.e("[dispatch " + code + "] " + e);
			result.put("RESULT_CODE", "-1");
			result.put("RESULT_MSG", String.valueOf(e));
		}
		return result;
	}

	private void keep(Context context, int code, String psidKey, JSONObject body, Map<String, String> result) {
		if (code == 0 || code == 1 || code == 2 || code == 13) {
			if (!TextUtils.isEmpty(result.get("PSID"))) {
				PushUtils.setStringToStorage(psidKey, result.get("PSID"), context);
			}
			// the strategies read the last registration date under key "0"
			PushUtils.setStringToStorage("0", new DateFormatter().getDate(0, ""), context);
		}
		if (code == 3) {
			PushUtils.setStringToStorage(psidKey, "", context);
			PushUtils.setStringToStorage("0", "0", context);
		}
		if (code == 4 || code == 13) {
			PushUtils.setStringToStorage("CUID", body.optString("CUID"), context);
			PushUtils.setStringToStorage("CNAME", body.optString("CNAME"), context);
		}
		if (code == 5) {
			PushUtils.setStringToStorage("CUID", "", context);
			PushUtils.setStringToStorage("CNAME", "", context);
		}
		if (!TextUtils.isEmpty(result.get("UPNS_SERVER_URL"))) {
			PushUtils.setStringToStorage("UPNS_SERVER_URL", result.get("UPNS_SERVER_URL"), context);
			PushUtils.setStringToStorage("KEY_TCP_PORT", result.containsKey("TCP_PORT") ? result.get("TCP_PORT") : "", context);
			PushUtils.setStringToStorage("KEY_SSL_PORT", result.containsKey("SSL_PORT") ? result.get("SSL_PORT") : "", context);
			PushUtils.setBoolToStorage("KEY_IS_UPNS_SSL", "Y".equals(result.get("USE_SSL")), context);
		}
		if (!TextUtils.isEmpty(result.get("SERVER_VERSION"))) {
			PushUtils.setStringToStorage("SERVER_VERSION", result.get("SERVER_VERSION"), context);
		}
	}

	private static void putIfAbsent(JSONObject body, String key, String value) throws Exception {
		if (!body.has(key) || TextUtils.isEmpty(body.optString(key))) {
			body.put(key, value);
		}
	}

	/** Bean fields become UPPER_SNAKE keys (appId: APP_ID); a JSONObject is sent as it is. */
	private static JSONObject toJson(Object payload) throws Exception {
		if (payload instanceof JSONObject) {
			return new JSONObject(payload.toString());
		}
		JSONObject json = new JSONObject();
		if (payload instanceof String) {
			json.put("GROUP_KEY", payload);
		} else if (payload != null) {
			for (Field field : payload.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					json.put(field.getName().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(), field.get(payload));
				}
			}
		}
		return json;
	}
}
