/*
 * Holds the result of an authenticate call, an assertion and the scheme string that goes with it,
 * and converts it to and from JSON with a fresh Gson per call.
 */
package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.auth;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticateOut implements JsonUtil {
	public String assertionScheme;
	public String assertion;
	
	public String getAssertion() {
		return assertion;
	}
	public String getAssertionScheme() {
		return assertionScheme;
	}
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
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
		// Both fields are overwritten from the parsed copy, with null when a field is missing from
		// the input.
		AuthenticateOut aii = gson.fromJson(in, AuthenticateOut.class);
		this.assertionScheme = aii.getAssertionScheme();
		this.assertion = aii.getAssertion();
	}
}
