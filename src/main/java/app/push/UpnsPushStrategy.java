/*
 * Maps each push operation onto the inherited dispatch call with a fixed numeric code, keyed on
 * the stored UPNS_PSID. Registration and the check-on test choose codes the way the GCM strategy
 * does, by comparing stored and requested PSIDs and by comparing a stored update date against a
 * DateFormatter value. It differs in three ways: updatePushServiceDate only logs, the
 * server-config and reconnect-info requests dispatch codes 9 and 16 with no payload, and
 * unregistering also stops the UPNS job connection.
 */
package app.push;

import android.content.Context;

import common.MessageAckInfo;
import common.PushRegistInfo;
import common.SendMessageInfo;
import common.LogConfig;

import m.client.push.library.service.UPNSJobService;

import push.lib.PushManager;

import util.PushUtils;
import util.DateFormatter;

import org.eclipse.paho.client.mqttv3.MqttException;

import org.json.JSONObject;

public abstract class UpnsPushStrategy extends PermissionChecker {
	private static final String UPNS_TAG = "h";

	@Override
	public void registService(Context context, PushRegistInfo reg_info) {

		String UPNS_PSID = PushUtils.getStringFromStorage("UPNS_PSID", context);


		// Code 1 is used here, the same as for a first GCM registration.
		if (UPNS_PSID.equals("")) {
			// 토큰정보가 없으면 띄운다.
			dispatch(context, reg_info, 1);
			LogConfig.d( UPNS_TAG, "[registService] REGISTER_PUSHSERVICE 1" );
		} else if (!UPNS_PSID.equals(reg_info.getPsid())) {
			// A stored PSID that differs from the request's becomes the old PSID, and the request
			// is sent with code 2.
			reg_info.setOldPsid( UPNS_PSID );
			reg_info.setPsid( reg_info.getPsid() );
			dispatch(context, reg_info, 2);
			LogConfig.d( UPNS_TAG, "[registService] UPDATE_PUSHSERVICE 2" );
		} else {
			/* READ UPDATE DATE */
			int PUSH_UPDATE_DATE = PushUtils.getIntFromStorage( "1", context, 1);
			String localUpdateDate = PushUtils.getStringFromStorage( "0", context, "0");
			DateFormatter format = new DateFormatter();
			// parseInt throws NumberFormatException when the stored date or the DateFormatter
			// result is not a plain integer, so nothing is dispatched.
			int nLocalUpdateDate = Integer.parseInt( localUpdateDate );
			int checkDate = Integer.parseInt(format.getDate(PUSH_UPDATE_DATE * -1, ""));

			LogConfig.d(UPNS_TAG,  "[registService] localUpdateDate:" + localUpdateDate + ", chkDate:" + checkDate );
			// With a matching stored PSID, that PSID is recorded as the old PSID and the request
			// goes out with code 1.
			reg_info.setOldPsid(UPNS_PSID);
			reg_info.setPsid(reg_info.getPsid());
			dispatch(context, reg_info, 1);
			LogConfig.d(UPNS_TAG, "[registService] REGISTER_PUSHSERVICE 6");

		}
	}

	@Override
	public void checkOnService(Context context, PushRegistInfo reg_info) {
		/* READ UPDATE DATE */
		int PUSH_UPDATE_DATE = PushUtils.getIntFromStorage( "2", context, 2);
		String localUpdateDate = PushUtils.getStringFromStorage( "0", context, "0");
		DateFormatter format = new DateFormatter();
		int nLocalUpdateDate = Integer.parseInt(localUpdateDate);
		int checkDate = Integer.parseInt(format.getDate(PUSH_UPDATE_DATE * -1, ""));
		// Code 0 goes out only for a missing date (the default 0) or for one numerically below
		// checkDate, for example stored 100 against 105. Otherwise nothing is sent.
		if ("0".equals(localUpdateDate) || nLocalUpdateDate < checkDate) {
			dispatch(context, reg_info, 0);
			LogConfig.d( UPNS_TAG, "[checkOnService] CHECK_ON_PUSHSERVICE 79" );
		}
	}

	@Override
	public void updatePushServiceDate(Context context, final PushRegistInfo reg_info) {
		// Nothing is dispatched for UPNS; the call is only logged.
		LogConfig.d( UPNS_TAG, "[updatePushServiceDate] Not supported UPNS." );
	}

	@Override
	public void unRegistService(Context context) {
		PushRegistInfo reg_info = new PushRegistInfo();
		reg_info.setAppId(PushUtils.getAppId(context));
		reg_info.setDeviceId( PushUtils.getStringFromStorage("DEVICE_ID" , context));
		// The PNS id comes from the current push config rather than a fixed value, and the CUID is
		// read straight from storage with GUEST as its default.
		reg_info.setPnsid(PushManager.getInstance().getPushConfigInfo(context).getPushType());
		reg_info.setCuid( PushUtils.getStringFromStorage("CUID" , context, "GUEST"));
		reg_info.setPsid( PushUtils.getStringFromStorage("UPNS_PSID" , context));

		dispatch(context, reg_info, 3);
		LogConfig.d(UPNS_TAG, "[unRegistService]");

		/* STOP UPNS SERVICE ON UNREGIST */
		try {
			// The stop comes after the unregister dispatch. An MqttException here is only printed
			// and does not undo that dispatch.
			UPNSJobService.connectionStop();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendSentAck(Context context, MessageAckInfo messageAckInfo) {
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
		// No payload is needed here: null is dispatched with code 9, and getReconnectInfo below
		// does the same with code 16.
		dispatch(context, null, 9);
	}

	@Override
	public void getReconnectInfo(Context context) {
		dispatch(context, null, 16);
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
