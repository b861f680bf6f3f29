package kr.co.solveza.ionepass.lib.fido.fidoclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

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
import fidofacets.TrustedFacetsServer;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.fido.message.SendFidoClient;
import kr.co.solveza.ionepass.lib.core.fido.uaf.application.UAFMessage;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.fido.authenticator.asm.ASMProcessorActivity;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo.ASMInstallAuth;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader;
import kr.co.solveza.ionepass.verification.UserVerificationActivity;

/** The FIDO client from the RP's intent through the real ASM and the PIN verification screen. */
@RunWith(RobolectricTestRunner.class)
public class FidoClientTest {
	static final String AAID = "0071#0001";
	private Context ctx;
	/** When set, the ASM's reply to each operation request (not GetInfo). */
	private String asmReply;

	@Before
	public void device() throws Exception {
		SoftAndroidKeyStore.install();
		ctx = RuntimeEnvironment.getApplication();
		assertTrue(ASMInstallAuth.installAuthenticatorInfo(ctx, AAID));
		// the caller (this app) as the device knows it: package, uid and signing certificate
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
		pi.signatures = new Signature[] {new Signature(AssetReader.inputAsset(ctx, "attest.cer"))};
		shadowOf(pm).installPackage(pi);
		shadowOf(pm).setPackagesForUid(pi.applicationInfo.uid, ctx.getPackageName());
	}

	static String request(String op, String appId, String body) {
		UAFMessage m = new UAFMessage();
		m.setUafProtocolMessage("[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op + "\",\"appID\":\""
				+ appId + "\",\"serverData\":\"c2Q\"},\"challenge\":\"Y2hhbGxlbmdlLTEyMzQ1Njc4\"," + body + "}]");
		return m.toJSON();
	}

	static String policy(String... groups) {
		StringBuilder s = new StringBuilder("\"policy\":{\"accepted\":[");
		for (int i = 0; i < groups.length; i++) {
			s.append(i == 0 ? "" : ",").append("[{\"aaid\":[\"").append(groups[i]).append("\"]}]");
		}
		return s.append("]}").toString();
	}

	private ActivityController<FidoClientActivity> start(String message) {
		return start("UAF_OPERATION", message);
	}

	private ActivityController<FidoClientActivity> start(String type, String message) {
		Intent i = new Intent(ctx, FidoClientActivity.class).putExtra("UAFIntentType", type)
				.putExtra("message", message).putExtra("customerCd", "00000")
				.putExtra("userSelectVerification", 4).putExtra("userId", "alice");
		ActivityController<FidoClientActivity> c = Robolectric.buildActivity(FidoClientActivity.class, i);
		shadowOf(c.get()).setCallingPackage(ctx.getPackageName());
		return c.setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
	}

	/** Runs each ASM request `from` started and hands the ASM's reply back to it. */
	private void drive(ActivityController<FidoClientActivity> client, Activity from) throws Exception {
		for (int wait = 0; ; ) {
			IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			if (next == null) { // a trusted facets download runs in the background
				if (client.get().isFinishing() || ++wait > 60) {
					return;
				}
				Thread.sleep(50);
				idle();
				continue;
			}
			if (!ASMProcessorActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
				continue; // the PIN keypad the verification screen opened (started activities are logged app-wide)
			}
			if (asmReply != null && next.requestCode < 134217728) {
				((FidoClientActivity) FidoClientActivity.procAct).onActivityResult(next.requestCode, Activity.RESULT_OK,
						asmReply.isEmpty() ? null : new Intent().putExtra("message", asmReply));
				continue;
			}
			ActivityController<ASMProcessorActivity> asm = Robolectric.buildActivity(ASMProcessorActivity.class, next.intent);
			shadowOf(asm.get()).setCallingPackage(ctx.getPackageName());
			asm.setup();
			idle();
			IntentForResult uv = shadowOf(asm.get()).getNextStartedActivityForResult();
			if (uv != null) {
				asm.get().onActivityResult(uv.requestCode, Activity.RESULT_OK, verifyPin(uv.intent));
				idle();
			}
			client.pause();
			((FidoClientActivity) FidoClientActivity.procAct).onActivityResult(next.requestCode,
					shadowOf(asm.get()).getResultCode(), shadowOf(asm.get()).getResultIntent());
			client.resume();
			idle();
		}
	}

