/*
 * Reads a push configuration XML from the app's assets into a static PushConfig. It then turns
 * each public request (register, unregister, badge reset, app alive, acknowledgement, group, send
 * message) into a payload that PushUtils.sendBroadcast sends to an action named from a package
 * plus a suffix such as ACTION_GCM or ACTION_UPNS. Routing checks propertyPushType first (MULTI
 * goes to UPNS, ALL goes to both) and then falls back to pushType. The static pushConfig,
 * isPushInit, the throttle timestamps and sGcmRegType are shared by every caller. Most entry
 * points parse the config lazily when pushConfig is null, and FCM token work runs on AsyncTask
 * threads.
 */
package push.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import fcm.FirebaseInitializer;

import common.LogConfig;
import common.LogHelper;
import common.MessageAckInfo;
import common.PushConfig;
import common.PushConstants;
import common.PushRegistInfo;
import common.SendMessageInfo;

import app.push.GcmPushStrategy;
import app.push.VolleyLogClient;

import m.client.push.library.service.UPNSJobService;

import util.LicenseUtil;
import util.PushCrypto;
import util.PushUtils;
import util.PushWorker;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * NewApi lint is suppressed for the class; the executeOnExecutor calls below are guarded by their
 * own SDK_INT checks against HONEYCOMB.
 */
