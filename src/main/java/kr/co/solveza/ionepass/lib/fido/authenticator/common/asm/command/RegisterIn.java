/*
 * Argument block for a Register request holding the application ID, user name, attestation type
 * and final challenge. The fields are public so that Gson maps them by name to and from JSON.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import lombok.SneakyThrows;

public class RegisterIn {
	public String appID;
	public String username;
	public short attestationType;
	public String finalChallenge;
	
	/**
	 * Gson fills fields by their exact names. JSON keys that match no field are ignored, and
	 * absent keys leave fields at their defaults: null for the strings and 0 for attestationType.
	 */
	@SneakyThrows
	public static RegisterIn fromJSON(String str) {
		Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(str, RegisterIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");
		}
	}

	public String getAppID() {
		return appID;
	}

	public short getAttestationType() {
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

	public void setAttestationType(short attestationType) {
		this.attestationType = attestationType;
	}

	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * With Gson's default settings, null fields are left out, so an unset username produces no
	 * username key at all.
	 */
	public String toJSON() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public String toJSONPrettyFormat() {
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	public String toString() {
		return "RegisterIn [appID=" + appID + ", username=" + username + ", attestationType=" + attestationType
				+ ", finalChallenge=" + finalChallenge + "]";
	}
	
	
}
