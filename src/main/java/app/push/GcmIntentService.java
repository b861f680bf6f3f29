/*
 * Firebase messaging service that forwards incoming messages, new tokens and task removal to the
 * PushDispatcher singleton, always passing the application context rather than the service itself.
 */
package app.push;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.lib.PushDispatcher;

import util.PushUtils;

public class GcmIntentService extends FirebaseMessagingService {
	public static final String TAG = "GCMIntentService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		// Only messages that PushUtils.isMorpheusPush accepts reach the dispatcher; any other
		// message stops here once the base handler has run.
		if (PushUtils.isMorpheusPush(remoteMessage)) {
			PushDispatcher.getInstance().messageReceived(
					getApplicationContext(), remoteMessage);
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The token is handed to PushDispatcher, which keeps it for the registrations.
		PushDispatcher.getInstance().newToken(getApplicationContext(), token);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		PushDispatcher.getInstance().onTaskRemoved(getApplicationContext(),
				rootIntent);
	}
}
