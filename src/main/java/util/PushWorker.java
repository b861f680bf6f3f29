package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.LogHelper;
import m.client.push.library.service.UPNSJobService;

/**
 * Keep-alive of the UPNS connection: every keep-alive interval, unless UPNS_STOP is set, asks
 * UPNSJobService to reconnect (which pings a live connection and reconnects a lost one).
 */
public class PushWorker {
	private static Handler handler;
	private static Runnable tick;

	public static synchronized void startWorker(Context context) {
		if (tick != null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
		tick = new Runnable() {
			@Override
			public void run() {
				if (!PushUtils.getBoolFromStorage("UPNS_STOP", appContext, false)) {
					UPNSJobService.getInstance().actionReconnect(appContext);
				}
				handler.postDelayed(this, PushUtils.getMqttKeepAliveTime(appContext) * 1000L);
			}
		};
		handler.postDelayed(tick, PushUtils.getMqttKeepAliveTime(appContext) * 1000L);
		LogHelper.i("push worker started");
	}

	public static synchronized void stopWorker(Context context) {
		if (tick != null) {
			handler.removeCallbacks(tick);
			tick = null;
			LogHelper.i("push worker stopped");
		}
	}
}
