package push.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import app.push.DefaultGcmService;
import app.push.VolleyLogClient;
import callback.ResultCallback;
import com.obtevia.mcapp.AppEnv;
import com.obtevia.mcapp.push.ShopntFirebaseMessagingService;
import pushserver.PushServerStandIn;
import shopserver.ShopServer;
import util.PushUtils;

/** The FCM set-up (asset res/Manifest.xml) against the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {
	static PushServerStandIn server;
	Context context;
	DefaultGcmService fcm;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new PushServerStandIn(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		server.devices.clear();
		server.acks.clear();
		server.logs.clear();
		context = PushTestSupport.init(server, "res/Manifest.xml");
		fcm = Robolectric.setupService(DefaultGcmService.class);
	}

	/** The library's late answers (an ack of a received message …) reach the main looper before the next test. */
	@After
	public void settle() {
		AppEnv.INSTANCE.settle();
	}

	private void register(String token) throws Exception {
		fcm.onNewToken(token);
		PushServiceManager.getInstance().registerPushService(context);
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
	}

	@Test
	public void loadsTheAssetConfig() {
		assertEquals("GCM", PushManager.getInstance().getPushConfigInfo(context).getPushType());
		assertEquals(server.url(), PushManager.getInstance().getPushConfigInfo(context).getReceiverServerUrl());
		assertEquals("obtevia-mcapp", PushUtils.getAppId(context));
		assertEquals(server.url() + "umpc/", PushUtils.getStringFromStorage("UMPC_SERVER_URL", context));
		assertTrue(PushUtils.getPathAndroidManifestReceiver(".ACTION_GCM").contains("m.client.push.library.receiver.GcmActionReceiver"));
	}

	@Test
	public void registersTheDeviceWithTheHandedOverToken() throws Exception {
		register("token-1");
		assertEquals("token-1", PushServiceManager.getInstance().getPushPsid(context));
		assertEquals("", server.devices.get("token-1").cuid);
	}

	@Test
	public void registersDeviceAndUser() throws Exception {
		fcm.onNewToken("token-2");
		PushServiceManager.getInstance().registerServiceAndUser(context, "cust-7", "Kim");
		Intent done = PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER");
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=200"));
		assertEquals("cust-7", server.devices.get("token-2").cuid);
		assertEquals("cust-7", PushUtils.getStringFromStorage("CUID", context));
		PushManager.getInstance().removeUserInfo(context);
		assertEquals("", PushUtils.getStringFromStorage("CUID", context));
	}

	@Test
	public void aNewTokenRenewsTheRegistrationAndKeepsItsUser() throws Exception {
		AppEnv.INSTANCE.asDevice(); // the app's service also tells its shop server, through Retrofit
		fcm.onNewToken("token-3");
		PushServiceManager.getInstance().registerServiceAndUser(context, "cust-3", "Park");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER");
		try (ShopServer shop = new ShopServer().useForApp()) {
			Robolectric.setupService(ShopntFirebaseMessagingService.class).onNewToken("token-4");
			PushTestSupport.await(() -> server.devices.containsKey("token-4") && shop.devices.containsKey("token-4"));
		}
		assertNull(server.devices.get("token-3"));
		assertEquals("cust-3", server.devices.get("token-4").cuid);
	}

	@Test
	public void fcmMessageOfTheLibraryReachesTheApp() throws Exception {
		register("token-5");
		fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("other", "1").build());
		fcm.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
				.addData("aps", "{\"alert\":\"hello\"}").addData("mps", "{\"seqno\":\"11\"}").build());
		Intent arrived = PushTestSupport.awaitBroadcast(".GCM_MESSAGE_ARRIVED", null);
		assertEquals("hello", new JSONObject(arrived.getStringExtra("JSON")).getJSONObject("aps").getString("alert"));
		assertEquals("token-5", arrived.getStringExtra("PSID"));
		assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().endsWith(".GCM_MESSAGE_ARRIVED")).count());
	}

	@Test
	public void receiveAndReadAcksReachTheServer() throws Exception {
		register("token-6");
		String json = "{\"aps\":{\"alert\":\"hi\"},\"mps\":{\"seqno\":\"21\"}}";
		PushServiceManager.getInstance().pushMessageReceiveConfirm(context, json);
		PushServiceManager.getInstance().pushMessageReadConfirm(context, json);
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".READ_CONFIRM");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".RECEIVE_CONFIRM");
		assertEquals(2, server.acks.size());
		for (JSONObject ack : server.acks) {
			assertEquals("21", ack.getString("MSG_UNIQUE_KEY"));
			assertEquals("token-6", ack.getString("PSID"));
		}
	}

	@Test
	public void unregistersTheDevice() throws Exception {
		register("token-8");
		PushServiceManager.getInstance().unregisterPushService(context);
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".UNREG_PUSHSERVICE");
		assertTrue(server.devices.isEmpty());
		assertEquals("", PushUtils.getStringFromStorage("GCM_PSID", context));
	}

	@Test
	public void userGroupBadgeAliveAndMessageTasks() throws Exception {
		register("token-9");
		PushManager.getInstance().registPushUser(context, "cust-9", "Lee");
		PushManager.getInstance().registerUserGroup(context, "vip");
		PushManager.getInstance().initBadgeNo(context, "0");
		PushManager.getInstance().sendPushMessage(context, "cust-9", "token-9", "hi", "", "", "T", "me", "", "1", "N", "");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".SEND_MESSAGE");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".INITBADGENO");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_GROUP");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".REG_USER");
		PushServiceManager.getInstance().initPushServer(context);
		PushTestSupport.await(() -> !server.devices.get("token-9").alive.isEmpty());
		PushServerStandIn.Device device = server.devices.get("token-9");
		assertEquals("cust-9", device.cuid);
		assertTrue(device.groups.contains("vip"));
		assertEquals("0", device.badge);
		PushManager.getInstance().unregistPushUser(context, "cust-9", "Lee");
		PushTestSupport.awaitBroadcast(".ACTION_COMPLETED", ".UNREG_USER");
		assertEquals("", device.cuid);
	}

	@Test
	public void sessionAndPurchaseReportsReachTheCampaignServer() throws Exception {
		AtomicReference<JSONObject> session = new AtomicReference<>();
		AtomicReference<JSONObject> purchase = new AtomicReference<>();
		PushServiceManager.getInstance().updateSession(context, "cust-1", new ResultCallback() {
			@Override
			public void onResult(JSONObject obj) {
				session.set(obj);
			}
		});
		PushServiceManager.getInstance().updatePurchase(context, "camp-3", "cust-1", new ResultCallback() {
			@Override
			public void onResult(JSONObject obj) {
				purchase.set(obj);
			}
		});
		PushTestSupport.await(() -> session.get() != null && purchase.get() != null);
		assertEquals("200", purchase.get().optString("RESULT_CODE"));
		assertEquals("updateSession", server.reports.get(0).getString("PATH"));
		assertEquals("camp-3", server.reports.get(1).getString("CAMPAIGN_ID"));
	}

	@Test
	public void aRegistrationTheServerCannotTakeIsReportedAndNotKept() throws Exception {
		PushUtils.setStringToStorage("RECEIVER_SERVER_URL", "http://127.0.0.1:9/", context);
		register("token-10");
		Intent done = PushTestSupport.broadcast(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=-1"));
		assertEquals("", PushUtils.getStringFromStorage("GCM_PSID", context));
	}

	@Test
	public void errorLogIsUploadedOnce() throws Exception {
		VolleyLogClient.getInstance(context).sendErrorLog("boom-1");
		PushTestSupport.await(() -> !server.logs.isEmpty());
		for (int i = 0; i < 20; i++) {
			PushTestSupport.await(() -> true);
			Thread.sleep(50);
		}
		assertEquals(1, server.logs.size());
		assertTrue(new JSONObject(server.logs.get(0)).getString("error").contains("boom-1"));
	}
}
