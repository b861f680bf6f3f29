/*
 * Holds the app ID and the single key ID of a deregister request and converts them to and from
 * JSON with Gson.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.dereg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DeregisterIn implements JsonUtil {
	public String appID;
	public String keyID;
	
	public String getAppID() {
		return appID;
	}
	public String getKeyID() {
		return keyID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
	@Override
	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		String aii = gson.toJson(this);
		return aii;
	}
	@Override
	public void fromJSON(String in) {
		Gson gson = new GsonBuilder().create();
		// Fields missing from the input overwrite the current values with null.
		DeregisterIn aii = gson.fromJson(in, DeregisterIn.class);
		this.appID = aii.getAppID();
		this.keyID = aii.getKeyID();
	}
}
