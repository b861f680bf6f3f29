package kr.co.solveza.ionepass.lib.fido.authenticator.asm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import device.keystore.SoftAndroidKeyStore;
import evrovia.EvroViaActivity;
import kr.co.solveza.ionepass.lib.core.ikey.IOneKey;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.authinfo.ASMInstallAuth;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db.ASMDBHelper;
import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.AssetReader;
import kr.co.solveza.ionepass.verification.UserVerificationActivity;
import kr.co.solveza.ionepass.verification.lib_patten.PatternLockView;

/** Installs the built-in authenticator and drives ASM requests and verification screens. */
public abstract class AsmTestBase {
	protected Context ctx;
	protected short idx;

	@Before
	public void install() {
		SoftAndroidKeyStore.install();
		ctx = RuntimeEnvironment.getApplication();
		assertTrue(ASMInstallAuth.installAuthenticatorInfo(ctx, "0071#0001"));
		idx = ASMDBHelper.getInstance(ctx).getAllAuthenticators()[0].getAuthenticatorIndex();
		// the caller (this app) is signed, so the ASM can derive its caller id
		PackageInfo pi = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
		pi.signatures = new Signature[] { new Signature(AssetReader.inputAsset(ctx, "attest.cer")) };
		shadowOf(ctx.getPackageManager()).setPackagesForUid(pi.applicationInfo.uid, ctx.getPackageName());
		ShadowFingerprintManager fp = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
		fp.setIsHardwareDetected(true);
		fp.setDefaultFingerprints(1);
	}

	/** The sensor reads a finger: the enrolled one or another. */
	protected void finger(boolean match) {
		ShadowFingerprintManager fp = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
		if (match) fp.authenticationSucceeds();
		else fp.authenticationFails();
		idle(1400);
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected ASMProcessorActivity asm(String type, String args, int usv) {
		String json = "{\"requestType\":\"" + type + "\",\"authenticatorIndex\":" + idx + ",\"asmVersion\":{\"major\":1,\"minor\":0}"
				+ (args == null ? "" : ",\"args\":" + args) + "}";
		Intent i = new Intent(ctx, ASMProcessorActivity.class).putExtra("message", json).putExtra("customerCd", "shop")
				.putExtra("userId", "user").putExtra("userSelectVerification", usv);
		ActivityController<ASMProcessorActivity> c = Robolectric.buildActivity(ASMProcessorActivity.class, i);
		shadowOf(c.get()).setCallingPackage(ctx.getPackageName());
		ASMProcessorActivity a = c.setup().get();
		idle(10);
		return a;
	}

	protected static JsonObject reply(Activity a) {
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return JsonParser.parseString(s.getResultIntent().getStringExtra("message")).getAsJsonObject();
	}

	/** Opens the screen the activity asked for (with its extras) and runs its start delays. */
	protected static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, next).setup().get();
		idle(600);
		return a;
	}

	/** Answers the keypad the PIN view opened, as IOneKey does: RESULT_CODE 0000 and the hash. */
	protected static void keypad(UserVerificationActivity uv, byte[] hash) {
		Intent k = shadowOf(uv).getNextStartedActivityForResult().intent;
		assertEquals(IOneKey.class.getName(), k.getComponent().getClassName());
		shadowOf(uv).receiveResult(k, Activity.RESULT_OK,
				new Intent().putExtra(EvroViaActivity.RESULT_CODE, EvroViaActivity.RESULT_SUCCESS).putExtra(EvroViaActivity.RESULT_DATA, hash));
		idle(600);
	}

	/** Draws the dots (row * 3 + column) in one stroke. */
	protected static void draw(UserVerificationActivity uv, int... dots) {
		PatternLockView v = uv.mPatternView.patternLockView;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					v.centerX(dots[i] % 3), v.centerY(dots[i] / 3), 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		idle(600);
	}

	/** Hands the verification screen's result back to the screen that started it. */
	protected static void back(Activity from, Activity screen) {
		assertTrue(screen.isFinishing());
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle(10);
	}

	protected static final byte[] PIN = "pin-hash-1".getBytes();

	/** Register request answered by the PIN screen (entered twice). */
	protected JsonObject registerPin(String userName, byte[] pin) {
		ASMProcessorActivity a = asm("Register", "{\"appID\":\"https://rp.example\",\"username\":\"" + userName
				+ "\",\"finalChallenge\":\"Y2g\",\"attestationType\":15879}", 4);
		UserVerificationActivity uv = open(a, UserVerificationActivity.class);
		keypad(uv, pin);
		keypad(uv, pin);
		back(a, uv);
		return reply(a);
	}
}