@SuppressLint("NewApi")
public class PushManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process; the constructor
	 * is private, so this is the only instance.
	 */
	private static PushManager instance = null;
	/**
	 * Shared by every method; it stays null until initPushConfigInfo has parsed the asset file,
	 * and removePushConfigInfo sets it back to null without touching isPushInit.
	 */
	private static PushConfig pushConfig = null;

	/**
	 * Set true at the end of every full initPushConfigInfo run, even a failed one. While true,
	 * further init calls only apply user settings and return; changePushService clears it to force
	 * a new parse.
	 */
	public static boolean isPushInit = false;
	/**
	 * Set to REG_SERVICE_ONLY by registerPushService and to REG_SERVICE_AND_USER by the GCM-only
	 * branches of the service-and-user registration paths, just before the FCM registration
	 * starts.
	 */
	public static int sGcmRegType = 1;

	/**
	 * The two values written to sGcmRegType.
	 */
	public static int REG_SERVICE_ONLY = 1;
	public static int REG_SERVICE_AND_USER = 2;

	/**
	 * Milliseconds of the last accepted registerPushService call. A MULTI or ALL call within
	 * PushConstants.REGISTER_DELAY of it is dropped. For example, with a delay of 3000, a last
	 * call at 10000 and a new one at 12500, the difference is 2500 and the call returns.
	 */
	static long lastPushRegisterTime = 0;
	/**
	 * Same throttle as lastPushRegisterTime, used only by registerUpnsServiceAndUser.
	 */
	static long lastServiceRegisterTime = 0;

	/**
	 * Makes the library info banner print once per process, on the first initPushConfigInfo call.
	 */
	static boolean isPushInfoLogged = false;
	String logTag = "UPNS";

	/**
	 * Private so that callers go through getInstance.
	 */
	private PushManager() {

	}

	/**
	 * Gate used before every user-bearing broadcast. It also parses the config when it is missing,
	 * which is why later code in its callers can read pushConfig directly. It rejects a cuid only
	 * when guests are disallowed and the cuid is empty or equals "guest" ignoring case. For
	 * example, with allow-guest off, "GUEST" lowercases to "guest" and returns false.
	 */
	private boolean isValidCuid(Context context, String cuid) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		// toLowerCase makes "Guest", "GUEST" and "guest" all count as the guest id. When
		// getAllowGuest is true, the check passes for any value, including null.
		if (!pushConfig.getAllowGuest() && (TextUtils.isEmpty(cuid) || cuid.toLowerCase().equals("guest"))) {

			LogHelper.i("CUID IS Empty : " + cuid);

			return false;
		} else {
			return true;
		}

	}

	// Copies the values of the old shared preferences file into the user storage once.
	private void migrateLegacyPreferences(Context context) {

		// The KEY_IS_MIGRATION flag makes the copy run at most once. initPushConfigInfo resets the
		// flag to false whenever storage encryption is on.
		if (!PushUtils.getUserBooleanFromStorage("KEY_IS_MIGRATION", context, false)) {
			try {
				// Reads the old preference file named from the package name plus a fixed suffix,
				// in multi-process mode.
				SharedPreferences legacyPreference = context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
				Map<String, ?> prefList = legacyPreference.getAll();
				// A null map counts as nothing to migrate, so the flag is set at once.
				if (prefList == null) {
					PushUtils.setUserBooleanToStorage("KEY_IS_MIGRATION", true, context);
				} else {
					// Dispatches on the runtime type of each stored value. Strings, booleans, ints
					// and longs are copied; floats and string sets fall through and are not
					// copied.
					for (String key : prefList.keySet()) {
						Object type = prefList.get(key);
						try {
							PushCrypto pushModuleCrypto = PushCrypto.getInstance(context);

							if (type instanceof String) {
								String value = legacyPreference.getString(key, "");

								// Entries with an empty key are skipped.
								if (!TextUtils.isEmpty(key)) {
									try {
										// The value is decrypted first. If it decrypts but the key
										// does not, the catch below stores the already-decrypted
										// value under the raw key. If the value fails, both are
										// stored raw.
										value = pushModuleCrypto.decrypt(value);
										String decryptKey = pushModuleCrypto.decrypt(key);
										PushUtils.setUserStringToStorage(decryptKey, value, context);
									} catch (Exception e) {
										PushUtils.setUserStringToStorage(key, value, context);
									}
								}

							} else if (type instanceof Boolean) {
								PushUtils.setUserBooleanToStorage(key, legacyPreference.getBoolean(key, false), context);
							} else if (type instanceof Integer) {
								PushUtils.setUserIntToStorage(key, legacyPreference.getInt(key, 0), context);
							} else if (type instanceof Long) {
								PushUtils.setUserLongToStorage(key, legacyPreference.getLong(key, 0), context);
							}
						} catch (Exception e) {
							// A failure on one entry skips only that entry; the loop goes on with
							// the rest.
							e.printStackTrace();
						}
					}
					// Set only after the loop finishes. An exception from opening or listing the
					// old file reaches the outer catch and leaves the flag unset, so the migration
					// is tried again on a later init.
					PushUtils.setUserBooleanToStorage("KEY_IS_MIGRATION", true, context);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds a snapshot of the stored GCM registration and broadcasts it with
	 * GCM_IS_REGISTERED_SERVICE, so the receiver can report whether the service registration
	 * exists. getResigterService calls it after the config has been loaded.
	 */
	private void sendGcmRegisterService(Context context) {

		PushRegistInfo registInfo = new PushRegistInfo();

		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setPnsid("GCM");
		registInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
		// The cuid comes from PushUtils.getCUID for GCM, not from the plain CUID key that the UPNS
		// variant reads.
		registInfo.setCuid(PushUtils.getCUID(context, "", "GCM"));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
		registInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());

		// The cuid check runs after the payload is built. An invalid cuid only suppresses the
		// broadcast.
		if (!isValidCuid(context, registInfo.getCuid())) {
			return;
		}

		// The action prefix is the agent package in agent mode, so the query reaches the separate
		// agent app.
		String packagName = getServicePackageName(context);
		Intent intent = new Intent(packagName + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_IS_REGISTERED_SERVICE");
		intent.putExtra("upns_checkon_info", registInfo);
		LogConfig.d("PushHandler", "[getGCMRegisterService] getRegister gcm service sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Returns the app's own package unless the UPNS service type is "agent". In that case it
	 * returns the configured agent package, which getServicePackageName's callers use as the
	 * intent action prefix.
	 */
	private String getServicePackageName(Context context) {
		String packageName = context.getPackageName();

		if (getPushConfigInfo(context).getUpnsServiceType().equals("agent")) {
			packageName = getPushConfigInfo(context).getAgentPackageName();
		}
		return packageName;
	}

	/**
	 * The UPNS counterpart of sendGcmRegisterService. It reads UPNS_PSID and the stored CUID, and
	 * sends UPNS_IS_REGISTERED_SERVICE.
	 */
	private void sendUpnsRegisterService(Context context) {
		PushRegistInfo registInfo = new PushRegistInfo();

		registInfo.setAppId(PushUtils.getAppId(context));

		String pnsid = pushConfig.getPushType();
		// The same pnsid rule appears in every UPNS registration builder. It is the config's push
		// type, but it is sent blank when the type is not GCM and data encryption is enabled.
		if (!pushConfig.getPushType().equals("GCM") && pushConfig.getIsDataEnc()) {
			pnsid = "";
		}

		registInfo.setPnsid(pnsid);
		registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
		registInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
		registInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());

		if (!isValidCuid(context, registInfo.getCuid())) {
			return;
		}

		String packagName = getServicePackageName(context);

		Intent intent = new Intent(packagName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_IS_REGISTERED_SERVICE");
		intent.putExtra("upns_checkon_info", registInfo);
		LogConfig.d("PushHandler", "[getUpnsRegisterService] getRegister upns service sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Lazy creation with no locking, so concurrent first calls could each construct an instance;
	 * the state that matters is static and shared either way.
	 */
	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}

		return instance;
	}

	/**
	 * Sends the badge number to the GCM side only once PushUtils reports that the GCM service
	 * registration is done; otherwise it logs and returns. The badge is carried as a string inside
	 * a JSON text extra.
	 */
	@SuppressWarnings("deprecation")
	private void sendGcmInitBadgeNo(Context context, String badgeNo) {
		if (!PushUtils.isDoneRegisterService(context, "GCM")) {
			LogHelper.e("[initBadgeNoUPNS] unregister service");
			return;
		}

		// Uses the app's own package as the action prefix, unlike the register-service queries,
		// which go through getServicePackageName.
		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_INITBADGENO");

		JSONObject initBadgeInfo = new JSONObject();
		try {
			initBadgeInfo.put("PNSID", "GCM");
			initBadgeInfo.put("BADGENO", badgeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("badge_info", initBadgeInfo.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * The UPNS twin of sendGcmInitBadgeNo, gated on the UPNS registration state and tagged PNSID
	 * UPNS.
	 */
	@SuppressWarnings("deprecation")
	private void sendUpnsInitBadgeNo(Context context, String badgeNo) {
		if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
			LogHelper.e("[initBadgeNoUPNS] unregister service");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_INITBADGENO");
		JSONObject initBadgeInfo = new JSONObject();
		try {
			initBadgeInfo.put("PNSID", "UPNS");
			initBadgeInfo.put("BADGENO", badgeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("badge_info", initBadgeInfo.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Broadcasts a user registration for GCM with the caller's cuid and cname and the stored
	 * GCM_PSID. It does not write the cuid to storage. Callers route here from registPushUser.
	 */
	private void sendGcmRegisterUser(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}

		PushRegistInfo registInfo = new PushRegistInfo();

		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setCuid(cuid);
		registInfo.setCname(cname);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());
		registInfo.setPnsid("GCM");
		registInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_REG_USER");
		intent.putExtra("regist_push_info", registInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Broadcasts a UPNS user registration. The two branches send the same action and differ only
	 * in pnsid: "UPNS" when the push type is UPNS, blank for any other type.
	 */
	private void sendUpnsRegisterUser(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}
		PushRegistInfo registInfo = new PushRegistInfo();

		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setCuid(cuid);
		registInfo.setCname(cname);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

		if (pushConfig.getPushType().equals("UPNS")) {
			registInfo.setPnsid("UPNS");
			registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

			Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_REG_USER");
			intent.putExtra("regist_push_info", registInfo);
			PushUtils.sendBroadcast(context, intent);

		} else {
			registInfo.setPnsid("");
			registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

			Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_REG_USER");
			intent.putExtra("regist_push_info", registInfo);
			PushUtils.sendBroadcast(context, intent);
		}
	}

	/**
	 * Service-only FCM registration, with no cuid. Token retrieval runs in an AsyncTask so the
	 * network check and the token call happen off the calling thread. The result goes out as a
	 * GCM_REG_PUSHSERVICE broadcast.
	 */
	private void registerGcmPushService(final Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				try {

					// Without a network, the task returns quietly; no broadcast and no failure
					// notice follow.
					if (!PushUtils.checkNetwork(context)) {
						LogHelper.e("Network is Not Support");
						return null;
					}


					String regId = PushUtils.getFcmToken(context, pushConfig);

					// An empty token is reported to the remote log when sending is enabled, but
					// registration still goes ahead with the empty PSID.
					if (TextUtils.isEmpty(regId) && PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getLog("gcm token is null"));
					}


					LogConfig.d("PushHandler", "registerGcmService regId:: " + regId);
					PushRegistInfo registInfo = new PushRegistInfo();

					registInfo.setAppId(PushUtils.getAppId(context));
					registInfo.setDeviceId(PushUtils.getDeviceId(context));
					registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
					registInfo.setPsid(regId);
					registInfo.setPnsid("GCM");
					registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
					registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
					registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());
					// Server policy is included here so the receiver can apply the user or guest
					// rule itself.
					registInfo.setServerPolicy(pushConfig.getServerPolicy());

					Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
					intent.putExtra("BUNDLE", ".GCM_REG_PUSHSERVICE");
					intent.putExtra("regist_push_info", registInfo);
					PushUtils.sendBroadcast(context, intent);
				} catch (Exception e) {
					e.printStackTrace();
					if (PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getTraceLog(e));
					}
					PushUtils.showFailAcquireToken(context);
				}

				return null;
			}
		};

		// From HONEYCOMB on, the default execute runs tasks one at a time, so the thread pool lets
		// this task run alongside other queued AsyncTasks. Older platforms already ran tasks in
		// parallel through execute.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * FCM half of a push-type change. It fetches a token, saves it and broadcasts
	 * GCM_REG_SERVICE_AND_USER_FOR_CHANGE with the user attached. Unlike
	 * registerGcmServiceAndUser, it loads the config inside the background task and never deletes
	 * an old token first.
	 */
	private void registerGcmServiceAndUserForChange(final Context context, final String cuid, final String cname) {



		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				try {
					if (pushConfig == null) {
						initPushConfigInfo(context);
					}

					if (!PushUtils.checkNetwork(context)) {
						LogHelper.e("Network is Not Support");
						return null;
					}

					String regId = PushUtils.getFcmToken(context, pushConfig);

					LogConfig.d("PushHandler", "[registerGcmServiceAndUserForChange] regId: " + regId);

					if (TextUtils.isEmpty(regId)) {
						if (PushUtils.mIsSendLog) {
							VolleyLogClient logClient = VolleyLogClient.getInstance(context);
							logClient.sendErrorLog(LogHelper.getLog("gcm token is null"));
						}
						LogHelper.e("fcm token is null");
					}

					// CUID and CNAME are persisted only when GCM is the active push type. In ALL
					// or MULTI mode, the pushType is UPNS, so the stored user is left unchanged.
					if (pushConfig.getPushType().equals("GCM")) {
						PushUtils.setStringToStorage("CUID", cuid, context);
						PushUtils.setStringToStorage("CNAME", cname, context);
					}

					// GCM_PSID is overwritten even when the token came back empty, so an empty
					// stored PSID afterwards means the last fetch failed.
					PushUtils.setStringToStorage("GCM_PSID", regId, context);
					PushRegistInfo registInfo = new PushRegistInfo();

					registInfo.setAppId(PushUtils.getAppId(context));
					// Under the "user" server policy, the real cuid is sent; any other policy
					// sends "GUEST", while cname is always the caller's.
					if (pushConfig.getServerPolicy().equals("user")) {
						registInfo.setCuid(cuid);
					} else {
						registInfo.setCuid("GUEST");
						LogHelper.w("UnRegister GCM [ GUEST ]");
					}
					registInfo.setCname(cname);
					registInfo.setDeviceId(PushUtils.getDeviceId(context));
					registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
					registInfo.setPsid(regId);
					registInfo.setPnsid("GCM");
					registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
					registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
					registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());
					registInfo.setVersion(pushConfig.getVersion());

					Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
					intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER_FOR_CHANGE");
					intent.putExtra("regist_push_info", registInfo);
					PushUtils.sendBroadcast(context, intent);
				} catch (Exception e) {
					e.printStackTrace();
					if (PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getTraceLog(e));
					}
					PushUtils.showFailAcquireToken(context);
				}
				return null;
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * Ensures the in-app UPNS service is running and then broadcasts a service registration, using
	 * the stored UPNS_PSID, CUID and CNAME. It is called by registerPushService.
	 */
	private void registerUpnsPushService(Context context) {

		// Only in "inapp" mode with the service not running. In agent mode, the agent app owns the
		// service.
		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")
				&& !PushUtils.isServiceRunning(context)) {

			// Starting needs a stored UPNS_SERVER_URL; startPushService checks the same key again.
			// The log line below prints whether or not a start happened.
			if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
				startPushService(context);
			}

			LogConfig.d("PushHandler", "registerUpnsService start pushservice!!");
		}

		PushRegistInfo registInfo = new PushRegistInfo();
		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
		registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String pnsid = pushConfig.getPushType();
		if (!pushConfig.getPushType().equals("GCM") && pushConfig.getIsDataEnc()) {
			pnsid = "";
		}
		registInfo.setPnsid(pnsid);
		// Missing CUID and CNAME default to "GUEST". With guests disallowed, the check below then
		// stops the broadcast, but the service may already have been started above.
		registInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
		registInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());
		registInfo.setServerPolicy(pushConfig.getServerPolicy());

		if (!isValidCuid(context, registInfo.getCuid())) {
			return;
		}

		registInfo.setVersion(pushConfig.getVersion());

		// When the configured device type is empty, the cname sent is replaced by the value from
		// PushUtils.getStdId or, if that is empty, by a stored fallback, provided either one is
		// non-empty.
		if (pushConfig.getDeviceType().equals("")) {
			String phoneNum = PushUtils.getStdId();
			if (TextUtils.isEmpty(phoneNum)) {
				phoneNum = PushUtils.getStringFromStorage("", context);
			}

			if (!TextUtils.isEmpty(phoneNum)) {
				registInfo.setCname(phoneNum);
			}
		}

		// The action prefix follows getServicePackageName, so in agent mode this broadcast is
		// addressed to the agent package.
		String packagName = getServicePackageName(context);
		Intent intent = new Intent(packagName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_PUSHSERVICE");
		intent.putExtra("regist_push_info", registInfo);
		LogConfig.d("PushHandler", "registerUpnsService sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Service-plus-user UPNS registration, throttled by lastServiceRegisterTime. It starts the
	 * in-app service when needed, stores the cname and broadcasts UPNS_REG_SERVICE_AND_USER with
	 * the caller's cuid and cname.
	 */
	private void registerUpnsServiceAndUser(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}

		// The timestamp is updated before any work is done, so a call that fails later still
		// blocks retries for the whole REGISTER_DELAY window.
		long currentTime = System.currentTimeMillis();
		long diffTime = (currentTime - lastServiceRegisterTime);
		if (diffTime <= PushConstants.REGISTER_DELAY) {
			LogHelper.v("not yet time to regServiceAndUser.");
			return;
		} else {
			lastServiceRegisterTime = currentTime;
		}

		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")
				&& !PushUtils.isServiceRunning(context)) {

			if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
				startPushService(context);
			}
			LogConfig.d("PushHandler", "[registerUpnsServiceAndUser] start pushservice!!");
		}

		// Only CNAME is persisted here; the cuid is passed through in the payload without being
		// written to storage.
		PushUtils.setStringToStorage("CNAME", cname, context);

		PushRegistInfo registInfo = new PushRegistInfo();
		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setCuid(cuid);
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
		registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String pnsid = pushConfig.getPushType();
		if (!pushConfig.getPushType().equals("GCM") && pushConfig.getIsDataEnc()) {
			pnsid = "";
		}
		registInfo.setPnsid(pnsid);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

		// The config version travels with each service-and-user registration, so the receiver sees
		// which config format the app uses.
		registInfo.setVersion(pushConfig.getVersion());

		registInfo.setCname(cname);

		String packagName = getServicePackageName(context);
		Intent intent = new Intent(packagName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
		intent.putExtra("regist_push_info", registInfo);
		LogConfig.d("PushHandler", "[registerUpnsServiceAndUser] sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Same payload as registerUpnsServiceAndUser, but with no throttle and the FOR_CHANGE action.
	 * changePushService reaches it after a 500 ms delay, and the throttle would otherwise drop it
	 * if a normal registration had just run.
	 */
	private void registerUpnsServiceAndUserForChange(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}

		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")
				&& !PushUtils.isServiceRunning(context)) {

			if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
				startPushService(context);
			}
			LogConfig.d("PushHandler", "[registerUpnsServiceAndUserForChange] start pushservice!!");
		}

		PushUtils.setStringToStorage("CNAME", cname, context);

		PushRegistInfo registInfo = new PushRegistInfo();
		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setCuid(cuid);
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
		registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String pnsid = pushConfig.getPushType();
		if (!pushConfig.getPushType().equals("GCM") && pushConfig.getIsDataEnc()) {
			pnsid = "";
		}
		registInfo.setPnsid(pnsid);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());


		registInfo.setVersion(pushConfig.getVersion());

		registInfo.setCname(cname);

		String packagName = getServicePackageName(context);
		Intent intent = new Intent(packagName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE");
		intent.putExtra("regist_push_info", registInfo);
		LogConfig.d("PushHandler", "[registerUpnsServiceAndUserForChange] sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * App-alive signal for GCM. It has two gates: the service must be registered, and
	 * PushUtils.getIsAppAliveUpdateTime must allow an update for the GCM_APPALIVE_UPDATE key. The
	 * payload carries only the PNSID.
	 */
	private void sendGcmAppAlive(Context context) {
		if (!PushUtils.isDoneRegisterService(context, "GCM")) {
			LogHelper.e("[reqAppAliveGCM] unregister service");
			return;
		}

		if (!PushUtils.getIsAppAliveUpdateTime(context, "GCM_APPALIVE_UPDATE")) {
			LogHelper.e("[reqAppAliveGCM] not yet app alive update");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_APPALIVE");

		JSONObject initAppInfo = new JSONObject();
		try {
			initAppInfo.put("PNSID", "GCM");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("app_alive_info", initAppInfo.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * UPNS app-alive signal. Unlike the GCM variant, it has no update-time gate, so every call
	 * after registration broadcasts.
	 */
	private void sendUpnsAppAlive(Context context) {
		if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
			LogHelper.e("[reqAppAliveUPNS]unregister service");
			return;
		}


		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_APPALIVE");
		JSONObject initAppInfo = new JSONObject();
		try {
			initAppInfo.put("PNSID", "UPNS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("app_alive_info", initAppInfo.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Broadcasts a GCM user unregistration with the caller's cuid and cname and the stored
	 * GCM_PSID, after the cuid gate.
	 */
	private void unregisterGcmUser(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}

		PushRegistInfo registInfo = new PushRegistInfo();

		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));

		if (pushConfig.getServerPolicy().equals("user")) {
			registInfo.setCuid(cuid);
		} else {
			registInfo.setCuid("GUEST");
			LogHelper.w("UnRegister GCM [ GUEST ]");
		}

		registInfo.setCuid(cuid);
		registInfo.setCname(cname);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());
		registInfo.setPnsid("GCM");
		registInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_UNREG_USER");
		intent.putExtra("regist_push_info", registInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * The UPNS mirror of sendUpnsRegisterUser with the UPNS_UNREG_USER action. The pnsid is "UPNS"
	 * only when that is the push type and is blank otherwise.
	 */
	private void unregisterUpnsUser(Context context, String cuid, String cname) {
		if (!isValidCuid(context, cuid)) {
			return;
		}

		PushRegistInfo registInfo = new PushRegistInfo();
		registInfo.setAppId(PushUtils.getAppId(context));
		registInfo.setDeviceId(PushUtils.getDeviceId(context));
		registInfo.setCuid(cuid);
		registInfo.setCname(cname);
		registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
		registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
		registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

		if (pushConfig.getPushType().equals("UPNS")) {
			registInfo.setPnsid("UPNS");
			registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

			Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
			intent.putExtra("regist_push_info", registInfo);
			PushUtils.sendBroadcast(context, intent);

		} else {
			registInfo.setPnsid("");
			registInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

			Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
			intent.putExtra("regist_push_info", registInfo);
			PushUtils.sendBroadcast(context, intent);
		}
	}

	/**
	 * Removes the FCM instance id on a background thread, because deleteInstanceId is a blocking
	 * network call that throws IOException. It then lets GcmPushStrategy unregister and broadcasts
	 * the result as ACTION_COMPLETED.
	 */
	private void unregisterGcmService(final Context context) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				try {
					if (pushConfig == null) {
						initPushConfigInfo(context);
					}

					// Firebase must be initialized before FirebaseInstanceId.getInstance, which
					// needs a default FirebaseApp.
					FirebaseInitializer.initializeApp(context);

					FirebaseInstanceId.getInstance().deleteInstanceId();

					String psid = PushUtils.getStringFromStorage("GCM_PSID", context);

					PushRegistInfo registInfo = new PushRegistInfo();

					if (pushConfig.getServerPolicy().equals("user")) {
						registInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
					} else {
						registInfo.setCuid("GUEST");
						LogHelper.w("UnRegister GCM [ GUEST ]");
					}

					registInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
					registInfo.setAppId(PushUtils.getAppId(context));
					registInfo.setDeviceId(PushUtils.getDeviceId(context));
					registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
					registInfo.setPnsid("GCM");
					registInfo.setPsid(psid);

					// The result arrives through taskCompleted. Its map is stringified into the
					// RESULT extra, and API_TYPE GCM tells the ACTION_COMPLETED receiver which
					// path finished.
					GcmPushStrategy gcmPush = new GcmPushStrategy() {
						@Override
						public void taskCompleted(Map<String, String> result) {
							LogConfig.d("unregisterGcmService", "[unregisterGcmService] task Completed! resultCode : " + result.toString());

							Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
							intent.putExtra("RESULT", result.toString());
							PushUtils.sendBroadcast(context, intent);

						}
					};
					gcmPush.unRegistService(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * Same teardown as unregisterGcmService, but the completion callback only logs and sends no
	 * ACTION_COMPLETED. changePushService does not wait for it and schedules re-registration after
	 * a fixed 500 ms instead.
	 */
	private void unregisterGcmServiceForChange(final Context context) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				try {
					if (pushConfig == null) {
						initPushConfigInfo(context);
					}

					FirebaseInitializer.initializeApp(context);

					FirebaseInstanceId.getInstance().deleteInstanceId();

					String psid = PushUtils.getStringFromStorage("GCM_PSID", context);

					PushRegistInfo registInfo = new PushRegistInfo();

					if (pushConfig.getServerPolicy().equals("user")) {
						registInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
					} else {
						registInfo.setCuid("GUEST");
						LogHelper.w("UnRegister GCM [ GUEST ]");
					}
					registInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
					registInfo.setAppId(PushUtils.getAppId(context));
					registInfo.setDeviceId(PushUtils.getDeviceId(context));
					registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
					registInfo.setPnsid("GCM");
					registInfo.setPsid(psid);

					GcmPushStrategy gcmPush = new GcmPushStrategy() {
						@Override
						public void taskCompleted(Map<String, String> result) {
							LogConfig.d("unregisterGcmServiceForChange", "[unregisterGcmServiceForChange] task Completed! resultCode : " + result.toString());
						}
					};
					gcmPush.unRegistService(context);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * The broadcast carries only the action bundle and no registration data.
	 */
	private void unregisterUpnsService(Context context) {
		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * The FOR_CHANGE variant, so the receiver can tell a switch of push type from a plain
	 * unregistration.
	 */
	private void unregisterUpnsServiceForChange(Context context) {
		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Switches the push type at runtime. It reads EDIT_PUSH_TYPE from jData, stores it, tears down
	 * the current service, re-parses the config with the stored type taking effect, and
	 * re-registers the user 500 ms later. For example, saved "UPNS" with {"EDIT_PUSH_TYPE":"GCM"}
	 * calls unregisterUpnsServiceForChange and then re-parses, giving pushType GCM unless the
	 * manifest declares a project-id.
	 */
	public void changePushService(final Context context, JSONObject jData) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		try {
			String savePushType = pushConfig.getPushType();

			// getString throws JSONException when the key is missing. The outer catch then
			// swallows it, and nothing is stored or unregistered.
			String editPushType = jData.getString("EDIT_PUSH_TYPE");

			// An empty or unchanged type logs both values and does nothing; the later else-if is
			// therefore always true when reached.
			if (TextUtils.isEmpty(editPushType) || editPushType.equals(savePushType)) {
				LogConfig.e("PushHandler", "changePushService editPushType: " + editPushType);
				LogConfig.e("PushHandler", "changePushService savedPushType: " + savePushType);
				return;
			} else if (!TextUtils.isEmpty(editPushType)) {
				PushUtils.setStringToStorage("EDIT_PUSH_TYPE", editPushType, context);
			}

			// Saved types other than GCM and UPNS, such as a blank data-encryption type, tear down
			// both sides.
			if ("GCM".equals(savePushType)) {
				unregisterGcmServiceForChange(context);
			} else if ("UPNS".equals(savePushType)) {
				unregisterUpnsServiceForChange(context);
			} else {
				unregisterGcmServiceForChange(context);
				unregisterUpnsServiceForChange(context);
			}

			// read the config again, now with EDIT_PUSH_TYPE
			isPushInit = false;
			// Parses again. initPushConfigInfo reads the stored EDIT_PUSH_TYPE when choosing the
			// type, unless project-id forces GCM.
			initPushConfigInfo(context);

			String cuid;
			String cname;
			// Values in jData win; otherwise the stored user is used, with "GUEST" as the
			// fallback.
			if (jData.has("CUID")) {
				cuid = jData.getString("CUID");
			} else {
				cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
			}

			if (jData.has("CNAME")) {
				cname = jData.getString("CNAME");
			} else {
				cname = PushUtils.getStringFromStorage("CNAME", context, "GUEST");
			}

			if (!isValidCuid(context, cuid)) {
				return;
			}

			final String finalCuid = cuid;
			final String finalCname = cname;
			// The delay is posted on the main looper. registerServiceAndUserForChange then routes
			// by the freshly parsed config.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					registerServiceAndUserForChange(context, finalCuid, finalCname);
				}
			}, 500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentCallback(Context context) {
		return PushUtils.getStringFromStorage("CALLBACK", context);
	}

	/**
	 * Lazy accessor. Once loaded, it returns the same shared object, which other methods also
	 * mutate.
	 */
	public PushConfig getPushConfigInfo(Context context) {
		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		return pushConfig;
	}

	public String getPushCuid(Context context) {
		return PushUtils.getStringFromStorage("CUID", context);
	}

	public String getPushJsonData(Context context) {
		return PushUtils.getStringFromStorage("JSON_DATA", context);
	}

	/**
	 * Reads pushConfig without a null check, so the config must already be loaded. GCM reads
	 * GCM_PSID; every other type, including blank, reads UPNS_PSID.
	 */
	public String getPushPsid(Context context) {
		String psid;
		if (pushConfig.getPushType().equals("GCM")) {
			psid = PushUtils.getStringFromStorage("GCM_PSID", context);
		} else {
			psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		}
		return psid;
	}

	/**
	 * Asks the receivers whether the service registration exists. MULTI asks UPNS only, ALL asks
	 * UPNS and then GCM, and otherwise the push type picks one side.
	 */
	public void getResigterService(Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}


		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			sendUpnsRegisterService(context);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			sendUpnsRegisterService(context);


			sendGcmRegisterService(context);
		} else {
			if (pushConfig.getPushType().equals("GCM")) {
				sendGcmRegisterService(context);
			} else {
				sendUpnsRegisterService(context);
			}
		}
	}

	/**
	 * Collects the stored user and current PSID into a JSON object. Any failure, such as an
	 * unloaded config inside getPushPsid, is swallowed, and the keys put so far are returned.
	 */
	public JSONObject getUserInfo(Context context) {
		JSONObject jData = new JSONObject();

		try {
			jData.put("CLIENT_UID", PushUtils.getStringFromStorage("CUID", context));
			jData.put("CLIENT_NAME", PushUtils.getStringFromStorage("CNAME", context));
			jData.put("CLIENT_PHONENUMBER", PushUtils.getStringFromStorage("PHONENUM", context));
			jData.put("CLIENT_PSID", getPushPsid(context));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jData;
	}

	/**
	 * Returns the strings "SUCCESS" or "FAIL" rather than a boolean; null or empty stored data
	 * gives "FAIL".
	 */
	public String hasPushJsonData(Context context) {
		String pushData = PushUtils.getStringFromStorage("JSON_DATA", context);
		if (!TextUtils.isEmpty(pushData)) {
			return "SUCCESS";
		} else {
			return "FAIL";
		}
	}

	/**
	 * Resets the badge number on the registered sides. ALL sends UPNS at once and GCM 50 ms later
	 * on the main looper. With no property match, UPNS is used only for push type UPNS, and every
	 * other type goes to GCM.
	 */
	public void initBadgeNo(final Context context, final String badgeNo) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}


		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			sendUpnsInitBadgeNo(context, badgeNo);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			sendUpnsInitBadgeNo(context, badgeNo);

			// The Handler uses the context's main looper, so the GCM send runs on the main thread
			// after the UPNS broadcast has gone out.
			Handler badgeHandler = new Handler(context.getMainLooper());
			badgeHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					sendGcmInitBadgeNo(context, badgeNo);
				}
			}, 50);
		} else if (pushConfig.getPushType().equals("UPNS")) {
			sendUpnsInitBadgeNo(context, badgeNo);
		} else {
			sendGcmInitBadgeNo(context, badgeNo);
		}
	}

	/**
	 * Full parse without user settings; see the two-argument overload.
	 */
	public void initPushConfigInfo(Context context) {
		initPushConfigInfo(context, null);
	}

	/**
	 * Compares a freshly fetched FCM token with the stored GCM_PSID and reports to the handler:
	 * what 1 when they differ, what 2 otherwise. A missing network or any caught exception leaves
	 * changed false and so reports 2. The stored PSID is not updated.
	 */
	public void isGCMTokenChanged(final Context context, final Handler handler) {

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			// Written on the background thread in doInBackground and read in onPostExecute;
			// AsyncTask orders these two steps.
			boolean changed = false;

			@Override
			protected String doInBackground(Void... params) {
				try {

					if (!PushUtils.checkNetwork(context)) {
						LogHelper.e("Network is Not Support");

						return null;
					}

					// Passes a null config, unlike the registration paths, which pass the loaded
					// pushConfig.
					String regId = PushUtils.getFcmToken(context, null);

					if (TextUtils.isEmpty(regId) && PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getLog("gcm token is null"));
					}

					String oldRegId = PushUtils.getStringFromStorage("GCM_PSID", context);
					LogConfig.d("PushHandler", "[isGCMTokenChanged] regId: " + regId);
					LogConfig.d("PushHandler", "[isGCMTokenChanged] oldRegId: " + oldRegId);
					if (!regId.equals(oldRegId)) {
						changed = true;

						if (TextUtils.isEmpty(regId) && PushUtils.mIsSendLog) {
							VolleyLogClient logClient = VolleyLogClient.getInstance(context);
							logClient.sendErrorLog(LogHelper.getLog("getToken : null"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getLog(e.getStackTrace().toString()));
					}
					PushUtils.showFailAcquireToken(context);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (changed) {
					Message msg = handler.obtainMessage(1, 0);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage(2, 0);
					handler.sendMessage(msg);
				}
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * Routes by the acknowledgement's own pnsid rather than by the config. Only "GCM" goes to the
	 * GCM action, and any other value goes to UPNS.
	 */
	public void pushMessageReadConfirm(Context context, MessageAckInfo msgAckInfo) {

		Intent intent;
		if (msgAckInfo.getPnsid().equals("GCM")) {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_READ_CONFIRM");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_READ_CONFIRM");
		}

		intent.putExtra("read_msg_info", msgAckInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Same routing rule as pushMessageReadConfirm, with the RECEIVE_CONFIRM actions and the
	 * receive_msg_info extra.
	 */
	public void pushMessageReceiveConfirm(Context context, MessageAckInfo msgAckInfo) {

		Intent intent;
		if (msgAckInfo.getPnsid().equals("GCM")) {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_RECEIVE_CONFIRM");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
		}

		intent.putExtra("receive_msg_info", msgAckInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Uses the stored user, with "GUEST" defaults. With guests disallowed, a missing CUID makes
	 * this a no-op.
	 */
	public void registPushUser(Context context) {
		registPushUser(context, PushUtils.getStringFromStorage("CUID", context, "GUEST"), PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
	}

	/**
	 * Full FCM registration with a user. It checks the network, initializes Firebase, optionally
	 * drops the old token, fetches a token, persists it and broadcasts GCM_REG_SERVICE_AND_USER.
	 * This method does no cuid check of its own; registerServiceAndUser gates before calling.
	 */
	public void registerGcmServiceAndUser(final Context context, final String cuid, final String cname) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				try {

					if (!PushUtils.checkNetwork(context)) {
						LogHelper.e("Network is Not Support");
						return null;
					}

					LogConfig.d("PushHandler", "Firebase App Init");
					FirebaseInitializer.initializeApp(context);

					// When the refresh-token option is set and a token was stored before, deleting
					// the instance id makes the next getFcmToken return a new token. With no
					// stored token, there is nothing to delete.
					if (PushUtils.isRefreshTokenRegist(context)) {
						LogHelper.i("delete fcm token");
						String oldPushToken = PushUtils.getStringFromStorage("GCM_PSID", context, "");
						if (!TextUtils.isEmpty(oldPushToken)) {
							LogHelper.i("old token : " + oldPushToken);
							FirebaseInstanceId.getInstance().deleteInstanceId();
						}
					}

					LogConfig.d("PushHandler", "Firebase App Init end ");

					String regId = PushUtils.getFcmToken(context, pushConfig);

					LogConfig.d("PushHandler", "[registerGcmServiceAndUser] regId: " + regId);

					if (TextUtils.isEmpty(regId)) {
						if (PushUtils.mIsSendLog) {
							VolleyLogClient logClient = VolleyLogClient.getInstance(context);
							logClient.sendErrorLog(LogHelper.getLog("gcm token is null"));
						}
						LogHelper.e("fcm token is null");
					}

					// CUID and CNAME are saved only when GCM is the active type. In ALL mode,
					// pushType is UPNS, so the GUEST values passed under a non-user policy never
					// overwrite the stored user.
					if (pushConfig.getPushType().equals("GCM")) {
						PushUtils.setStringToStorage("CUID", cuid, context);
						PushUtils.setStringToStorage("CNAME", cname, context);
					}

					// Written even when empty, so GCM_PSID always reflects the latest fetch
					// attempt.
					PushUtils.setStringToStorage("GCM_PSID", regId, context);
					PushRegistInfo registInfo = new PushRegistInfo();

					registInfo.setAppId(PushUtils.getAppId(context));
					registInfo.setCuid(cuid);
					registInfo.setCname(cname);
					registInfo.setDeviceId(PushUtils.getDeviceId(context));
					registInfo.setPhoneNum(PushUtils.getPhoneNumber(context));
					registInfo.setPsid(regId);
					registInfo.setPnsid("GCM");
					registInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
					registInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
					registInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

					registInfo.setVersion(pushConfig.getVersion());

					Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
					intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
					intent.putExtra("regist_push_info", registInfo);
					PushUtils.sendBroadcast(context, intent);
				} catch (Exception e) {
					e.printStackTrace();
					if (PushUtils.mIsSendLog) {
						VolleyLogClient logClient = VolleyLogClient.getInstance(context);
						logClient.sendErrorLog(LogHelper.getTraceLog(e));
					}
					PushUtils.showFailAcquireToken(context);
				}
				return null;
			}
		};

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute(null, null, null);
		}
	}

	/**
	 * Service-only registration without a user. MULTI registers UPNS, ALL registers GCM
	 * (asynchronously) and then UPNS, a UPNS push type registers UPNS, and anything else registers
	 * GCM only. The first two are throttled by lastPushRegisterTime.
	 */
	public void registerPushService(Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {

			long currentTime = System.currentTimeMillis();
			long diffTime = (currentTime - lastPushRegisterTime);
			if (diffTime <= PushConstants.REGISTER_DELAY) {
				LogHelper.v("not yet time to regServiceAndUser.");
				return;
			}
			lastPushRegisterTime = currentTime;

			registerUpnsPushService(context);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {

			long currentTime = System.currentTimeMillis();
			long diffTime = (currentTime - lastPushRegisterTime);
			if (diffTime <= PushConstants.REGISTER_DELAY) {
				LogHelper.v("not yet time to regServiceAndUser.");
				return;
			}
			lastPushRegisterTime = currentTime;

			registerGcmPushService(context);
			registerUpnsPushService(context);
		} else if (PushUtils.isUpns(pushConfig.getPushType())) {

			// In this branch, registration runs before the delay check, so the check only decides
			// whether lastPushRegisterTime is refreshed.
			registerUpnsPushService(context);

			long currentTime = System.currentTimeMillis();
			long diffTime = (currentTime - lastPushRegisterTime);
			if (diffTime <= PushConstants.REGISTER_DELAY) {
				LogHelper.v("not yet time to regServiceAndUser.");
				return;
			}
			lastPushRegisterTime = currentTime;
		} else {
			// The GCM-only path has no throttle.
			sGcmRegType = REG_SERVICE_ONLY;
			registerGcmPushService(context);

		}
	}

	/**
	 * Registers both the service and the user for the configured path after the cuid gate. In ALL
	 * mode, GCM gets the real user only under the "user" server policy and otherwise
	 * "GUEST"/"GUEST", while UPNS always gets the caller's user.
	 */
	public void registerServiceAndUser(final Context context, final String cuid, String cname) {
		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		if (!isValidCuid(context, cuid)) {
			return;
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			registerUpnsServiceAndUser(context, cuid, cname);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			if (pushConfig.getServerPolicy().equals("user")) {
				registerGcmServiceAndUser(context, cuid, cname);
			} else {
				// The substituted "GUEST" bypasses isValidCuid, because the check above ran on the
				// caller's cuid.
				registerGcmServiceAndUser(context, "GUEST", "GUEST");
			}
			registerUpnsServiceAndUser(context, cuid, cname);
		} else if (PushUtils.isUpns(pushConfig.getPushType())) {
			registerUpnsServiceAndUser(context, cuid, cname);
		} else {
			sGcmRegType = REG_SERVICE_AND_USER;
			registerGcmServiceAndUser(context, cuid, cname);

		}
	}

	/**
	 * Change-path router, called from changePushService after the re-parse. isValidCuid also loads
	 * the config if needed, so the reads below do not find it null. In ALL mode, the GCM call
	 * applies the server policy itself.
	 */
	public void registerServiceAndUserForChange(final Context context, final String cuid, String cname) {

		if (!isValidCuid(context, cuid)) {
			return;
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			registerUpnsServiceAndUserForChange(context, cuid, cname);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			registerGcmServiceAndUserForChange(context, cuid, cname);
			registerUpnsServiceAndUserForChange(context, cuid, cname);
		} else if (PushUtils.isUpns(pushConfig.getPushType())) {
			registerUpnsServiceAndUserForChange(context, cuid, cname);
		} else {
			sGcmRegType = REG_SERVICE_AND_USER;
			registerGcmServiceAndUserForChange(context, cuid, cname);

		}
	}

	/**
	 * Registers the comma or otherwise formatted gids string exactly as given. UPNS handles it
	 * when the push type is UPNS or blank, and GCM handles every other type.
	 */
	public void registerUserGroup(Context context, String gids) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		Intent intent;
		if (pushConfig.getPushType().equals("UPNS") || pushConfig.getPushType().equals("")) {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_REG_GROUP");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_REG_GROUP");
		}

		intent.putExtra("group_info", gids);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Sets the config back to null but leaves isPushInit alone, so a later init call takes its
	 * early-return path instead of parsing again.
	 */
	public void removePushConfigInfo() {
		if (pushConfig != null) {
			pushConfig = null;
		}
	}

	/**
	 * Blanks JSON_DATA rather than removing the key, so hasPushJsonData then returns "FAIL".
	 */
	public void removePushJsonData(Context context) {
		PushUtils.setStringToStorage("JSON_DATA", "", context);
	}

	/**
	 * Writes empty strings into all three user keys.
	 */
	public void removeUserInfo(Context context) {
		PushUtils.setStringToStorage("CUID", "", context);
		PushUtils.setStringToStorage("CNAME", "", context);
		PushUtils.setStringToStorage("PHONENUM", "", context);
	}

	/**
	 * Same routing as initBadgeNo. In ALL mode, GCM is sent first and UPNS follows at once with no
	 * delay.
	 */
	public void reqAppAlive(Context context) {
		if (pushConfig == null) {
			initPushConfigInfo(context);
		}



		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			sendUpnsAppAlive(context);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			sendGcmAppAlive(context);
			sendUpnsAppAlive(context);
		} else if (pushConfig.getPushType().equals("UPNS")) {
			sendUpnsAppAlive(context);
		} else {
			sendGcmAppAlive(context);
		}
	}

	/**
	 * Starts the UPNS service only when it is not already running. In agent mode, the agent
	 * package's START_PUSHSERVICE action is used; otherwise startPushService is called when a UPNS
	 * server URL is stored.
	 */
	public void runPushAgent(Context context) {
		if (!PushUtils.isServiceRunning(context)) {
			if (getPushConfigInfo(context).getUpnsServiceType().equals("agent")) {
				String packagName = getPushConfigInfo(context).getAgentPackageName();
				context.startService(new Intent(packagName + ".START_PUSHSERVICE"));
			} else {

				if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
					startPushService(context);
				}
			}
		}
	}

	/**
	 * Delegates to the thirteen-argument overload through the singleton, with broadCast fixed to
	 * "1".
	 */
	public void sendPushMessage(Context context, String cuid, String toPsid, String message, String sound, String sendKey, String type, String sender, String ext, String priority, String isPublicPush, String backKey) {

		PushManager.getInstance().sendPushMessage(context, cuid, toPsid, message, sound, sendKey, type, sender, ext, priority, isPublicPush, backKey, "1");
	}

	public void setCurrentCallback(Context context, String value) {
		PushUtils.setStringToStorage("CALLBACK", value, context);
	}

	/**
	 * The stored value feeds the same setter that initPushConfigInfo fills in milliseconds, for
	 * example 60000 for the 60-second default restart interval.
	 */
	public void setKeepAliveInterval(Context context, long value) {
		PushUtils.setKeepAliveTime(value, context);
	}

	public void setMqttKeepAliveInterval(Context context, long value) {
		PushUtils.setMqttKeepAliveTime(value, context);
	}

	public void setPushJsonData(Context context, String value) {
		PushUtils.setStringToStorage("JSON_DATA", value, context);
	}

	public void setUserInfo(Context context, String cuid, String cname, String phoneNum) {
		PushUtils.setStringToStorage("CUID", cuid, context);
		PushUtils.setStringToStorage("CNAME", cname, context);
		PushUtils.setStringToStorage("PHONENUM", phoneNum, context);
	}

	/**
	 * Does nothing for push type GCM, and also does nothing when no UPNS_SERVER_URL is stored.
	 * Otherwise it broadcasts START_PUSHSERVICE under the app's own package with the whole config
	 * attached as an extra.
	 */
	public void startPushService(final Context context) {
		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		if (pushConfig.getPushType().equals("GCM")) {
			return;
		}


		if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
			Intent intent = new Intent(context.getPackageName() + ".START_PUSHSERVICE");
			intent.putExtra("push_config_info", pushConfig);
			PushUtils.sendBroadcast(context, intent);
		}
	}

	/**
	 * Mirror of runPushAgent. It acts only while the service is running, stopping the agent
	 * package's service in agent mode and otherwise going through stopPushService.
	 */
	public void stopPushAgent(Context context) {
		if (PushUtils.isServiceRunning(context)) {
			if (getPushConfigInfo(context).getUpnsServiceType().equals("agent")) {
				String packagName = getPushConfigInfo(context).getAgentPackageName();
				context.stopService(new Intent(packagName + ".START_PUSHSERVICE"));
			} else {
				stopPushService(context);
			}
		}
	}

	/**
	 * Does nothing when the push type is GCM or blank; only UPNS-style types send
	 * STOP_PUSHSERVICE.
	 */
	public void stopPushService(final Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		LogHelper.i("stop service");

		if (pushConfig.getPushType().equals("GCM") || pushConfig.getPushType().equals("")) {
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * The reverse condition of stopPushService: it sends STOP_PUSHSERVICE only when the push type
	 * is GCM or blank, and any exception is swallowed.
	 */
	public void stopUPNSService(final Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		LogHelper.i("stop upns service");

		try {

			if (pushConfig.getPushType().equals("GCM") || pushConfig.getPushType().equals("")) {
				Intent intent = new Intent(context.getPackageName() + ".STOP_PUSHSERVICE");
				PushUtils.sendBroadcast(context, intent);
			}
		} catch (Exception e) {
		}
	}

	public void unregistPushUser(Context context) {
		unregistPushUser(context, PushUtils.getStringFromStorage("CUID", context, "GUEST"), PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
	}

	/**
	 * Unregisters the service sides chosen by the same property and push-type rules as
	 * registerPushService, with no throttle. ALL tears down GCM asynchronously and UPNS at once.
	 */
	public void unregisterPushService(Context context) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			unregisterUpnsService(context);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			unregisterGcmService(context);
			unregisterUpnsService(context);
		} else {
			if (PushUtils.isUpns(pushConfig.getPushType())) {
				unregisterUpnsService(context);
			} else {
				unregisterGcmService(context);
			}
		}
	}

	/**
	 * Same routing as registerUserGroup, with the UNREG_GROUP actions.
	 */
	public void unregisterUserGroup(Context context, String gids) {

		if (pushConfig == null) {
			initPushConfigInfo(context);
		}

		Intent intent;
		if (pushConfig.getPushType().equals("") || pushConfig.getPushType().equals("UPNS")) {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_UNREG_GROUP");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_UNREG_GROUP");
		}

		intent.putExtra("group_info", gids);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Applies optional custom server URLs, then on the first call parses the config asset and
	 * replaces pushConfig. Nested elements such as receiver, option, umpc and upns fill the config
	 * and many storage keys. It finally starts or stops PushWorker and sets isPushInit.
	 */
	@SuppressWarnings({"unchecked"})
	public void initPushConfigInfo(Context context, JSONObject userSettings) {

		// Printed once per process, before any settings or parsing.
		if (!isPushInfoLogged) {
			Log.i(logTag, "============================ Push Library Info ============================");
			Log.i(logTag, "Push Library Release Version : 5.2.0.3");
			Log.i(logTag, "Push Library Release Date : 2022.05.16");
			Log.i(logTag, "Push Library Release TYPE : FCM");
			Log.i(logTag, "===========================================================================");
			isPushInfoLogged = true;
		}

		InputStream is = null;
		// Both custom URL keys are written on every call with settings; a key missing from
		// userSettings stores a blank value and clears an earlier custom URL.
		if (userSettings != null) {
			try {

				String receiverServerUrl = "";
				String upnsServerUrl = "";

				if (userSettings.has("CUSTOM_RECEIVER_SERVER_URL")) {
					receiverServerUrl = userSettings.getString("CUSTOM_RECEIVER_SERVER_URL");
				}

				if (userSettings.has("CUSTOM_UPNS_SERVER_URL")) {
					upnsServerUrl = userSettings.getString("CUSTOM_UPNS_SERVER_URL");
				}

				PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL", receiverServerUrl, context);
				PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL", upnsServerUrl, context);

				// The receiver URL takes effect at once on an existing config, with a trailing
				// slash appended when missing. The UPNS URL is only picked up by the upns step of
				// a later full parse.
				if (pushConfig != null && !TextUtils.isEmpty(receiverServerUrl)) {

					if (!receiverServerUrl.endsWith("/")) {
						receiverServerUrl = receiverServerUrl + "/";
					}

					pushConfig.setReceiverServerUrl(receiverServerUrl);
					PushUtils.setStringToStorage("RECEIVER_SERVER_URL", receiverServerUrl, context);
				}
				Log.i("Push", "CUSTOM URL SETTIING[" + receiverServerUrl + "]");
			} catch (JSONException e) {
				LogConfig.e("PushHandler", "[initPushConfigInfo] Check user settings.");
			}
		}

		// After the first full parse, later calls stop here, so only the custom URLs above change.
		if (isPushInit) {

			return;
		}

		UPNSJobService.getInstance().resetConnectionTime();

		String[] paths = new String[]{
				".UPNS_MESSAGE_ARRIVED",
				".GCM_MESSAGE_ARRIVED",
				".ACTION_COMPLETED",
				".ACTION_GCM",
				".ACTION_UPNS"};

		ManifestReceiverReader manifestReceiverReader = new ManifestReceiverReader(context);

		// The receivers registered for each action are read from the manifest once and cached in
		// PushUtils; only paths missing from the cache are looked up.
		for (String xml : paths) {
			if (PushUtils.getPathAndroidManifestReceiver(xml) == null) {
				PushUtils.putPathAndroidManifestReceiver(xml, (ArrayList) manifestReceiverReader.getReceivers(new String[]{xml}));
			}
		}

		try {

			// The asset path comes from user storage and defaults to res/Manifest.xml.
			String manifestFile = PushUtils.getUserStringFromStorage("KEY_MANIFEST_FILE", context, "res/Manifest.xml");

			if (TextUtils.isEmpty(manifestFile)) {
				manifestFile = "";
			}

			is = context.getAssets().open(manifestFile);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(new InputSource(is));

			// Normalizing merges adjacent text nodes, so getChildNodes().item(0) below holds the
			// whole text of each element.
			doc.getDocumentElement().normalize();

			// Created only after the asset has been opened and parsed. An open or parse failure
			// jumps to the outer catch and leaves the previous pushConfig in place.
			pushConfig = new PushConfig();

			// Defaults that stay in effect when no receiver element sets a type.
			pushConfig.setPushType("UPNS");
			pushConfig.setPropertyPushType("UPNS");

			try {
				// A missing security-indexes element throws on the cast's use and lands in the
				// catch. The catch stores an empty index string and turns the flag off, both in
				// the config and in KEY_IS_SECURITY.
				Element indexesElm = (Element) doc.getElementsByTagName("security-indexes").item(0);
				String indexes = indexesElm.getChildNodes().item(0).getNodeValue();
				pushConfig.setSecurityIndexes(indexes);

				pushConfig.setIsSecurityIndexes(true);


			} catch (Exception e) {

				LogConfig.d("init", "security-indexes defalut setting.");

				pushConfig.setSecurityIndexes("");
				pushConfig.setIsSecurityIndexes(false);
				PushUtils.setBoolToStorage("KEY_IS_SECURITY", false, context);
			}

			boolean isFirebase = false;
			String packageName;

			// A project-id element marks the config as Firebase. That forces push type GCM for
			// every receiver and skips the legacy migration. Its text becomes the PACKAGE_NAME
			// stored later; without it, the app id from the license is used.
			NodeList projectIdNodeList = doc.getElementsByTagName("project-id");

			try {
				if (projectIdNodeList != null && projectIdNodeList.item(0) != null) {
					Element nodeElement = (Element) projectIdNodeList.item(0);
					packageName = nodeElement.getChildNodes().item(0).getNodeValue();
					isFirebase = true;
					LogHelper.i("project code :: " + packageName);
				} else {
					packageName = LicenseUtil.getAppIdFromLicense(context);
				}
			} catch (Exception ex) {
				packageName = LicenseUtil.getAppIdFromLicense(context);
			}

			// The document-level log element sets debug logging first. A log element inside a
			// receiver is applied later and overrides it.
			NodeList logElm = doc.getElementsByTagName("log");

			if (logElm != null && logElm.item(0) != null) {
				Element logOnNode = (Element) logElm.item(0);

				boolean onBoolean = logOnNode.getChildNodes()
						.item(0).getNodeValue().equalsIgnoreCase("");

				LogConfig.setDebugOn(onBoolean);

				if (onBoolean) {
					LogConfig.setUseLogging("", context);
					LogHelper.setLevel = LogConfig.ALL;
				} else {
					LogConfig.setUseLogging("", context);
				}
			}

			NodeList dataEncOptionNodes = doc.getElementsByTagName("option");

			// No option elements at all leaves storage encryption on.
			if (dataEncOptionNodes == null || dataEncOptionNodes.getLength() == 0) {
				PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
			}

			// Every option element writes the same storage keys, so when there are several, the
			// last one wins.
			for (int i = 0; i < dataEncOptionNodes.getLength(); i++) {

				Element dataEncOptionNode = (Element) dataEncOptionNodes
						.item(i);

				// A missing storage-encrypt element, or one with no text, throws inside this try,
				// and the catch leaves encryption on.
				try {
					String storageEncrypt = dataEncOptionNode
							.getElementsByTagName("storage-encrypt").item(0).getChildNodes()
							.item(0).getNodeValue();

					if (!TextUtils.isEmpty(storageEncrypt) && !storageEncrypt.equalsIgnoreCase("")) {
						PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", false, context);
					} else {
						PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
					}
				} catch (Exception e) {
					PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
				}

				// A missing hostname stores a blank value rather than leaving an older one in
				// place.
				try {
					String hostName = dataEncOptionNode
							.getElementsByTagName("openssl-hostname").item(0).getChildNodes()
							.item(0).getNodeValue();

					if (TextUtils.isEmpty(hostName)) {
						PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", "", context);
					} else {
						PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", hostName, context);
					}
				} catch (Exception e) {
					PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", "", context);
				}


				// A missing element or any parse failure stores false for the refresh flag.
				try {
					String refreshToken = dataEncOptionNode
							.getElementsByTagName("refresh-token").item(0).getChildNodes()
							.item(0).getNodeValue();

					if (TextUtils.isEmpty(refreshToken)) {
						PushUtils.setRefreshTokenRegist(context, false);
					} else {
						if (refreshToken.trim().toLowerCase().equals("")) {
							PushUtils.setRefreshTokenRegist(context, true);
						} else {
							PushUtils.setRefreshTokenRegist(context, false);
						}
					}
				} catch (Exception e) {
					PushUtils.setRefreshTokenRegist(context, false);
				}

				// Same rule as refresh-token: anything missing or unreadable stores false.
				try {
					String broadcastFcm = dataEncOptionNode
							.getElementsByTagName("broadcast-fcm").item(0).getChildNodes()
							.item(0).getNodeValue();

					if (TextUtils.isEmpty(broadcastFcm)) {
						PushUtils.setBroadcastFcm(context, false);
					} else {
						if (broadcastFcm.trim().toLowerCase().equals("")) {
							PushUtils.setBroadcastFcm(context, true);
						} else {
							PushUtils.setBroadcastFcm(context, false);
						}
					}
				} catch (Exception e) {
					PushUtils.setBroadcastFcm(context, false);
				}

			}

			// Without a project id, unencrypted storage takes over the old preference values.
			if (!isFirebase) {
				// Migration runs only when storage encryption is off. With encryption on, the
				// migration flag is cleared, so a later parse with encryption off copies the old
				// values again.
				if (!PushUtils.getUserBooleanFromStorage("KEY_IS_ENCRYPTION", context, true)) {
					migrateLegacyPreferences(context);
				} else {
					PushUtils.setUserBooleanToStorage("KEY_IS_MIGRATION", false, context);
				}
			}

			// Every receiver element overwrites the same config fields, so the last receiver in
			// the file wins.
			NodeList receiverList = doc.getElementsByTagName("receiver");
			for (int i = 0; i < receiverList.getLength(); i++) {
				Element receiverNode = (Element) receiverList.item(i);

				try {
					String isFileLog = receiverNode.getElementsByTagName("file-log").item(0).getChildNodes().item(0).getNodeValue();
					pushConfig.setFileLog(isFileLog.toLowerCase().equals(""));

					LogConfig.d("init", "file log :" + pushConfig.getIsFileLog());

					if (pushConfig.getIsFileLog()) {
						LogConfig.setUseFileLogging(context, "", true);
					} else {
						LogConfig.setUseFileLogDisable();
					}
				} catch (Exception e) {
					LogConfig.d("init", "allow-guest defalut setting : true");
					pushConfig.setFileLog(false);
				}

				// Without an allow-guest value, guests are allowed, and isValidCuid then accepts
				// any cuid.
				try {
					String isAllowGuest = receiverNode.getElementsByTagName("allow-guest").item(0).getChildNodes().item(0).getNodeValue();
					pushConfig.setAllowGuest(isAllowGuest.toLowerCase().equals(""));
					LogConfig.d("init", "allow-guest :" + pushConfig.getAllowGuest());

				} catch (Exception e) {
					LogConfig.d("init", "allow-guest defalut setting : true");
					pushConfig.setAllowGuest(true);
				}

				// Type precedence: project-id forces GCM, then a stored EDIT_PUSH_TYPE from
				// changePushService, then the android-push-type element. If neither a stored type
				// nor that element exists, the lookup throws and the outer catch ends the whole
				// parse.
				String type = PushUtils.getStringFromStorage("EDIT_PUSH_TYPE", context);

				if (isFirebase) {
					type = "GCM";
				}

				if (!TextUtils.isEmpty(type)) {
					LogConfig.d("android - push - type " + " EDIT_PUSH_TYPE", "pushtype [" + type
							+ "]");
				} else {
					type = receiverNode.getElementsByTagName("android-push-type").item(0).getChildNodes().item(0).getNodeValue();

					LogConfig.d("android - push - type ", "pushtype [" + type + "]");
				}


				if (type.equals(""))
					type = "GCM";

				// ALL and MULTI become pushType UPNS, while propertyPushType keeps the original
				// word. For example, "ALL" gives pushType UPNS and property ALL, so
				// registerPushService registers both GCM and UPNS.
				if (type.equals("ALL")) {

					pushConfig.setPushType("UPNS");

				} else if (type.equals("MULTI")) {
					pushConfig.setPushType("UPNS");

				} else {
					pushConfig.setPushType(type);
				}

				pushConfig.setPropertyPushType(type);
				LogConfig.d("android - push - type  ", "setpushtype [" + pushConfig.getPushType() + "]");
				LogConfig.d("android - push - type  ", "propertyPushType [" + pushConfig.getPropertyPushType() + "]");

				String useEncryption = "";
				try {
					useEncryption = receiverNode.getElementsByTagName("data-encryption").item(0).getChildNodes().item(0).getNodeValue();
				} catch (Exception e) {
				}

				if (!TextUtils.isEmpty(useEncryption)) {
					if (useEncryption.toLowerCase().trim().equals("")) {
						pushConfig.setPushType("");

						pushConfig.setDataEnc(true);
					}
				}

				// Stored after the data-encryption step, so API_TYPE records the final push type,
				// including a blanked one.
				PushUtils.setStringToStorage("API_TYPE", pushConfig.getPushType(), context);
				LogConfig.d("init", "data-encryption : " + useEncryption);

				try {

					String filename = receiverNode.getElementsByTagName("page").item(0).getChildNodes().item(0).getNodeValue();

					// A leading slash is dropped, so "/push/index.html" becomes "push/index.html";
					// a missing page element gives an empty page.
					if (filename.startsWith("/")) {
						filename = filename.substring(1, filename.length());
					}

					pushConfig.setPushPage(filename);
				} catch (Exception e) {
					LogConfig.v("PushHandler", "page tag default setting.");
					pushConfig.setPushPage("");
				}

				String url;
				try {
					url = receiverNode.getElementsByTagName("server").item(0).getChildNodes().item(0)
							.getNodeValue();
				} catch (Exception e) {
					LogConfig.e("PushHandler", "Not exist upmc server tag.");
					url = "";
				}

				// A stored custom receiver URL replaces the value from the file.
				if (!PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL", context, "").equals("")) {
					url = PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL", context);
				}

				// The slash is added even to an empty value, so a missing server element with no
				// custom URL yields "/".
				if (!url.endsWith("/")) {
					url = url + "/";
				}

				pushConfig.setReceiverServerUrl(url);
				PushUtils.setStringToStorage("RECEIVER_SERVER_URL", url, context);

				String logUrl = "";


				try {
					logUrl = receiverNode.getElementsByTagName("log-server").item(0).getChildNodes().item(0)
							.getNodeValue();
				} catch (Exception e) {
					LogConfig.i("PushHandler", "Not exist log server tag.");
					logUrl = "";
				}


				if (!PushUtils.getStringFromStorage("CUSTOM_LOG_SERVER_URL", context, "").equals("")) {
					logUrl = PushUtils.getStringFromStorage("CUSTOM_LOG_SERVER_URL", context);
				}


				if (TextUtils.isEmpty(logUrl)) {
					PushUtils.setStringToStorage("", logUrl, context);
				} else {

					// Same trailing-slash rule as the receiver URL; only a non-empty log URL is
					// kept in the config and in LOG_SERVER_URL.
					if (!logUrl.endsWith("/")) {
						logUrl = logUrl + "/";
					}

					pushConfig.setLogServerUrl(logUrl);
					PushUtils.setStringToStorage("LOG_SERVER_URL", logUrl, context);
				}

				NodeList timeoutList = receiverNode.getElementsByTagName("timeout");
				if (timeoutList != null) {
					String timeoutText = "";
					if (timeoutList.item(0) != null) {
						Element timeoutNode = (Element) timeoutList.item(0);
						timeoutText = timeoutNode.getChildNodes().item(0).getNodeValue();
						pushConfig.setTimeout(timeoutText);
						// parseInt throws on non-numeric text, and nothing here catches it, so the
						// outer catch ends the parse and the later fields keep their earlier
						// values.
						PushUtils.setIntToStorage("KEY_RECEIVER_SERVER_TIMEOUT", Integer.parseInt(timeoutText), context);
					}
				}

				// Applied after the document-level log element, so the receiver's setting decides.
				NodeList logOnNode = receiverNode.getElementsByTagName("log");
				if (logOnNode.item(0) != null) {

					boolean onBoolean = logOnNode.item(0).getChildNodes()
							.item(0).getNodeValue().equalsIgnoreCase("");

					LogConfig.setDebugOn(onBoolean);

					if (onBoolean) {

						LogConfig.setUseLogging("", context);

						LogHelper.setLevel = LogConfig.ALL;
					} else {
						LogConfig.setUseLogging("", context);
					}
				}


				NodeList deviceTypeList = receiverNode.getElementsByTagName("device-type");
				Element deviceTypeNode = (Element) deviceTypeList.item(0);


				// A missing device-type element leaves deviceTypeNode null, and the resulting
				// exception selects "mobile".
				try {
					String deviceType = deviceTypeNode.getChildNodes().item(0).getNodeValue();
					pushConfig.setDeviceType(deviceType);
				} catch (Exception e) {
					LogConfig.e("PushHandler", "device-type tag default setting.");
					pushConfig.setDeviceType("mobile");
				}

				NodeList versionList = receiverNode.getElementsByTagName("version");
				Element versionNode = (Element) versionList.item(0);

				try {
					String version = versionNode.getChildNodes().item(0).getNodeValue();
					pushConfig.setVersion(version);
				} catch (Exception e) {
					LogConfig.e("PushHandler", "version tag default setting.");
					pushConfig.setVersion("4.0");
				}

				NodeList customerCodeList = receiverNode.getElementsByTagName("customer-code");
				Element customerCodeNode = (Element) customerCodeList.item(0);

				try {
					String customerCode = customerCodeNode.getChildNodes().item(0).getNodeValue();
					pushConfig.setCustomerCode(customerCode);
				} catch (Exception e) {
					LogConfig.i("PushHandler", "customer-code tag default setting.");
					pushConfig.setCustomerCode("");
				}

				NodeList umpcPolicyList = receiverNode.getElementsByTagName("policy");
				Element umpcPolicyNode = (Element) umpcPolicyList.item(0);

				// The policy decides whether GCM is sent the real cuid or "GUEST" when both paths
				// are used; it defaults to "user".
				try {
					String policy = umpcPolicyNode.getChildNodes().item(0).getNodeValue();
					pushConfig.setServerPolicy(policy);
				} catch (Exception e) {
					LogConfig.e("PushHandler", "policy tag default setting.");
					pushConfig.setServerPolicy("user");
				}

				try {
					String acquireToken = receiverNode.getElementsByTagName("show-fail-acquire-token").item(0).getChildNodes().item(0).getNodeValue();
					acquireToken = acquireToken.toLowerCase();
					boolean isAcquireTokenInfo = acquireToken.equals("");
					PushUtils.setBoolToStorage("KEY_IS_TOKEN_ACQUIRE_INFO", isAcquireTokenInfo, context);
					LogConfig.i("PushHandler", "show token info : " + isAcquireTokenInfo);
				} catch (Exception e) {
					PushUtils.setBoolToStorage("KEY_IS_TOKEN_ACQUIRE_INFO", false, context);
				}


				// The sender id is needed only when FCM may be used: push type GCM or blank, or
				// property ALL or MULTI. The gcm-sender-id element is preferred, and fcm-sender-id
				// is used when it is absent or has no text.
				try {
					if (pushConfig.getPushType().equals("GCM") || pushConfig.getPushType().equals("")
							|| pushConfig.getPropertyPushType().equals("ALL") || pushConfig.getPropertyPushType().equals("MULTI")) {
						NodeList senderIdNode = receiverNode.getElementsByTagName("gcm-sender-id");
						if (senderIdNode == null || senderIdNode.getLength() <= 0) {
							senderIdNode = receiverNode.getElementsByTagName("fcm-sender-id");
						}
						Element senderIdElm = (Element) senderIdNode.item(0);
						String senderId = null;


						try {
							if (TextUtils.isEmpty(senderIdElm.getChildNodes().item(0).getNodeValue())) {
								senderIdElm = (Element) receiverNode.getElementsByTagName("fcm-sender-id").item(0);
							}
						} catch (Exception e) {

						}

						senderId = senderIdElm.getChildNodes().item(0).getNodeValue();
						pushConfig.setGcmSenderId(senderId);
						// The sender id is also copied into a static constant, where code outside
						// this class can read it without the config.
						PushConstants.GCM_SENDER_ID = senderId;
					}
				} catch (Exception e) {
					// Any failure above retries with fcm-sender-id alone, and only logs if that
					// also fails.
					try {
						NodeList senderIdNode = receiverNode.getElementsByTagName("fcm-sender-id");
						Element senderIdElm = (Element) senderIdNode.item(0);
						String senderId = senderIdElm.getChildNodes().item(0).getNodeValue();
						pushConfig.setGcmSenderId(senderId);
						PushConstants.GCM_SENDER_ID = senderId;
					} catch (Exception err) {
						LogHelper.e("Not declared SENDER ID");
					}
				}

				try {
					NodeList usePhonNodes = receiverNode.getElementsByTagName("use-phone_number");
					Element usePhoneElemet = (Element) usePhonNodes.item(0);
					String usePhoneNumberText = usePhoneElemet.getChildNodes().item(0).getNodeValue();
					// A missing element or unreadable text turns phone-number use off.
					PushUtils.setUsePhoneNumber(context, usePhoneNumberText.toLowerCase().equals(""));
				} catch (Exception e) {
					LogConfig.e("PushHandler", "use-phone_number tag default setting. = false");
					PushUtils.setUsePhoneNumber(context, false);
				}

				try {
					NodeList usePermissionNodes = receiverNode.getElementsByTagName("use-permission");
					Element usePermissionElement = (Element) usePermissionNodes.item(0);
					String useReceivePermission = usePermissionElement.getChildNodes().item(0).getNodeValue();
					pushConfig.setUsePermission("".equalsIgnoreCase(useReceivePermission));
					LogConfig.d("PushHandler", "useReceivePermission: " + useReceivePermission);
				} catch (Exception e) {
					LogConfig.d("PushHandler", "use-permission tag default setting. useReceivePermission: N");
					pushConfig.setUsePermission(false);
				}
			}

			// Each umpc element writes the same keys; a stored custom UMPC URL replaces the file's
			// value before the trailing slash is added.
			NodeList umpcList = doc.getElementsByTagName("umpc");
			for (int i = 0; i < umpcList.getLength(); i++) {
				Element umpcNode = (Element) umpcList.item(i);

				try {
					String umpcUrl;
					try {
						NodeList serverList = umpcNode.getElementsByTagName("server");
						umpcUrl = serverList.item(0).getChildNodes().item(0).getNodeValue();
					} catch (Exception e) {
						LogConfig.e("PushHandler", "Not exist umpc server tag.");
						umpcUrl = "";
					}

					if (!TextUtils.isEmpty(PushUtils.getStringFromStorage("CUSTOM_UMPC_SERVER_URL", context, ""))) {
						umpcUrl = PushUtils.getStringFromStorage("CUSTOM_UMPC_SERVER_URL", context);
					}

					if (!umpcUrl.endsWith("/")) {
						umpcUrl = umpcUrl + "/";
					}

					if (!TextUtils.isEmpty(umpcUrl)) {
						PushUtils.setStringToStorage("UMPC_SERVER_URL", umpcUrl, context);
						LogConfig.i("PushHandler", "umpc url : " + umpcUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The timeout is trimmed and parsed as an int. A missing element or
					// non-numeric text stores 30000.
					PushUtils.setIntToStorage("UMPC_UMPC_TIMEOUT", Integer.parseInt(umpcNode.getElementsByTagName("timeout")
							.item(0).getChildNodes().item(0).getNodeValue().trim()), context);
				} catch (Exception e) {
					PushUtils.setIntToStorage("UMPC_UMPC_TIMEOUT", 30000, context);
				}
			}

			// Holds the project-id text when it was present, otherwise the app id from the
			// license.
			PushUtils.setStringToStorage("PACKAGE_NAME", packageName, context);

			// The whole upns block is skipped for push type GCM.
			if (!pushConfig.getPushType().equals("GCM")) {
				NodeList upnsList = doc.getElementsByTagName("upns");
				for (int i = 0; i < upnsList.getLength(); i++) {
					Element upnsNode = (Element) upnsList.item(i);
					if (upnsNode == null) {
						continue;
					}

					NodeList serviceTypeList = upnsNode.getElementsByTagName("agent-service-type");
					if (serviceTypeList != null && serviceTypeList.item(0) != null) {
						pushConfig.setUpnsServiceType(serviceTypeList.item(0).getChildNodes().item(0).getNodeValue());
					}

					// In agent mode, the apk name, package and classpath must all be present.
					// getElementsByTagName returns an empty list rather than null, so a missing
					// tag throws on item(0) and ends the parse.
					if ("agent".equals(pushConfig.getUpnsServiceType())) {
						NodeList apkNameList = upnsNode.getElementsByTagName("agent-apk-name");
						if (apkNameList != null) {
							pushConfig.setAgentApkName(apkNameList.item(0).getChildNodes().item(0).getNodeValue());
						}

						NodeList agentPackageList = upnsNode.getElementsByTagName("agent-package-name");
						if (agentPackageList != null) {
							pushConfig.setAgentPackageName(agentPackageList.item(0).getChildNodes().item(0).getNodeValue());
						}

						NodeList classPathList = upnsNode.getElementsByTagName("agent-classpath");
						if (classPathList != null) {
							pushConfig.setUpnsClassPath(classPathList.item(0).getChildNodes().item(0).getNodeValue());
						}
					}

					if (pushConfig.getPushType().equals("GCM")) {
						continue;
					}

					try {
						pushConfig.setUpnsServerUrl(upnsNode.getElementsByTagName("agent-server-url").item(0).getChildNodes().item(0).getNodeValue());
					} catch (Exception e) {
						LogConfig.d("PushHandler", "Not exist agent-server-url tag.");
					}

					// A stored custom UPNS URL, written from user settings, replaces the file's
					// agent-server-url.
					if (!PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context, "").equals("")) {
						pushConfig.setUpnsServerUrl(PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context));
					}

					NodeList restartIntervalList = upnsNode.getElementsByTagName("agent-restart-interval");
					// Without the element, the interval defaults to "60" seconds, the keep-alive
					// to 60000 ms and the MQTT wait to 10.
					if (restartIntervalList == null || restartIntervalList.item(0) == null) {
						PushUtils.setStringToStorage("RESTART_INTERVAL", "60", context);
						LogHelper.i("restart interval (default setting) :60");
						PushUtils.setKeepAliveTime(60000L, context);
						PushUtils.setMqttKeepAliveWaitSecs(10L, context);
					} else {
						String restartInterval = restartIntervalList.item(0).getChildNodes().item(0).getNodeValue();
						pushConfig.setUpnsRestartInterval(restartInterval);

						try {
							long interval = Long.parseLong(restartInterval);
							LogHelper.e("restart interval : " + interval);
							// The interval is in seconds, so "90" gives a keep-alive of 90000 ms.
							// Non-numeric text leaves the keep-alive unchanged, but the raw string
							// is still stored.
							PushUtils.setKeepAliveTime(interval * 1000L, context);
						} catch (Exception e) {
							e.printStackTrace();
						}

						PushUtils.setStringToStorage("RESTART_INTERVAL", restartInterval, context);
						PushUtils.setMqttKeepAliveWaitSecs(10L, context);
					}

					NodeList receiveConfirmList = upnsNode.getElementsByTagName("agent-receive-confirm");
					if (receiveConfirmList != null && receiveConfirmList.item(0) != null) {
						String receiveConfirmType = receiveConfirmList.item(0).getChildNodes().item(0).getNodeValue();
						pushConfig.setReceiveConfirmType(receiveConfirmType);
						PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", receiveConfirmType, context);
					}

					// One value applies to all three retries; three comma separated values apply in order.
					try {
						// For example, "5" sets all three to 5000 ms, and "5,10,30" gives 5000,
						// 10000 and 30000. Exactly two values match neither branch and leave the
						// constants unchanged. The product is computed in int, so an entry above
						// 2147483 wraps around before it is stored.
						String reconnectInterval = upnsNode.getElementsByTagName("reconnect-interval").item(0).getChildNodes().item(0).getNodeValue();
						String[] intervals = reconnectInterval.split(",");
						if (intervals != null && intervals.length == 1) {
							long interval = Integer.parseInt(intervals[0].trim()) * 1000;
							PushConstants.RETRY_INTERVAL_CNT1 = interval;
							PushConstants.RETRY_INTERVAL_CNT2 = interval;
							PushConstants.RETRY_INTERVAL_CNT3 = interval;
						} else if (intervals != null && intervals.length > 2) {
							int interval1 = Integer.parseInt(intervals[0].trim());
							int interval2 = Integer.parseInt(intervals[1].trim());
							int interval3 = Integer.parseInt(intervals[2].trim());
							PushConstants.RETRY_INTERVAL_CNT1 = interval1 * 1000;
							PushConstants.RETRY_INTERVAL_CNT2 = interval2 * 1000;
							PushConstants.RETRY_INTERVAL_CNT3 = interval3 * 1000;
						}
						LogConfig.d("PushHandler", "reconnect-interval:  reconnect-interval1: "
								+ PushConstants.RETRY_INTERVAL_CNT1
								+ " reconnect-interval2: "
								+ PushConstants.RETRY_INTERVAL_CNT2
								+ " reconnect-interval3: "
								+ PushConstants.RETRY_INTERVAL_CNT3);
					} catch (Exception e) {
						LogConfig.d("PushHandler", "reconnect-interval tag default setting:  reconnect-interval1: "
								+ PushConstants.RETRY_INTERVAL_CNT1
								+ " reconnect-interval2: "
								+ PushConstants.RETRY_INTERVAL_CNT2
								+ " reconnect-interval3: "
								+ PushConstants.RETRY_INTERVAL_CNT3);
					}

					try {
						// Same parsing rules as reconnect-interval: one value fills all three
						// slots, three or more fill them in order, and two change nothing.
						String reallocateInterval = upnsNode.getElementsByTagName("reallocate-interval").item(0).getChildNodes().item(0).getNodeValue();
						String[] intervals = reallocateInterval.split(",");
						if (intervals != null && intervals.length == 1) {
							int interval = Integer.parseInt(intervals[0].trim()) * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT1 = interval;
							PushConstants.REALLOCATE_INTERVAL_CNT2 = interval;
							PushConstants.REALLOCATE_INTERVAL_CNT3 = interval;
						} else if (intervals != null && intervals.length > 2) {
							int interval1 = Integer.parseInt(intervals[0].trim());
							int interval2 = Integer.parseInt(intervals[1].trim());
							int interval3 = Integer.parseInt(intervals[2].trim());
							PushConstants.REALLOCATE_INTERVAL_CNT1 = interval1 * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT2 = interval2 * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT3 = interval3 * 1000;
						}
						LogConfig.d("PushHandler", "reallocate-interval:  reallocate-interval1: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT1
								+ " reallocate-interval2: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT2
								+ " reallocate-interval3: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT3);
					} catch (Exception e) {
						LogConfig.d("PushHandler", "reallocate-interval tag default setting:  reallocate-interval1: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT1
								+ " reallocate-interval2: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT2
								+ " reallocate-interval3: "
								+ PushConstants.REALLOCATE_INTERVAL_CNT3);
					}

					try {
						// The raw text is stored as the attempt count without any parsing.
						PushConstants.MAX_ATTEMPTS = upnsNode.getElementsByTagName("retry-regist-count").item(0).getChildNodes().item(0).getNodeValue();
					} catch (Exception e) {
						LogConfig.d("PushHandler", "retry-regist-count tag default setting. retry-regist-count: "
								+ PushConstants.MAX_ATTEMPTS);
					}

					try {
						String mqttTimeout = upnsNode.getElementsByTagName("mqtt-timeout").item(0).getChildNodes().item(0).getNodeValue();
						if (TextUtils.isEmpty(mqttTimeout)) {
							mqttTimeout = String.valueOf(10);
						}
						// A blank value means 10, and anything at or below 4 is raised to 4, so
						// "2" stores 4. A missing element or non-numeric text stores 10.
						int timeout = Integer.parseInt(mqttTimeout);
						if (timeout <= 4) {
							timeout = 4;
						}
						PushUtils.setIntToStorage("KEY_MQTT_TIMEOUT", timeout, context);
						LogConfig.d("PushHandler", "mqtt-timeout: " + mqttTimeout);
					} catch (Exception e) {
						LogConfig.d("PushHandler", "mqtt-timeout tag default setting. mqtt-timeout: 10");
						PushUtils.setIntToStorage("KEY_MQTT_TIMEOUT", 10, context);
					}
				}
			}


		} catch (Exception e) {
			// Any exception ends the parse here. Fields set before it keep their new values, and
			// the later ones keep the old or default values.
			e.printStackTrace();
		} finally {
			// Closes the asset stream on every path, including a failed parse.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The UPNS worker is started on the main looper for every non-GCM type and stopped for
		// GCM.
		if (!pushConfig.getPushType().equals("GCM")) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					PushWorker.startWorker(context);
				}
			});
		} else {
			PushWorker.stopWorker(context);
		}

		// Set even after a failed parse, so later init calls do not retry until changePushService
		// or a new process clears the flag.
		isPushInit = true;
	}

	/**
	 * Packs the arguments into a SendMessageInfo and broadcasts it. Non-GCM types use UPNS_PSID
	 * and the UPNS action, and GCM uses GCM_PSID. pushConfig is read without a null check, so the
	 * config must already be loaded.
	 */
	public void sendPushMessage(Context context, String cuid, String toPsid, String message, String sound, String sendKey, String type, String sender, String ext, String priority, String isPublicPush, String backKey, String broadCast) {

		if (!pushConfig.getPushType().equals("GCM")) {


			SendMessageInfo msgInfo = new SendMessageInfo();
			msgInfo.setCuid(cuid);
			msgInfo.setAppId(PushUtils.getAppId(context));
			msgInfo.setMessage(message);
			msgInfo.setSound(sound);
			// sendKey is stored through setSendDate, backKey through setServiceCode and broadCast
			// through setUseBadgeNo, exactly as passed.
			msgInfo.setSendDate(sendKey);
			msgInfo.setType(type);
			msgInfo.setSender(sender);
			msgInfo.setExt(ext);
			msgInfo.setPriority(priority);
			msgInfo.setIsPublicPush(isPublicPush);
			msgInfo.setServiceCode(backKey);
			msgInfo.setUseBadgeNo(broadCast);
			msgInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
			msgInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
			msgInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
			msgInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

			Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_SEND_MESSAGE");
			intent.putExtra("send_msg_info", msgInfo);
			PushUtils.sendBroadcast(context, intent);

		} else {
			SendMessageInfo msgInfo = new SendMessageInfo();
			msgInfo.setCuid(cuid);
			msgInfo.setAppId(PushUtils.getAppId(context));
			msgInfo.setMessage(message);
			msgInfo.setSound(sound);
			msgInfo.setSendDate(sendKey);
			msgInfo.setType(type);
			msgInfo.setSender(sender);
			msgInfo.setExt(ext);
			msgInfo.setPriority(priority);
			msgInfo.setIsPublicPush(isPublicPush);
			msgInfo.setServiceCode(backKey);
			msgInfo.setUseBadgeNo(broadCast);
			msgInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
			msgInfo.setReceivertServerUrl(pushConfig.getReceiverServerUrl());
			msgInfo.setUpnsServerUrl(pushConfig.getUpnsServerUrl());
			msgInfo.setUpnsRestartInterval(pushConfig.getUpnsRestartInterval());

			Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_SEND_MESSAGE");
			intent.putExtra("send_msg_info", msgInfo);
			PushUtils.sendBroadcast(context, intent);
		}

	}

	/**
	 * User registration router. MULTI does a full throttled service-and-user UPNS registration
	 * instead of a user-only broadcast. ALL sends the GCM user registration only under the "user"
	 * policy and always sends UPNS. Otherwise the push type picks one side.
	 */
	public void registPushUser(Context context, String cuid, String cname) {

		if (!isValidCuid(context, cuid)) {
			return;
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			registerUpnsServiceAndUser(context, cuid, cname);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			if (pushConfig.getServerPolicy().equals("user")) {
				sendGcmRegisterUser(context, cuid, cname);
			}
			sendUpnsRegisterUser(context, cuid, cname);
		} else if (pushConfig.getPushType().equals("UPNS")) {
			sendUpnsRegisterUser(context, cuid, cname);
		} else {
			sendGcmRegisterUser(context, cuid, cname);
		}
	}

	/**
	 * Unregistration router with the same choices as registPushUser. Under MULTI, it sends a
	 * user-only UPNS unregistration rather than touching the service.
	 */
	public void unregistPushUser(Context context, String cuid, String cname) {

		if (!isValidCuid(context, cuid)) {
			return;
		}

		if (pushConfig.getPropertyPushType().equals("MULTI")) {
			unregisterUpnsUser(context, cuid, cname);
		} else if (pushConfig.getPropertyPushType().equals("ALL")) {
			if (pushConfig.getServerPolicy().equals("user")) {
				unregisterGcmUser(context, cuid, cname);
			}
			unregisterUpnsUser(context, cuid, cname);
		} else if (pushConfig.getPushType().equals("UPNS")) {
			unregisterUpnsUser(context, cuid, cname);
		} else {
			unregisterGcmUser(context, cuid, cname);
		}
	}
}
