package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.GsonBuilder;

/**
* 설명 : 
*   <code>Get Registrations</code> returns a list of key IDs that have been
* registered for a given user name in a specific Relying Party
*/
public class GetRegistrationsOut implements JsonUtil{
	public AppRegistration[]	appRegs;

	@Override
	public void fromJSON(String body) {
	    // Nested entries are filled by Gson reflection straight into AppRegistration fields.
	    // AppRegistration.fromJSON is not called for them.
	    appRegs = (new GsonBuilder()).create().fromJson(body, GetRegistrationsOut.class)
				.getAppRegs();
	}

	public AppRegistration[] getAppRegs() {
		return appRegs;
	}

	public void setAppRegs(AppRegistration[] appRegs) {
		this.appRegs = appRegs;
	}

	@Override
	public String toJSON() {
		return (new GsonBuilder()).create().toJson(this);
	}
}
