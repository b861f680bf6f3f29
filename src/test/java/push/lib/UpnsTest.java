package push.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;

import app.push.DefaultGcmService;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.service.UPNSJobService;
import pushserver.PushServerStandIn;
import util.LicenseUtil;
import util.PushUtils;

/**
 * UPNS set-up (asset res/ManifestUpns.xml, licensed: no project-id): register, connect to the MQTT broker,
 * receive, reconnect. The app ships no licence; the licensed tests get the app id a licence would give
 * from the test shadow below, at each read of the config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "util")
public class UpnsTest {
	@Implements(LicenseUtil.class)
	public static class Licensed {
		@Implementation
		public static String getAppIdFromLicense(Context context) {
			return "obtevia-mcapp-upns";
		}
	}

	PushServerStandIn server;
	Server broker;
	private volatile boolean subscribed;
	Context context;

	@Before
	public void setUp() throws Exception {
		broker = new Server();
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", "0");
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		broker.startServer(config);
		broker.addInterceptHandler(new AbstractInterceptHandler() {
			@Override public String getID() { return "test"; }
			@Override public void onSubscribe(InterceptSubscribeMessage msg) { subscribed = true; }
			@Override public void onSessionLoopError(Throwable error) { }
		});
		server = new PushServerStandIn(0);
		server.brokerUrl = "tcp://127.0.0.1:" + broker.getPort();
		PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL", server.brokerUrl, org.robolectric.RuntimeEnvironment.getApplication());
		context = PushTestSupport.init(server, "res/ManifestUpns.xml");
	}

	@After
	public void tearDown() throws Exception {
		UPNSJobService.connectionStop();
		util.PushWorker.stopWorker(context);
		server.stop();
		broker.stopServer();
	}

	private void publish(String psid, String json) throws Exception {
		MqttClient sender = new MqttClient(server.brokerUrl, "push-server", new MemoryPersistence());
		sender.connect();
		sender.publish(psid, json.getBytes(StandardCharsets.UTF_8), 1, false);
		sender.disconnect();
		sender.close();
	}

	/** connect returns at once; once connected, its thread posts the subscription 3.5 s ahead. */
	private void awaitSubscribed() throws Exception {
		subscribed = false;
		PushTestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return subscribed;
		});
	}

	@Test
	public void withoutALicenceTheServerRefusesTheDevice() throws Exception {
		PushServiceManager.getInstance().registerPushService(context);
		Intent done = PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=403"));
		assertTrue(server.devices.isEmpty());
		assertEquals("", PushUtils.getStringFromStorage("UPNS_PSID", context));
	}

	@Test
	@Config(shadows = Licensed.class)
	public void registersConnectsAndReceivesThroughTheBroker() throws Exception {
		assertEquals("UPNS", PushManager.getInstance().getPushConfigInfo(context).getPushType());
		assertEquals(server.brokerUrl, PushManager.getInstance().getPushConfigInfo(context).getUpnsServerUrl());
		PushServiceManager.getInstance().registerPushService(context);
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
		String psid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		assertTrue(server.devices.containsKey(psid));
		assertEquals(server.brokerUrl, PushUtils.getStringFromStorage("UPNS_SERVER_URL", context));

		new ServiceHandleReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		awaitSubscribed();
		publish(psid, "{\"aps\":{\"alert\":\"hello\"},\"mps\":{\"seqno\":\"5\"}}");
		Intent arrived = PushTestSupport.awaitBroadcast(".UPNS_MESSAGE_ARRIVED", null);
		assertEquals("hello", new JSONObject(arrived.getStringExtra("JSON")).getJSONObject("aps").getString("alert"));
		assertEquals(psid, arrived.getStringExtra("PSID"));

		// connection dropped, and the reconnect timer fires later (last connect time cleared)
		UPNSJobService.connectionStop();
		UPNSJobService.getInstance().resetConnectionTime();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		context.sendBroadcast(new Intent(context.getPackageName() + ".RESTART_PUSHSERVICE")
				.setPackage(context.getPackageName()).putExtra("ACTION", ".RESTART_PUSHSERVICE"));
		awaitSubscribed();
		publish(psid, "{\"aps\":{\"alert\":\"again\"},\"mps\":{\"seqno\":\"6\"}}");
		arrived = PushTestSupport.awaitBroadcast(".UPNS_MESSAGE_ARRIVED", null);
		assertEquals("again", new JSONObject(arrived.getStringExtra("JSON")).getJSONObject("aps").getString("alert"));

		PushManager.getInstance().stopPushAgent(context);
		PushTestSupport.await(() -> UPNSJobService.mConnection == null);
		assertTrue(PushUtils.getBoolFromStorage("UPNS_STOP", context, false));
	}

	@Test
	@Config(shadows = Licensed.class)
	public void changingThePushTypeMovesTheDeviceToFcm() throws Exception {
		PushServiceManager.getInstance().registerPushService(context);
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
		Robolectric.setupService(DefaultGcmService.class).onNewToken("token-u");

		PushManager.getInstance().changePushService(context, new JSONObject("{\"EDIT_PUSH_TYPE\":\"GCM\",\"CUID\":\"cust-u\"}"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER_FOR_CHANGE");
		assertEquals("GCM", PushManager.getInstance().getPushConfigInfo(context).getPushType());
		assertEquals(1, server.devices.size());
		assertEquals("cust-u", server.devices.get("token-u").cuid);
	}
}
