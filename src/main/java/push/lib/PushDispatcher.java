package push.lib;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import common.LogHelper;
import util.PushUtils;
import util.PushWorker;

/**
 * Hands FCM events to the app: a message becomes the broadcast pkg.GCM_MESSAGE_ARRIVED with JSON
 * (the data fields, JSON values parsed) and PSID; a new token is kept and renews the registration.
 */
public class PushDispatcher {
	private static PushDispatcher instance;

	public static synchronized PushDispatcher getInstance() {
		if (instance == null) {
			instance = new PushDispatcher();
		}
		return instance;
	}

	public void messageReceived(Context context, RemoteMessage remoteMessage) {
		JSONObject root = new JSONObject();
		try {
			for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
				String value = entry.getValue();
				root.put(entry.getKey(), value != null && value.trim().startsWith("{") ? new JSONObject(value) : value);
			}
		} catch (JSONException e) {
			LogHelper.getTraceLog(e);
		}
		Intent intent = new Intent(context.getPackageName() + ".GCM_MESSAGE_ARRIVED");
		intent.putExtra("JSON", root.toString());
		intent.putExtra("PSID", PushUtils.getStringFromStorage("GCM_PSID", context));
		PushUtils.sendBroadcast(context, intent);
	}

	public void newToken(Context context, String token) {
		PushUtils.setStringToStorage("FCM_TOKEN", token, context);
		PushUtils.newToken(context);
	}

	/** The app's task was removed: a UPNS connection is kept alive by the worker. */
	public void onTaskRemoved(Context context, Intent rootIntent) {
		if (!"GCM".equals(PushManager.getInstance().getPushConfigInfo(context).getPushType())) {
			PushWorker.startWorker(context);
		}
	}
}
