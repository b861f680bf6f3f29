package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the tracker SDK's advertising-id helper (app.ads.AdvertisingIdHelper, not in the tree;
 * the real one asks Google Play services). Here the id is a random UUID made once per install and kept
 * in the app's own preferences, so it stays the same until the app data is cleared.
 */
public class AdvertisingIdHelper {

    public static AdvertisingIdInfo getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mtracker_ad_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new AdvertisingIdInfo(id);
    }

    public static class AdvertisingIdInfo {
        private final String id;

        AdvertisingIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
