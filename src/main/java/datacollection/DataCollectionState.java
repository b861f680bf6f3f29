/*
 * Holds a data-collection flag whose value comes, in priority order, from a per-name
 * SharedPreferences entry, then the app manifest meta-data, then true. On API 24 and above the
 * preferences live in device-protected storage. setEnabled persists or clears the override, and a
 * DataCollectionToggle event is published only when the effective value changes. The value read at
 * construction publishes nothing.
 */
package datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import collectionevents.DataCollectionToggle;
import app.event.Event2;
import app.event.EventPublisher;

public class DataCollectionState {
    public static final String DATA_COLLECTION_DEFAULT_ENABLED = "firebase_data_collection_default_enabled";
    private final Context appContext;
    private boolean enabled;
    private final EventPublisher publisher;
    private final SharedPreferences prefs;

    public DataCollectionState(Context context, String str, EventPublisher eventPublisher) {
        this.appContext = getStorageContext(context);
        // The suffix str gives each name its own preferences file.
        this.prefs = this.appContext.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        this.publisher = eventPublisher;
        this.enabled = readEnabledState();
    }

    private static Context getStorageContext(Context context) {
        if (Build.VERSION.SDK_INT < 24) {
            return context;
        }
        return ContextCompat.createDeviceProtectedStorageContext(context);
    }

    private boolean readEnabledState() {
        // The true default passed to getBoolean is never used, since contains is checked first.
        if (this.prefs.contains(DATA_COLLECTION_DEFAULT_ENABLED)) {
            return this.prefs.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED, true);
        }
        return readManifestDefault();
    }

    private boolean readManifestDefault() {
        try {
            PackageManager packageManager = this.appContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.appContext.getPackageName(), 128);
                // A missing ApplicationInfo, meta-data bundle or key falls through to true, and so
                // does a NameNotFoundException.
                if (!(applicationInfo == null || applicationInfo.metaData == null || !applicationInfo.metaData.containsKey(DATA_COLLECTION_DEFAULT_ENABLED))) {
                    return applicationInfo.metaData.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED);
                }
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return true;
    }

    private synchronized void applyEnabled(boolean z) {
        // Setting the same value again emits no event. The publish call runs while this object's
        // lock is held.
        if (this.enabled != z) {
            this.enabled = z;
            this.publisher.publish(new Event2<>(DataCollectionToggle.class, new DataCollectionToggle(z)));
        }
    }

    public synchronized boolean isEnabled() {
        return this.enabled;
    }

    public synchronized void setEnabled(Boolean bool) {
        if (bool == null) {
            // Passing null reverts to the manifest value, or true, rather than to the previous
            // setting.
            this.prefs.edit().remove(DATA_COLLECTION_DEFAULT_ENABLED).apply();
            applyEnabled(readManifestDefault());
        } else {
            boolean equals = Boolean.TRUE.equals(bool);
            // apply writes asynchronously, but the in-memory flag changes immediately through
            // applyEnabled.
            this.prefs.edit().putBoolean(DATA_COLLECTION_DEFAULT_ENABLED, equals).apply();
            applyEnabled(equals);
        }
    }
}
