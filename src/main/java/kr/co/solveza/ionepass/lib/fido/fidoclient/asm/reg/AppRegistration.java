package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.GsonBuilder;

/**
* 설명 : 
*   <code>AppRegistration</code> contains the information for a specific
* Relying Party and the Key ID of all the keys registered for that RP.
*/
public class AppRegistration implements JsonUtil{
	/**
	 * The relying party identifier as specified by the <code>appID</code> field
	 * in <code>Operation Header</code>
	 */
	public String appID;
	/**
	 * The list of keyIDs returned by the <code>Register Operation</code>
	 * encoded as UTF-8
	 */
	public String[] keyIDs;

	@Override
	public void fromJSON(String body) {
		// A fresh default Gson is built on each call, so transient and static fields are skipped
		// here, unlike GJson. Body must be a non-empty JSON object, or temp is null and the copy
		// below cannot run.
		AppRegistration temp = (new GsonBuilder()).create().fromJson(body, AppRegistration.class);

		appID = temp.getAppID();
		keyIDs = temp.getKeyIDs();
	}

	public String getAppID() {
		return appID;
	}

	public String[] getKeyIDs() {
		return keyIDs;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}

	@Override
	public String toJSON() {
		return (new GsonBuilder()).create().toJson(this);
	}
}
