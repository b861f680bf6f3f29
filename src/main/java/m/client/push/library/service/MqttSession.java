package m.client.push.library.service;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The UPNS MQTT client: Paho's MqttClient with manual acknowledgement and a keep-alive ping.
 */
public class MqttSession extends MqttClient {

	public MqttSession(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
		super(serverURI, clientId, persistence);
	}

	/** manualAck: messages are acknowledged by pubAck, not when messageArrived returns. */
	public MqttSession(String serverURI, String clientId, MqttClientPersistence persistence, boolean manualAck) throws MqttException {
		super(serverURI, clientId, persistence);
		setManualAcks(manualAck);
	}

	/** Sends the PUBACK of the QoS 1 message with this id. */
	public void pubAck(String messageId) throws MqttException {
		messageArrivedComplete(Integer.parseInt(messageId), 1);
	}

	/** Pings the broker now, so a dead connection is noticed and reported to connectionLost. */
	public void sendNotifyAll() throws MqttException {
		aClient.checkPing(null, null);
	}
}
