package la;

import android.content.Context;
import android.content.Intent;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;

import common.LogHelper;
import m.client.push.library.service.UPNSJobService;
import util.PushUtils;

/**
 * Events of the UPNS MQTT connection: a message becomes the broadcast pkg.UPNS_MESSAGE_ARRIVED
 * (JSON, PSID, MSG_ID for a manual receive confirm) followed by .ALARM_ON; a lost connection is
 * scheduled for reconnection.
 */
public class ConnectionEventListener implements MqttCallback {
	private final Context context;

	public ConnectionEventListener(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void connectionLost(Throwable cause) {
		LogHelper.w("[UPNS] connection lost: " + cause);
		UPNSJobService.mConnection = null;
		UPNSJobService.getInstance().scheduleReconnect(context);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) {
		String json = new String(message.getPayload(), StandardCharsets.UTF_8);
		LogHelper.d("[UPNS] message " + message.getId() + " on " + topic);
		Intent intent = new Intent(context.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
		intent.putExtra("JSON", json);
		intent.putExtra("PSID", PushUtils.getStringFromStorage("UPNS_PSID", context));
		intent.putExtra("MSG_ID", String.valueOf(message.getId()));
		PushUtils.sendBroadcast(context, intent);

		Intent alarm = new Intent(context.getPackageName() + ".ACTION_UPNS");
		alarm.putExtra("BUNDLE", ".ALARM_ON");
		PushUtils.sendBroadcast(context, alarm);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
