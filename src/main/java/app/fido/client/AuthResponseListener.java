/*
 * Handles the network reply to a UAF request made on behalf of an activity. On success, the reply,
 * the values captured at construction and the caller's facet ID go to UAFProcessor.store. On any
 * failure it clears ASMManager, resets UAFProcessor, sets the shared client state field to 164 and
 * finishes the activity with RESULT_CANCELED. The result intent carries an error code chosen by
 * the kind of failure.
 */
package app.fido.client;

import android.app.Activity;
import android.content.Intent;

import app.fido.log.FidoLogger;
import kr.co.solveza.ionepass.lib.fido.fidoclient.FidoClientActivity;
import kr.co.solveza.ionepass.lib.fido.fidoclient.asm.process.ASMManager;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.network.NetworkListener;

public final class AuthResponseListener implements NetworkListener {
	/**
	 * All five values are captured at construction and forwarded unchanged to UAFProcessor.store
	 * on success.
	 */
	public final Activity activity;
	public final String appId;
	public final String userName;
	public final String transactionId;
	public final String authToken;

	public AuthResponseListener(Activity activity, String appId, String userName, String transactionId, String authToken) {
		this.activity = activity;
		this.appId = appId;
		this.userName = userName;
		this.transactionId = transactionId;
		this.authToken = authToken;
	}

	@Override
	public void handleError(String error, String errorContent) {
		ASMManager.clear();
		UAFProcessor.reset();

		FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
		Intent resultIntent = new Intent();
		resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
		resultIntent.putExtra("componentName", this.activity.getComponentName().flattenToString());
		resultIntent.putExtra("errorCode", (short) 7);
		activity.setResult(Activity.RESULT_CANCELED, resultIntent);
		activity.finish();
		// Passing 0 for both animations finishes the activity without a transition.
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void handleSuccess(String response, String statusCode) {
		try {
			FidoLogger.logTagged(UAFProcessor.class, "ResponseBody is " + response);
			FidoLogger.logPlain("");
			FidoLogger.logPlain("Trusted facet list  is " + response);

			// getFacetId can throw NameNotFoundException; that lands in the generic catch below
			// and is reported as 255.
			UAFProcessor.store(this.activity, this.appId, this.userName, this.transactionId,
					FacetIdResolver.getFacetId( this.activity), response, this.authToken);

			FidoLogger.logPlain("");
			FidoLogger.logPlain("Facet ID " +  response);
			FidoLogger.logPlain("");
		} catch( UAFException ue ) {
			ASMManager.clear();
			UAFProcessor.reset();

			FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			resultIntent.putExtra("componentName", this.activity.getComponentName().flattenToString());
			// A UAFException reports its own status code, narrowed to short for the extra; any
			// other exception reports 255.
			resultIntent.putExtra("errorCode", (short) ue.getStatusCode());
			this.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
			this.activity.finish();
			this.activity.overridePendingTransition(0, 0);
			ue.printStackTrace();
		} catch( Exception e ) {
			ASMManager.clear();
			UAFProcessor.reset();

			FidoClientActivity.ACCESS_FIDOClient_STATE = 164;
			Intent resultIntent = new Intent();
			resultIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
			resultIntent.putExtra("componentName", this.activity.getComponentName().flattenToString());
			resultIntent.putExtra("errorCode", (short) 255);
			this.activity.setResult(Activity.RESULT_CANCELED, resultIntent);
			this.activity.finish();
			this.activity.overridePendingTransition(0, 0);
			e.printStackTrace();
		}
		
	}
}
