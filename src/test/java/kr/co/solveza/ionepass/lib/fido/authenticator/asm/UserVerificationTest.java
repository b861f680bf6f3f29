package kr.co.solveza.ionepass.lib.fido.authenticator.asm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import evrovia.EvroViaActivity;
import kr.co.solveza.ionepass.lib.R;
import kr.co.solveza.ionepass.lib.core.IOnePassConfig;
import kr.co.solveza.ionepass.lib.core.ikey.IOneKey;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDB;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.customer.db.CustomerDBHelper;
import kr.co.solveza.ionepass.verification.UserVerificationActivity;
import kr.co.solveza.ionepass.verification.dialog.DDialog;

/** PIN, fingerprint and pattern on the verification screen; fail count, lock, method change. */
@RunWith(RobolectricTestRunner.class)
public class UserVerificationTest extends AsmTestBase {
	private static final String REG = "{\"appID\":\"https://rp.example\",\"username\":\"alice\",\"finalChallenge\":\"Y2g\",\"attestationType\":15879}";
	private static final String AUTH = "{\"appID\":\"https://rp.example\",\"finalChallenge\":\"Y2gy\"}";

	private static int status(Activity asm) {
		return reply(asm).get("statusCode").getAsInt();
	}

	/** The verification screen on its own, as IOnePassLib starts it to add or check a method (opType 2/3). */
	private UserVerificationActivity screen(int opType, int usv) {
		Bundle req = new Bundle();
		req.putByteArray("cmdTLV", new byte[0]);
		Intent i = new Intent(ctx, UserVerificationActivity.class).putExtra("opType", opType).putExtra("customerCd", "shop")
				.putExtra("userId", "user").putExtra("userSelectVerification", usv).putExtra("reqBundle", req);
		UserVerificationActivity uv = Robolectric.buildActivity(UserVerificationActivity.class, i).setup().get();
		idle(600);
		return uv;
	}

	private static void ok(Dialog d) {
		d.findViewById(R.id.btn_ok).performClick();
		idle(600);
	}

	@Test
	public void patternIsDrawnTwiceToRegisterAndOpensOnlyItsOwnKey() {
		ASMProcessorActivity a = asm("Register", REG, 128);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		draw(uv, 0, 1, 2, 4);
		draw(uv, 0, 1, 2, 5);
		assertEquals("패턴이 일치하지 않습니다. 다시 입력해주세요", uv.dialog.messageView.getText().toString());
		draw(uv, 0, 1, 2, 4);
		draw(uv, 0, 1, 2, 4);
		back(a, uv);
		assertEquals(0, status(a));

		a = asm("Authenticate", AUTH, 128);
		uv = open(a, UserVerificationActivity.class);
		draw(uv, 0, 1, 2, 5);
		back(a, uv);
		assertEquals(2, status(a));

		a = asm("Authenticate", AUTH, 128);
		uv = open(a, UserVerificationActivity.class);
		draw(uv, 0, 1, 2, 4);
		back(a, uv);
		assertEquals(0, status(a));
	}

	@Test
	public void theFingerprintCountsEachFailureLocksAtTheLimitAndOpensAgainAfterTheLockTime() {
		IOnePassConfig.setMaxFailCount(ctx, 2);
		IOnePassConfig.setLockTimeToMin(ctx, 1);
		ASMProcessorActivity a = asm("Register", REG, 2);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		finger(true);
		back(a, uv);
		assertEquals(0, status(a));

		a = asm("Authenticate", AUTH, 2);
		uv = open(a, UserVerificationActivity.class);
		finger(false);
		assertEquals(1, CustomerDBHelper.getInstance(ctx).getCustomer("shop", "user").getFailCountInt());
		assertEquals(View.GONE, uv.findViewById(R.id.lock_layout).getVisibility());
		finger(false);
		View lock = uv.findViewById(R.id.lock_layout);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals("01:00", ((TextView) lock.findViewById(R.id.timer)).getText().toString());

		// the lock time passes (the fail date moves a minute back); the next tick opens the screen
		CustomerDB c = CustomerDBHelper.getInstance(ctx).getCustomer("shop", "user");
		c.failDate -= 60_000;
		assertTrue(CustomerDBHelper.getInstance(ctx).updateCustomer(c));
		idle(1000);
		assertEquals(View.GONE, lock.getVisibility());
		finger(true);
		back(a, uv);
		assertEquals(0, status(a));
	}

