package push.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.ResultCallback;
import common.LogHelper;
import common.MessageAckInfo;
import util.PushUtils;

/**
 * The push API the app calls: PushManager for the push server, and the session / purchase
 * reports to the campaign (umpc) server of the asset config.
 */
public class PushServiceManager {
	private static PushServiceManager instance;
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized PushServiceManager getInstance() {
		if (instance == null) {
			instance = new PushServiceManager();
		}
		return instance;
	}

	/** Loads the push configuration and sends the day's app-alive report once registered. */
	public void initPushServer(Context context) {
		PushManager.getInstance().initPushConfigInfo(context);
		PushManager.getInstance().reqAppAlive(context);
	}

	public void registerPushService(Context context) {
		PushManager.getInstance().registerPushService(context);
	}

	public void unregisterPushService(Context context) {
		PushManager.getInstance().unregisterPushService(context);
	}

	public void registerServiceAndUser(Context context, String cuid, String cname) {
		PushManager.getInstance().registerServiceAndUser(context, cuid, cname);
	}

	public String getPushPsid(Context context) {
		PushManager.getInstance().getPushConfigInfo(context);
		return PushManager.getInstance().getPushPsid(context);
	}

	/** json: the message as broadcast ({"aps":..,"mps":{"seqno":..}}). */
	public void pushMessageReceiveConfirm(Context context, String json) {
		PushManager.getInstance().pushMessageReceiveConfirm(context, ackInfo(context, json));
	}

	public void pushMessageReadConfirm(Context context, String json) {
		PushManager.getInstance().pushMessageReadConfirm(context, ackInfo(context, json));
	}

	private MessageAckInfo ackInfo(Context context, String json) {
		MessageAckInfo info = new MessageAckInfo();
		JSONObject mps = null;
		try {
			mps = new JSONObject(json).optJSONObject("mps");
		} catch (Exception e) {
			LogHelper.e("ack of a message that is not JSON: " + json);
		}
		info.setMsgUniqueKey(mps == null ? "" : mps.optString("seqno"));
		info.setPnsid(PushManager.getInstance().getPushConfigInfo(context).getPushType());
		info.setPsid(PushManager.getInstance().getPushPsid(context));
		info.setAppId(PushUtils.getAppId(context));
		info.setCuid(PushManager.getInstance().getPushCuid(context));
		return info;
	}

	public void updateSession(Context context, String custNo, ResultCallback callback) {
		report(context, "updateSession", custNo, "", callback);
	}

	public void updatePurchase(Context context, String campaignId, String custNo, ResultCallback callback) {
		report(context, "updatePurchase", custNo, campaignId, callback);
	}

	private void report(final Context context, final String path, String custNo, String campaignId, final ResultCallback callback) {
		PushManager.getInstance().getPushConfigInfo(context);
		final JSONObject body = new JSONObject();
		try {
			body.put("CUST_NO", custNo);
			body.put("CAMPAIGN_ID", campaignId);
			body.put("APP_ID", PushUtils.getAppId(context));
			body.put("DEVICE_ID", PushUtils.getDeviceId(context));
			body.put("PSID", PushManager.getInstance().getPushPsid(context));
		} catch (Exception e) {
			LogHelper.getTraceLog(e);
		}
		final String url = PushUtils.getStringFromStorage("UMPC_SERVER_URL", context) + path;
		final int timeout = PushUtils.getIntFromStorage("UMPC_UMPC_TIMEOUT", context, 30000);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject reply;
				try {
					reply = PushUtils.postJson(url, body, timeout);
				} catch (Exception e) {
					reply = new JSONObject();
					try {
						reply.put("RESULT_CODE", "-1");
						reply.put("RESULT_MSG", String.valueOf(e));
					} catch (Exception ignored) {
					}
				}
				final JSONObject result = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(result);
						}
					}
				});
			}
		});
	}
}
