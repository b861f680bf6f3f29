package push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Stand-in for the tracker SDK's push service (push.PushService, not in the tree), which
 * com.galbetro.mea.gcm.GcmBroadcastReceiver starts with a wake lock for every push. The SDK's
 * campaign display is not available; this service takes the push, keeps its tracker code
 * (extra "mTrackerCd") as the last one seen, releases the receiver's wake lock and stops.
 */
public class PushService extends Service {

    public static final String PREFS = "mtracker_push";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String code = intent.getStringExtra("mTrackerCd");
            if (code != null) {
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("lastTrackerCd", code).apply();
            }
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
