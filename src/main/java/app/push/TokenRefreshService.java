/*
 * Firebase token-refresh service that hands the application context to PushUtils.newToken whenever
 * the instance token is refreshed.
 */
package app.push;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceIdService;

import util.PushUtils;

public class TokenRefreshService extends FirebaseInstanceIdService {

	@SuppressLint({"WrongThread", "StaticFieldLeak"})
	@Override
	public void onTokenRefresh() {
		Context context = getApplicationContext();
		PushUtils.newToken(context);
	}
}
