package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.GsonBuilder;

/**
* 설명 : 
*   Data fields included in the Register request frame.
*/
public class RegisterIn implements JsonUtil{
	public String	appID;
	public String	username;
	/**
	 * The final challenge, as constructed by the FIDO UAF Client and sent as a
	 * parameter in the UAFIntentType::UAF_OPERATION intent.
	 */
	public String	finalChallenge;
	/**
	 * Optional field specifying the type of attestation to request If no
	 * attestation type is requested, the ASM will use the basic full attestation
	 * type
	 */
	public Short	attestationType;

	@Override
	public void fromJSON(String body) {
		// All four fields are overwritten, so any key missing from body resets that field to null.
		RegisterIn temp = (new GsonBuilder()).create().fromJson(body, RegisterIn.class);

		appID = temp.getAppID();
		username = temp.getUsername();
		finalChallenge = temp.getFinalChallenge();
		attestationType = temp.getAttestationType();
	}

	public String getAppID() {
		return appID;
	}

	public Short getAttestationType() {
		return attestationType;
	}

	public String getFinalChallenge() {
		return finalChallenge;
	}

	public String getUsername() {
		return username;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAttestationType(Short attestationType) {
		this.attestationType = attestationType;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toJSON() {
		// attestationType is boxed so it can stay null. Default Gson drops null fields, so an
		// unset attestationType is left out of the JSON rather than written as 0.
		return (new GsonBuilder()).create().toJson(this);
	}
}
