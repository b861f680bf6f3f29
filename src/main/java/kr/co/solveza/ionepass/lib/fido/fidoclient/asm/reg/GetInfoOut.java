package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorInfo;
import com.google.gson.GsonBuilder;

/**
* 설명 : 
*   Returned once the <code>Discover</code> call completes successfully. The
* <code>Authenticators</code> field contains a list of one or more
* Authenticators available on the system
*/
public class GetInfoOut implements JsonUtil{
	/**
	 * List of available authenticators on the system If no authenticators on the
	 * device match the requested criteria, the response frame will contain an
	 * error
	 */
	public AuthenticatorInfo[] Authenticators;

	@Override
	public void fromJSON(String body) {
		// The JSON key must be the capitalized "Authenticators", because Gson matches field names
		// exactly. Each AuthenticatorInfo is filled by Gson reflection, and no per-element
		// fromJSON runs.
		Authenticators = ((new GsonBuilder()).create().fromJson(body, GetInfoOut.class)).getAuthenticators();
	}

	public AuthenticatorInfo[] getAuthenticators() {
		return Authenticators;
	}

	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		Authenticators = authenticators;
	}

	@Override
	public String toJSON() {
		return (new GsonBuilder()).create().toJson(this);
	}
}
