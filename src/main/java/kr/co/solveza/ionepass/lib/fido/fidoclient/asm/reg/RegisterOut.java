package kr.co.solveza.ionepass.lib.fido.fidoclient.asm.reg;

import kr.co.solveza.ionepass.lib.fido.fidoclient.util.JsonUtil;
import com.google.gson.GsonBuilder;

/**
* 설명 : 
*   Data fields expected to be returned by the Register operation.
*/
public class RegisterOut implements JsonUtil{
	/**
	 * Authenticator specific assertion to be consumed by RP.
	 */
	public String	assertion;
	/**
	 * Specifies the encoding scheme of the assertion, as well as whether or not
	 * the <code>assertion</code> contains an attestation.
	 */
	public String	assertionScheme;

	@Override
	public void fromJSON(String body) {
		// Both fields are replaced from the parsed copy. A key absent from body leaves its field
		// null, and the order of the two assignments has no effect.
		RegisterOut temp = (new GsonBuilder()).create().fromJson(body, RegisterOut.class);

		assertionScheme = temp.getAssertionScheme();
		assertion = temp.getAssertion();
	}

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
		// Null fields are omitted from the output.
		return (new GsonBuilder()).create().toJson(this);
	}
}
