/*
 * Maps each push operation onto the inherited dispatch call with a fixed numeric code, reading
 * GCM-specific values from device storage. Registration picks its code by comparing the stored
 * GCM_PSID with the request's PSID. The date-check methods compare a stored update date with a
 * check value that DateFormatter builds from a stored interval. Most other methods pass their
 * argument straight through, while unRegistService builds its own request from storage.
 */
package app.push;

import android.content.Context;

import common.LogConfig;
import common.MessageAckInfo;
import common.PushRegistInfo;
import common.SendMessageInfo;

import util.DateFormatter;
import util.PushUtils;

import org.json.JSONObject;

public abstract class GcmPushStrategy extends PermissionChecker {
	private static final String GCM_TAG = "d";

	@Override
	public void registService(Context context, PushRegistInfo reg_info) {

		String GCM_PSID = PushUtils.getStringFromStorage( "GCM_PSID", context );
		// An empty stored PSID sends the request with code 1. A stored PSID that differs from the
		// request's is attached as the old PSID and sent with code 2.
		if (GCM_PSID.equals("")) {
			dispatch(context, reg_info, 1);
			LogConfig.d(GCM_TAG, "[registService] REGISTER_PUSHSERVICE 1");
		} else if (!GCM_PSID.equals(reg_info.getPsid())) {
			reg_info.setOldPsid( GCM_PSID );
			reg_info.setPsid( reg_info.getPsid() );
			dispatch(context, reg_info, 2);
			LogConfig.d(GCM_TAG, "[registService] UPDATE_PUSHSERVICE 2");
		} else {
			DateFormatter format = new DateFormatter();
			/* READ UPDATE DATE */
			int PUSH_UPDATE_DATE = PushUtils.getIntFromStorage( "1", context, 1);
			String localUpdateDate = PushUtils.getStringFromStorage( "0", context, "0");
			// Integer.parseInt throws NumberFormatException if the stored date or the
			// DateFormatter result is not a plain integer, which ends the call before any
			// dispatch.
			int nLocalUpdateDate = Integer.parseInt( localUpdateDate );
			int checkDate = Integer.parseInt(format.getDate(PUSH_UPDATE_DATE * -1, ""));

			LogConfig.d(GCM_TAG,  "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + checkDate );
			// When the stored PSID matches, it is still attached as the old PSID and the request
			// goes out with code 1.
			reg_info.setOldPsid( GCM_PSID );
			reg_info.setPsid( reg_info.getPsid() );
			dispatch(context, reg_info, 1);
			LogConfig.d(GCM_TAG, "[registService] REGISTER_PUSHSERVICE 6");
		}
	}

	@Override
	public void checkOnService(Context context, PushRegistInfo reg_info) {
		/* READ UPDATE DATE */
		int PUSH_UPDATE_DATE = PushUtils.getIntFromStorage( "2", context, 2);
		String localUpdateDate = PushUtils.getStringFromStorage( "0", context, "0");
		DateFormatter format = new DateFormatter();
		int nLocalUpdateDate = Integer.parseInt( localUpdateDate );
		int checkDate = Integer.parseInt(format.getDate(PUSH_UPDATE_DATE * -1, ""));
		// Dispatches code 0 only when the stored date is the default 0 or is numerically below
		// checkDate: stored 100 against 105 dispatches, but 105 against 105 does not.
		if ("0".equals(localUpdateDate) || nLocalUpdateDate < checkDate) {
			dispatch(context, reg_info, 0);
			LogConfig.d(GCM_TAG, "#### registService ~~! CHECK_ON_PUSHSERVICE");
		}
	}

	@Override
	public void updatePushServiceDate(Context context, final PushRegistInfo reg_info) {
		LogConfig.d(GCM_TAG, "##### upPushServiceDate call" );

		DateFormatter format = new DateFormatter();
		int PUSH_UPDATE_DATE = PushUtils.getIntFromStorage( "1", context, 1);
		String localUpdateDate = PushUtils.getStringFromStorage( "0", context, "0");

		int nLocalUpdateDate = Integer.parseInt( localUpdateDate );

		int checkDate = Integer.parseInt(format.getDate(PUSH_UPDATE_DATE * -1, ""));
		LogConfig.d( GCM_TAG, "######### checkLocalUpdateDate:" + localUpdateDate + " ::: checkDate:" + checkDate );

		// Unlike checkOnService, this always dispatches: code 0 when the same staleness test holds
		// and code 1 otherwise, with its interval taken from key 1.
		if ("0".equals(localUpdateDate) || nLocalUpdateDate < checkDate) {
			dispatch(context, reg_info, 0);
		} else {
			dispatch(context, reg_info, 1);
		}

	}

	@Override
	public void unRegistService(Context context) {
		PushRegistInfo reg_info = new PushRegistInfo();
		reg_info.setAppId(PushUtils.getAppId(context));
		reg_info.setDeviceId(PushUtils.getStringFromStorage("DEVICE_ID", context));
		// The PNS id is fixed to GCM, and the CUID comes from PushUtils.getCUID with GUEST and GCM
		// as arguments.
		reg_info.setPnsid("GCM");
		reg_info.setCuid(PushUtils.getCUID(context, "GUEST", "GCM"));
		reg_info.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
		dispatch(context, reg_info, 3);
	}

	@Override
	public void sendSentAck(Context context, MessageAckInfo messageAckInfo) {
		// This and the other one-line methods forward their argument unchanged with the code
		// shown.
		dispatch(context, messageAckInfo, 6);
	}

	@Override
	public void sendReadAck(Context context, MessageAckInfo messageAckInfo) {
		dispatch(context, messageAckInfo, 7);
	}

	@Override
	public void registServiceAndUser(Context context, PushRegistInfo info) {
		dispatch(context, info, 13);
	}

	@Override
	public void sendMessage(Context context, SendMessageInfo messageInfo) {
		dispatch(context, messageInfo, 8);
	}

	@Override
	public void regGroup(Context context, String groupkey) {
		dispatch(context, groupkey, 10);
	}

	@Override
	public void unregGroup(Context context, String groupkey) {
		dispatch(context, groupkey, 11);
	}

	@Override
	public void registPushUser(Context context, PushRegistInfo reg_info) {
		dispatch(context, reg_info, 4);
	}

	@Override
	public void unregistPushUser(Context context, PushRegistInfo info) {
		dispatch(context, info, 5);
	}

	@Override
	public void getServerConfig(Context context) {

	}

	@Override
	public void getReconnectInfo(Context context) {

	}

	@Override
	public void reqAppAvlie(Context context, JSONObject obj) {
		dispatch(context, obj, 15);
	}

	@Override
	public void initBadgeNo(Context context, JSONObject obj) {
		dispatch(context, obj, 14);
	}
}
