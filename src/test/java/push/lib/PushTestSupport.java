package push.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import pushserver.PushServerStandIn;
import util.PushUtils;

/** Loads the push config against the stand-in server and waits for broadcasts / server state. */
final class PushTestSupport {
	private PushTestSupport() {}

	static Context init(PushServerStandIn server, String manifestFile) {
		Context context = RuntimeEnvironment.getApplication();
		PushManager.isPushInit = false;
		PushManager.getInstance().removePushConfigInfo();
		PushUtils.setUserStringToStorage("KEY_MANIFEST_FILE", manifestFile, context);
		PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL", server.url(), context);
		PushUtils.setStringToStorage("CUSTOM_LOG_SERVER_URL", server.url(), context);
		PushUtils.setStringToStorage("CUSTOM_UMPC_SERVER_URL", server.url() + "umpc/", context);
		PushManager.getInstance().initPushConfigInfo(context);
		return context;
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The broadcast pkg+suffix (with BUNDLE bundle, if given) sent by the library. */
	static Intent broadcast(String suffix, String bundle) {
		Context context = RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((context.getPackageName() + suffix).equals(intent.getAction())
					&& (bundle == null || bundle.equals(intent.getStringExtra("BUNDLE")))) {
				return intent;
			}
		}
		return null;
	}

	static Intent awaitBroadcast(String suffix, String bundle) throws InterruptedException {
		await(() -> broadcast(suffix, bundle) != null);
		return broadcast(suffix, bundle);
	}
}
