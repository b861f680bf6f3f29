package com.google.firebase.iid;

import java.io.IOException;

/**
 * Stand-in for firebase-iid's FirebaseInstanceId (the deprecated instance-id API). The instance id
 * lives in Google Play services' instance-id service, part of the FCM host, which is not here:
 * tokens reach the app only through FirebaseMessagingService.onNewToken, so there is no local
 * instance id to delete and deleteInstanceId only reports that it ran.
 */
public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public void deleteInstanceId() throws IOException {
		android.util.Log.i("FirebaseInstanceId", "deleteInstanceId: no instance-id service here, nothing held locally");
	}
}
