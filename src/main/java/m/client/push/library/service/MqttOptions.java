package m.client.push.library.service;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * UPNS connect options: Paho's, plus the seconds the service waits for a keep-alive answer.
 */
public class MqttOptions extends MqttConnectOptions {
	private int keepAliveWaitSecs = 10;

	public void setKeepAliveWaitSecs(int seconds) {
		keepAliveWaitSecs = seconds;
	}
}