	private Intent verifyPin(Intent intent) throws Exception {
		assertEquals(UserVerificationActivity.class.getName(), intent.getComponent().getClassName());
		UserVerificationActivity uv = Robolectric.buildActivity(UserVerificationActivity.class, intent).setup().get();
		idle();
		Intent key = new Intent().putExtra(EvroViaActivity.RESULT_CODE, EvroViaActivity.RESULT_SUCCESS).putExtra(
				EvroViaActivity.RESULT_DATA, MessageDigest.getInstance("SHA-256").digest("123456".getBytes()));
		uv.onActivityResult(1077, Activity.RESULT_OK, key);
		if (!uv.isFinishing()) {
			uv.onActivityResult(1078, Activity.RESULT_OK, key);
		}
		idle();
		return shadowOf(uv).getResultIntent();
	}

	private Intent result(ActivityController<FidoClientActivity> c) {
		assertTrue(c.get().isFinishing());
		Intent r = shadowOf(c.get()).getResultIntent();
		assertEquals("UAF_OPERATION_RESULT", r.getStringExtra("UAFIntentType"));
		return r;
	}

	private String register(ActivityController<FidoClientActivity> c) throws Exception {
		drive(c, c.get());
		Intent r = result(c);
		assertEquals(0, r.getShortExtra("errorCode", (short) -1));
		RegistrationResponse res = new RegistrationResponse();
		res.fromJSON(UAFMessage.fromJSON(r.getStringExtra("message")).getUafProtocolMessage());
		return res.getAssertions()[0].getAssertion();
	}

	@Test
	public void discoverAndCheckPolicyAnswerFromTheAsmsAuthenticators() throws Exception {
		ActivityController<FidoClientActivity> discover = start("DISCOVER", null);
		drive(discover, discover.get());
		Intent r = shadowOf(discover.get()).getResultIntent();
		assertEquals("DISCOVER_RESULT", r.getStringExtra("UAFIntentType"));
		assertTrue(r.getStringExtra("discoveryData").contains("\"aaid\":\"" + AAID + "\""));

		ActivityController<FidoClientActivity> check = start("CHECK_POLICY", request("Reg", "", "\"username\":\"alice\"," + policy(AAID)));
		drive(check, check.get());
		r = shadowOf(check.get()).getResultIntent();
		assertEquals("CHECK_POLICY_RESULT", r.getStringExtra("UAFIntentType"));
		assertEquals(0, r.getShortExtra("errorCode", (short) -1));
	}

	@Test
	public void registerAuthenticateDeregisterThroughTheAsm() throws Exception {
		assertTrue(new SendFidoClient().searchFIDOClient(ctx, "00000", 4, "alice"));
		assertFalse(register(start(request("Reg", "", "\"username\":\"alice\"," + policy(AAID)))).isEmpty());
		String keyId = ASMDBHelper.getInstance(ctx).getASMRegisterInfo("00000", "alice").getKeyId();

		ActivityController<FidoClientActivity> auth = start(request("Auth", "", policy(AAID)));
		drive(auth, auth.get());
		Intent r = result(auth);
		assertEquals(0, r.getShortExtra("errorCode", (short) -1));
		AuthenticationResponse res = new AuthenticationResponse();
		res.fromJSON(UAFMessage.fromJSON(r.getStringExtra("message")).getUafProtocolMessage());
		assertEquals("UAFV1TLV", res.getAssertions()[0].getAssertionScheme());

		ActivityController<FidoClientActivity> dereg = start(request("Dereg", "",
				"\"authenticators\":[{\"aaid\":\"" + AAID + "\",\"keyID\":\"" + keyId + "\"}]"));
		drive(dereg, dereg.get());
		assertEquals(0, result(dereg).getShortExtra("errorCode", (short) -1));
		assertNull(ASMDBHelper.getInstance(ctx).getASMRegisterInfo("00000", "alice"));
	}

