package kr.co.solveza.ionepass.lib.fido.authenticator.asm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.verification.UserVerificationActivity;

/** Each ASM request from its intent to its RESULT_OK reply. */
@RunWith(RobolectricTestRunner.class)
public class AsmRequestsTest extends AsmTestBase {
	private static final String AUTH = "{\"appID\":\"https://rp.example\",\"finalChallenge\":\"Y2gy\"";

	private static int status(JsonObject reply) {
		return reply.get("statusCode").getAsInt();
	}

	@Test
	public void getInfoListsTheBuiltInAuthenticator() {
		JsonObject r = reply(asm("GetInfo", null, 4));
		assertEquals(0, status(r));
		assertEquals("0071#0001", r.getAsJsonObject("responseData").getAsJsonArray("Authenticators").get(0).getAsJsonObject().get("aaid").getAsString());
	}

	private ASMProcessorActivity authenticate(String args) {
		ASMProcessorActivity a = asm("Authenticate", args, 4);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		keypad(uv, PIN);
		back(a, uv);
		return a;
	}

	@Test
	public void registerThenAuthenticateWithThePin() {
		JsonObject reg = registerPin("alice", PIN);
		assertEquals(0, status(reg));
		assertFalse(reg.getAsJsonObject("responseData").get("assertion").getAsString().isEmpty());
		assertEquals(4, (int) CustomerDBHelper.getInstance(ctx).getAuthTypeList("shop", "user").get(0));

		JsonObject auth = reply(authenticate(AUTH + "}"));
		assertEquals(0, status(auth));
		assertEquals("UAFV1TLV", auth.getAsJsonObject("responseData").get("assertionScheme").getAsString());

		JsonObject regs = reply(asm("GetRegistrations", null, 4));
		assertEquals("https://rp.example", regs.getAsJsonObject("responseData").getAsJsonArray("appRegs").get(0).getAsJsonObject().get("appID").getAsString());

		String keyId = regs.getAsJsonObject("responseData").getAsJsonArray("appRegs").get(0).getAsJsonObject().getAsJsonArray("keyIDs").get(0).getAsString();
		assertEquals(0, status(reply(asm("Deregister", "{\"appID\":\"https://rp.example\",\"keyID\":\"" + keyId + "\"}", 4))));
		assertTrue(CustomerDBHelper.getInstance(ctx).getAuthTypeList("shop", "user").isEmpty());
		assertEquals(2, status(reply(asm("Authenticate", AUTH + "}", 4))));
	}

	@Test
	public void authenticateShowsTheTransactionAndGoesOnOnlyWhenConfirmed() {
		registerPin("alice", PIN);
		String tx = AUTH + ",\"transaction\":[{\"contentType\":\"text/plain\",\"content\":\"UGF5IDEwIEVVUg\"}]}";
		ASMProcessorActivity a = asm("Authenticate", tx, 4);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertEquals(3, status(reply(a)));

		a = asm("Authenticate", tx, 4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		keypad(uv, PIN);
		back(a, uv);
		assertEquals(0, status(reply(a)));

		assertEquals(0, status(reply(authenticate(AUTH + ",\"transaction\":[]}"))));
	}

	private JsonObject register(String userName, int usv, Runnable answer) {
		ASMProcessorActivity a = asm("Register", "{\"appID\":\"https://rp.example\",\"username\":\"" + userName
				+ "\",\"finalChallenge\":\"Y2g\",\"attestationType\":15879}", usv);
		current = open(a, UserVerificationActivity.class);
		answer.run();
		back(a, current);
		return reply(a);
	}

	private UserVerificationActivity current;

	@Test
	public void severalUserNamesAreOfferedAndTheChosenOneOfThoseThatOpenedSigns() {
		// carol (fingerprint: no bio key) is sent first but does not open with the secret "0124";
		// alice (PIN) and bob (pattern 0-1-2-4) hold the same secret
		assertEquals(0, status(register("carol", 2, () -> finger(true))));
		assertEquals(0, status(registerPin("alice", "0124".getBytes())));
		assertEquals(0, status(register("bob", 128, () -> { draw(current, 0, 1, 2, 4); draw(current, 0, 1, 2, 4); })));

		ASMProcessorActivity a = asm("Authenticate", AUTH + "}", 4);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		keypad(uv, "0124".getBytes());
		back(a, uv);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, d.getListView().getCount());
		assertEquals("alice", d.getListView().getItemAtPosition(0));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(0, status(reply(a)));
	}

	@Test
	public void openSettingsIsConfirmedAsUnsupported() {
		ASMProcessorActivity a = asm("OpenSettings", null, 4);
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(0, status(reply(a)));
	}

	@Test
	public void aScreenWithoutResultDataCountsAsCancelAndTheDatabaseIsFreeAgain() {
		ASMProcessorActivity a = asm("Register", "{\"appID\":\"https://rp.example\",\"username\":\"alice\",\"finalChallenge\":\"Y2g\",\"attestationType\":15879}", 4);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
		idle(10);
		assertEquals(3, status(reply(a)));
		assertEquals(0, status(registerPin("alice", PIN)));
	}

	@Test
	public void aChangeOfMethodEndsTheRequestWithTheNewType() {
		ASMProcessorActivity a = asm("Register", "{\"appID\":\"https://rp.example\",\"username\":\"alice\",\"finalChallenge\":\"Y2g\",\"attestationType\":15879}", 4);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		Bundle b = new Bundle();
		b.putBoolean("changeAuthYn", true);
		b.putInt("changeAuth", 128);
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("bundle_uvresult", b));
		idle(10);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(128, result.getIntExtra("changeAuth", 0));
		assertNull(result.getStringExtra("message"));
		assertEquals(0, status(registerPin("alice", PIN)));
	}
}
