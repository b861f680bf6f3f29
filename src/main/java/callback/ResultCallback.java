package callback;

import org.json.JSONObject;

/**
 * Receives the reply of a campaign-server (umpc) report made through PushServiceManager.
 */
public abstract class ResultCallback {

	public abstract void onResult(JSONObject obj);
}
