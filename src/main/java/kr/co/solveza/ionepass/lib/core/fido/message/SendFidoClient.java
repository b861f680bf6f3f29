/*
 * Builds explicit intents aimed at FidoClientActivity and launches them for a result.
 * searchFIDOClient must run first and return true, because it alone stores the context that
 * sendIntentToFClient later casts to Activity and launches from; before that the context is null.
 * Each send rebuilds the base intent with the customer, verification and user extras, then adds
 * the UAF intent type and, depending on the type, the message and optional extras. selectedClient
 * is separate state that only its setter and getter touch.
 */
package kr.co.solveza.ionepass.lib.core.fido.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

import kr.co.solveza.ionepass.lib.core.fido.message.exception.RPException;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;

public class SendFidoClient {
	
	public static final String TAG = "SendFidoClient";
	public Intent selectedClient = null;
	public Context mContext = null;
	
	public SendFidoClient() {
	}

	public Intent getFidoClientInfo() {
		return selectedClient;
	}

	/**
	 * Every intent built here targets the same activity class by name and suppresses the launch
	 * animation; the three caller values ride along as extras.
	 */
	public Intent getFidoClientIntent(Context context, String customerCd, int userSelectVerification, String userId) {
		final Intent fidoClientIntent  = new Intent(context, FidoClientActivity.class);
		fidoClientIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		fidoClientIntent.putExtra("customerCd", customerCd);
		fidoClientIntent.putExtra("userSelectVerification", userSelectVerification);
		fidoClientIntent.putExtra("userId", userId);

		return fidoClientIntent;
	}
	
	public boolean searchFIDOClient(Context context, String customerCd, int userSelectVerification, String userId) {
		Intent fidoClientIntent = getFidoClientIntent(context, customerCd, userSelectVerification, userId);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> Fclients = pm.queryIntentActivities(fidoClientIntent, PackageManager.GET_META_DATA);
	    Log.i(TAG, "IOP_FIDO_RP_CLIENT.searchFIDOClient : " + Fclients + " / " + Fclients.size());
	    boolean result = false;
	    
		// An empty result list gives false and leaves mContext as it was.
		result = Fclients.size() > 0;
	    
	    // Remember the context only when a FIDO client activity was found
	    if( result == true ) {
	    	mContext = context;
	    }
	    return result;
	}
	public void setFidoClientInfo(Intent intent) {
		this.selectedClient = intent;
	}

	/**
	 * Shorter form for callers with no origin or response code: it passes null for both, so origin
	 * is never added and a completion-status send carries a null responseCode.
	 */
	public void sendIntentToFClient(String intentType, String message, String channelBindings, int requestCode, String customerCd, int userSelectVerification, String userId) {
		sendIntentToFClient(intentType, message, channelBindings, null, null, requestCode, customerCd, userSelectVerification, userId);
	}
	
	public void sendIntentToFClient(String intentType,
									String message,
									String channelBindings,
									String appID,
									Short errorCode,
									int requestCode, String customerCd, int userSelectVerification, String userId) {

		try {
			// Uses the context saved by a successful searchFIDOClient; it must be an Activity for
			// the casts below.
			Intent fidoClientIntent = getFidoClientIntent(mContext, customerCd, userSelectVerification, userId);
			fidoClientIntent.putExtra("UAFIntentType", intentType);

			// intentType is the receiver of equals, so it must be non-null; a type matching none
			// of the three branches still launches, carrying only UAFIntentType and the base
			// extras.
			if (intentType.equals("CHECK_POLICY")) {
				if (message == null) {
					throw new RPException("message is requried attribute");
				}
				fidoClientIntent.putExtra("message", message);

				if (appID != null) {
					fidoClientIntent.putExtra("origin", appID);
				}

			} else if (intentType.equals("UAF_OPERATION")) {
				if (message == null) {
					throw new RPException("message is requried attribute");
				}
				fidoClientIntent.putExtra("message", message);

				if (appID != null) {
					// Send Extra Data
					fidoClientIntent.putExtra("origin", appID);
				}
				if (channelBindings != null) {
					// Send Extra Data
					fidoClientIntent.putExtra("channelBindings", channelBindings);
				}
			} else if (intentType.equals("UAF_OPERATION_COMPLETION_STATUS")) {
				if (message == null) {
					throw new RPException("message is requried attribute");
				}
				fidoClientIntent.putExtra("message", message);
				fidoClientIntent.putExtra("responseCode", errorCode);
			}

			// Send Intent
			((Activity) mContext).startActivityForResult(fidoClientIntent, requestCode);
			((Activity) mContext).overridePendingTransition(0, 0);

		} catch (Throwable throwable) {
			// Anything thrown above, including the RPException for a missing message, reaches the
			// caller unchanged even though this method declares no checked exception.
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime and T is inferred as RuntimeException at the call
		// site, so the original throwable propagates as is and no throws clause is required.
		throw (T) thrown;
	}
	
}