	@Test
	public void twoMatchingGroupsAreChosenOnTheSelector() throws Exception {
		ActivityController<FidoClientActivity> c = start(request("Reg", "", "\"username\":\"alice\"," + policy(AAID, AAID)));
		drive(c, c.get());
		Intent shown;
		do {
			shown = shadowOf(c.get()).getNextStartedActivity();
		} while (!ASMSelectorActivity.class.getName().equals(shown.getComponent().getClassName()));
		ASMSelectorActivity selector = Robolectric.buildActivity(ASMSelectorActivity.class, shown).setup().get();
		ListView list = selector.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		list.setItemChecked(1, true);
		selector.findViewById(R.id.btn_ok).performClick();
		drive(c, selector);
		assertTrue(selector.isFinishing());
		assertEquals(0, result(c).getShortExtra("errorCode", (short) -1));
	}

	@Test
	public void cancelOnTheSelectorEndsTheOperation() throws Exception {
		ActivityController<FidoClientActivity> c = start(request("Reg", "", "\"username\":\"alice\"," + policy(AAID, AAID)));
		drive(c, c.get());
		Intent shown;
		do {
			shown = shadowOf(c.get()).getNextStartedActivity();
		} while (!ASMSelectorActivity.class.getName().equals(shown.getComponent().getClassName()));
		ASMSelectorActivity selector = Robolectric.buildActivity(ASMSelectorActivity.class, shown).setup().get();
		selector.findViewById(R.id.btn_cancel).performClick();
		assertTrue(selector.isFinishing());
		assertEquals(3, result(c).getShortExtra("errorCode", (short) -1));
	}

	@Test
	public void asmTimeManipulationStatusEndsDeregWithAnError() throws Exception {
		asmReply = "{\"statusCode\":5}";
		ActivityController<FidoClientActivity> c = start(request("Dereg", "",
				"\"authenticators\":[{\"aaid\":\"" + AAID + "\",\"keyID\":\"a2V5LWlkLWEyVjVMV2xrLWEyVjVMV2xrLWEyVjVMV2xr\"}]"));
		drive(c, c.get());
		assertEquals(16, result(c).getShortExtra("errorCode", (short) -1));

		asmReply = ""; // an ASM screen closed without a result
		c = start(request("Dereg", "", "\"authenticators\":[{\"aaid\":\"" + AAID + "\",\"keyID\":\"a2V5LWlkLWEyVjVMV2xrLWEyVjVMV2xrLWEyVjVMV2xr\"}]"));
		drive(c, c.get());
		assertEquals(255, result(c).getShortExtra("errorCode", (short) -1));
	}

	@Test
	public void httpsAppIdIsCheckedAgainstItsTrustedFacetsList() throws Exception {
		TrustedFacetsServer server = new TrustedFacetsServer();
		// the device trusts the server's certificate
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("rp", server.certificate);
		File store = File.createTempFile("trusted", ".p12");
		try (FileOutputStream out = new FileOutputStream(store)) {
			trusted.store(out, "pw".toCharArray());
		}
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "pw");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		try {
			String reg = request("Reg", server.url(), "\"username\":\"alice\"," + policy(AAID));
			server.facetIds = new String[] {"android:apk-key-hash:" + Base64.encodeToString(MessageDigest.getInstance("SHA1")
					.digest(AssetReader.inputAsset(ctx, "attest.cer")), Base64.NO_PADDING | Base64.NO_WRAP)};
			assertFalse(register(start(reg)).isEmpty());
			assertEquals(server.url(), ASMDBHelper.getInstance(ctx).getASMRegisterInfo("00000", "alice").getAppId());

			server.facetIds = new String[] {"android:apk-key-hash:b3RoZXI"};
			ActivityController<FidoClientActivity> untrusted = start(reg);
			drive(untrusted, untrusted.get());
			assertEquals(7, result(untrusted).getShortExtra("errorCode", (short) -1));
		} finally {
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
			System.clearProperty("javax.net.ssl.trustStoreType");
			server.stop();
		}
	}

	@Test
	public void refusedForAnUntrustedFacetOrNoMatchingAuthenticator() throws Exception {
		ActivityController<FidoClientActivity> other = start(request("Reg", "android:apk-key-hash:b3RoZXI", "\"username\":\"alice\"," + policy(AAID)));
		drive(other, other.get());
		assertEquals(7, result(other).getShortExtra("errorCode", (short) -1));

		ActivityController<FidoClientActivity> none = start(request("Reg", "", "\"username\":\"alice\"," + policy("FFFF#FFFF")));
		drive(none, none.get());
		assertEquals(5, result(none).getShortExtra("errorCode", (short) -1));
	}
}
