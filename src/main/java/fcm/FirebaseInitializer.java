package fcm;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Initialises the default FirebaseApp (from the app's google-services values) once.
 */
public class FirebaseInitializer {

	public static synchronized void initializeApp(Context context) {
		if (FirebaseApp.getApps(context).isEmpty()) {
			FirebaseApp.initializeApp(context);
		}
	}
}