	@Test
	public void aMethodIsAddedAfterTheRegisteredOneIsChecked() {
		registerPin("alice", PIN);
		UserVerificationActivity uv = screen(3, 4);
		keypad(uv, PIN);
		assertFalse(shadowOf(uv).getResultIntent().getBundleExtra("bundle_uvresult").getBoolean("internalerror"));

		uv = screen(2, 128);
		draw(uv, 2, 4, 6);
		draw(uv, 2, 4, 6);
		assertFalse(shadowOf(uv).getResultIntent().getBundleExtra("bundle_uvresult").getBoolean("internalerror"));
		assertTrue(CustomerDBHelper.getInstance(ctx).getAuthTypeList("shop", "user").contains(128));

		ASMProcessorActivity a = asm("Authenticate", AUTH, 128);
		uv = open(a, UserVerificationActivity.class);
		draw(uv, 2, 4, 6);
		back(a, uv);
		assertEquals(0, status(a));
	}

	@Test
	public void aWrongPinCountsAndTheNextScreenShowsTheLock() {
		IOnePassConfig.setMaxFailCount(ctx, 1);
		registerPin("alice", PIN);
		UserVerificationActivity uv = screen(3, 4);
		keypad(uv, "other".getBytes());
		assertTrue(shadowOf(uv).getResultIntent().getBundleExtra("bundle_uvresult").getBoolean("internalerror"));

		uv = screen(3, 4);
		assertEquals(View.VISIBLE, uv.findViewById(R.id.lock_layout).getVisibility());
		assertNull(shadowOf(uv).getNextStartedActivityForResult());
	}

	@Test
	public void aManualTimeSettingIsRefused() {
		IOnePassConfig.initTimeManipulation(ctx, true);
		Settings.System.putInt(ctx.getContentResolver(), Settings.System.AUTO_TIME, 0);
		UserVerificationActivity uv = screen(3, 4);
		ok(uv.dialog);
		assertTrue(uv.isFinishing());
		assertTrue(shadowOf(uv).getResultIntent().getBundleExtra("bundle_uvresult").getBoolean("internalerror"));
	}

	@Test
	public void theChangeDialogOffersOnlyRegisteredMethods() {
		CustomerDBHelper db = CustomerDBHelper.getInstance(ctx);
		db.insertCustomer("shop", "user", 4);
		db.insertAuthType("shop", "user", 4);
		db.insertAuthType("shop", "user", 128);
		UserVerificationActivity uv = screen(1, 4);
		uv.findViewById(R.id.auth_change).performClick();
		DDialog d = (DDialog) ShadowDialog.getLatestDialog();
		assertFalse(d.fingerPrintItem.available);
		d.fingerPrintItem.row.performClick();
		assertFalse(uv.isFinishing());
		d.patternItem.row.performClick();
		Bundle result = shadowOf(uv).getResultIntent().getBundleExtra("bundle_uvresult");
		assertTrue(result.getBoolean("changeAuthYn"));
		assertEquals(128, result.getInt("changeAuth"));
		assertTrue(uv.isFinishing());
	}

	@Test
	public void theKeypadReturnsTheSha256OfSixDigits() throws Exception {
		Intent i = new Intent(ctx, IOneKey.class).putExtra(EvroViaActivity.SETTING_ENCTYPE, EvroViaActivity.ENTYPE_SHA256)
				.putExtra(EvroViaActivity.SETTING_AUTO_RESULT, true);
		IOneKey k = Robolectric.buildActivity(IOneKey.class, i).setup().get();
		StringBuilder digits = new StringBuilder();
		for (int n = 0; digits.length() < 6; n++) {
			View key = k.keyList.get(n % 12);
			if (key.getTag() == null) continue;
			digits.append(new String((byte[]) key.getTag()));
			key.performClick();
		}
		Intent r = shadowOf(k).getResultIntent();
		assertEquals(EvroViaActivity.RESULT_SUCCESS, r.getStringExtra(EvroViaActivity.RESULT_CODE));
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(digits.toString().getBytes()), r.getByteArrayExtra(EvroViaActivity.RESULT_DATA));
	}
}
