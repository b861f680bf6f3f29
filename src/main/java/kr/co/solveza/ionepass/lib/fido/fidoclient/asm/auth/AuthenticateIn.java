/*
 * Holds the arguments of an authenticate request to an ASM, namely the app ID, the key IDs to try,
 * the final challenge and optional transactions, and converts them to and from JSON with a new
 * Gson instance per call.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Transaction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateIn implements JsonUtil {
	public String appID;
	public String[] keyIDs;
	public String finalChallenge;
	public Transaction[] transaction;
	
	public String getAppID() {
		return appID;
	}
	public String getFinalChallenge() {
		return finalChallenge;
	}
	public String[] getKeyIDs() {
		return keyIDs;
	}
	public Transaction[] getTransaction() {
		return transaction;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}
	public void setKeyIDs(String[] keyIDs) {
		this.keyIDs = keyIDs;
	}
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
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
		// Parses into a temporary instance and copies every field over, so a field absent from the
		// JSON becomes null here rather than keeping its old value.
		AuthenticateIn aii = gson.fromJson(in, AuthenticateIn.class);
		this.appID = aii.getAppID();
		this.keyIDs = aii.getKeyIDs();
		this.finalChallenge = aii.getFinalChallenge();
		this.transaction = aii.getTransaction();
	}
}
