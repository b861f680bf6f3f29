package kr.co.solveza.ionepass.lib.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import device.keystore.SoftAndroidKeyStore;
import evrovia.EvroViaActivity;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.listener.IOnePassLibListener;
import kr.co.solveza.ionepass.lib.core.listener.NetworkFidoApiListener;
import kr.co.solveza.ionepass.lib.core.manager.IOnePassApiAction;
import kr.co.solveza.ionepass.lib.core.model.FidoAuth;
import kr.co.solveza.ionepass.lib.core.model.FidoForceDereg;
import kr.co.solveza.ionepass.lib.core.model.FidoIssueCode;
import kr.co.solveza.ionepass.lib.core.model.FidoStatus;
import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.verification.UserVerificationActivity;
import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;
import rpserver.RpServerStandIn;

/** IOnePassLib against the stand-in RP server, through the FIDO client, the ASM and the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class IOnePassLibTest {
	private static final int PIN = 4;
	private RpServerStandIn server;
	private Context ctx;
	private Activity host;
	private IOnePassLib lib;
	private final List<String> results = new ArrayList<>();
	private int resultCode;

	@Before
	public void setUp() throws Exception {
		SoftAndroidKeyStore.install();
		ctx = RuntimeEnvironment.getApplication();
		android.provider.Settings.Secure.putString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0a7c");
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
		pi.signatures = new Signature[] {new Signature(AssetReader.inputAsset(ctx, "attest.cer"))};
		shadowOf(pm).installPackage(pi);
		shadowOf(pm).setPackagesForUid(pi.applicationInfo.uid, ctx.getPackageName());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		server = new RpServerStandIn(0);
		server.facetId = IOnePassLib.getFacetID(host);
		assertTrue(IOnePassLib.initAuthenticator(ctx));
		lib = IOnePassLib.getInstance(host, new IOnePassLibListener() {
			public void didSuccess(int type) { results.add("ok " + type); }
			public void didError(int type, String code, String msg) { results.add("error " + type + " " + code); }
		}).setServer(server.url()).setUserId("alice").setFcmToken("token-1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private String result() throws InterruptedException {
		await(() -> !results.isEmpty());
		return results.remove(0);
	}

	/** Calls the API and waits for its answer: the data, or "error <code>". */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private Object call(java.util.function.Consumer<NetworkFidoApiListener> api) throws InterruptedException {
		Object[] box = new Object[1];
		api.accept(new NetworkFidoApiListener() {
			public void success(Object data) { box[0] = data; }
			public void error(String code, String msg) { box[0] = "error " + code; }
		});
		await(() -> box[0] != null);
		return box[0];
	}

	private String issueCode() throws InterruptedException {
		return ((FidoIssueCode) call(l -> IOnePassApiAction.callIssueCode(host, server.url(), "alice", l))).getIssueCode();
	}

	/** The next activity of this class started for a result (the queue is the application's), or null. */
	private IntentForResult next(Class<?> cls) {
		IntentForResult n;
		while ((n = shadowOf(host).getNextStartedActivityForResult()) != null
				&& (n.requestCode < 0 || !n.intent.getComponent().getClassName().equals(cls.getName()))) {
		}
		return n;
	}

	/** The FIDO client the library started for a result: runs it through the ASM and the PIN screen. */
	private IntentForResult fidoClient(String pin, String confirm) throws Exception {
		IntentForResult[] started = new IntentForResult[1];
		await(() -> (started[0] != null || (started[0] = next(FidoClientActivity.class)) != null) || !results.isEmpty());
		assertNotNull(results.toString(), started[0]);
		ActivityController<FidoClientActivity> c = Robolectric.buildActivity(FidoClientActivity.class, started[0].intent);
		shadowOf(c.get()).setCallingPackage(ctx.getPackageName());
		c.setup();
		idle();
		IntentForResult asmCall;
		while ((asmCall = next(ASMProcessorActivity.class)) != null) {
			ActivityController<ASMProcessorActivity> asm = Robolectric.buildActivity(ASMProcessorActivity.class, asmCall.intent);
			shadowOf(asm.get()).setCallingPackage(ctx.getPackageName());
			asm.setup();
			idle();
			IntentForResult uv = next(UserVerificationActivity.class);
			if (uv != null) {
				asm.get().onActivityResult(uv.requestCode, Activity.RESULT_OK, verify(uv.intent, pin, confirm));
				idle();
			}
			c.pause();
			((FidoClientActivity) FidoClientActivity.procAct).onActivityResult(asmCall.requestCode,
					shadowOf(asm.get()).getResultCode(), shadowOf(asm.get()).getResultIntent());
			c.resume();
			idle();
		}
		resultCode = shadowOf(c.get()).getResultCode();
		return new IntentForResult(shadowOf(c.get()).getResultIntent(), started[0].requestCode, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
	}

	private static Intent pinKey(String pin) throws Exception {
		return new Intent().putExtra(EvroViaActivity.RESULT_CODE, EvroViaActivity.RESULT_SUCCESS)
				.putExtra(EvroViaActivity.RESULT_DATA, MessageDigest.getInstance("SHA-256").digest(pin.getBytes()));
	}

	/** The PIN screen: the PIN, and its confirmation when the screen asks for one. */
	private Intent verify(Intent intent, String pin, String confirm) throws Exception {
		UserVerificationActivity uv = Robolectric.buildActivity(UserVerificationActivity.class, intent).setup().get();
		idle();
		uv.onActivityResult(1077, Activity.RESULT_OK, pinKey(pin));
		if (!uv.isFinishing()) {
			uv.onActivityResult(1078, Activity.RESULT_OK, pinKey(confirm));
		}
		idle();
		return shadowOf(uv).getResultIntent();
	}

	private void handBack(IntentForResult r) {
		lib.sendUAFResponseData(r.requestCode, resultCode, r.intent);
	}

	private void register() throws Exception {
		lib.reqRegistration(issueCode(), PIN);
		handBack(fidoClient("123456", "123456"));
		assertEquals("ok 0", result());
		assertTrue(lib.isRegUser());
	}

	@Test
	public void registerAuthenticateDeregisterAndWipe() throws Exception {
		register();
		assertEquals("token-1", server.fcmTokens.get("alice"));

		lib.reqAuthentication();
		handBack(fidoClient("123456", null));
		assertEquals("ok 1", result());

		lib.reqDeregistration();
		handBack(fidoClient(null, null));
		assertEquals("ok 2", result());
		assertNull(server.registrations.get("alice"));
		lib.forceUserDelete();
		assertFalse(lib.isRegUser());
	}

	@Test
	public void keysRegisteredBeforeARestartStillAuthenticate() throws Exception {
		register();
		assertTrue(IOnePassLib.initAuthenticator(ctx)); // the app's next start
		lib.reqAuthentication();
		handBack(fidoClient("123456", null));
		assertEquals("ok 1", result());
	}

	@Test
	public void aWrongPinFailsAndRaisesTheFailCount() throws Exception {
		register();
		lib.reqAuthentication();
		handBack(fidoClient("654321", null));
		assertTrue(result().startsWith("error 1 "));
		assertEquals(1, lib.getFailCount());
	}

	@Test
	public void theServerRefusesAForgedAssertion() throws Exception {
		register();
		lib.reqAuthentication();
		IntentForResult r = fidoClient("123456", null);
		JSONArray uaf = new JSONArray(new JSONObject(r.intent.getStringExtra("message")).getString("uafProtocolMessage"));
		JSONObject assertion = uaf.getJSONObject(0).getJSONArray("assertions").getJSONObject(0);
		byte[] tlv = Base64URLHelper.decode(assertion.getString("assertion"));
		tlv[tlv.length - 1] ^= 1; // the last byte of the signature
		assertion.put("assertion", Base64URLHelper.encodeToString(tlv));
		r.intent.putExtra("message", new JSONObject().put("uafProtocolMessage", uaf.toString()).toString());
		handBack(r);
		assertEquals("error 1 1496", result());
	}

	@Test
	public void aRegisteredCustomerAddsAPatternMakesItTheDefaultAndDropsThePin() throws Exception {
		register();
		lib.reqRegistration("", 128);
		IntentForResult check = next(UserVerificationActivity.class);
		lib.sendUAFResponseData(check.requestCode, Activity.RESULT_OK, verify(check.intent, "123456", null));
		IntentForResult reg = next(UserVerificationActivity.class);
		UserVerificationActivity uv = Robolectric.buildActivity(UserVerificationActivity.class, reg.intent).setup().get();
		idle();
		List<PatternLockView.Dot> pattern = Arrays.asList(new PatternLockView.Dot(0, 0), new PatternLockView.Dot(1, 1),
				new PatternLockView.Dot(2, 2), new PatternLockView.Dot(2, 1));
		for (int step = 0; step < 2; step++) {
			for (PatternLockView.PatternLockViewListener l : new ArrayList<>(uv.mPatternView.patternLockView.listeners)) {
				l.onComplete(pattern);
			}
			idle();
		}
		lib.sendUAFResponseData(reg.requestCode, Activity.RESULT_OK, shadowOf(uv).getResultIntent());
		assertEquals("ok 4", result());
		assertTrue(lib.isRegUserVerify(128));

		lib.setDefVerification(128);
		assertEquals("ok 6", result());
		assertEquals(Integer.valueOf(128), lib.getDefVerification());
		lib.deleteAuthenticator(4);
		assertEquals("ok 5", result());
		assertEquals(Arrays.asList(128), lib.getRegVerification());
	}

	@Test
	public void aUserTheServerNoLongerKnowsIsWipedOnDeregistration() throws Exception {
		register();
		assertEquals("0000", ((FidoForceDereg) call(l -> IOnePassApiAction.callForceDereg(host, server.url(), "alice", l))).getReturnCode());
		lib.reqDeregistration();
		assertEquals("ok 2", result());
		idle();
		assertTrue(results.isEmpty());
		assertFalse(lib.isRegUser());
	}

	@Test
	public void statusPushAuthWithAChosenTypeAndTokenResend() throws Exception {
		register();
		assertEquals("1", ((FidoStatus) call(l -> IOnePassApiAction.callFindStatus(host, server.url(), "alice", l))).getData().getStatus());
		assertEquals("0000", ((FidoAuth) call(l -> IOnePassApiAction.callPushAuth(host, server.url(), "alice", "00000", "shop",
				"title", "msg", "service", l))).getReturnCode());
		String pushTid = server.tids.get("alice");
		lib.reqAuthentication(PIN);
		handBack(fidoClient("123456", null));
		assertEquals("ok 1", result());
		assertFalse(server.tids.containsKey("alice"));
		assertNotNull(pushTid);
		assertEquals(true, call(l -> lib.resendFcmToken("token-2", l)));
		assertEquals("token-2", server.fcmTokens.get("alice"));
	}
}
