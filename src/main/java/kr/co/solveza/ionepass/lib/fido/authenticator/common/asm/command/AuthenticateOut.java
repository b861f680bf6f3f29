package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * UAF Protocol Specification을 근거로 인증 처리 결과를 반환 할 수 있는 클래스 <br><br>
 */
public class AuthenticateOut {
	//인증장치(Key)에서 수행된 결과
	public	String assertion;

	//Assertion의 Scheme
	public String assertionScheme;
	
	/**
	 * 인증장치(Key)에서 수행된 결과 반환 <br><br>
	 *
	 * @return 인증장치(Key)에서 수행된 결과
	 */
	public String getAssertion() {
		// This is null if the JSON had no assertion field.
		return assertion;
	}

	/**
	 * Assertion의 Scheme 반환 <br><br>
	 *
	 * @return Assertion의 Scheme
	 */
	public String getAssertionScheme() {
		return assertionScheme;
	}

	/**
	 * 인증장치(Key)에서 수행된 결과 설정 <br><br>
	 *
	 * @param assertion 인증장치(Key)에서 수행된 결과
	 */
	public void setAssertion(String assertion) {
		this.assertion = assertion;
	}

	/**
	 * Assertion의 Scheme 설정 <br><br>
	 *
	 * @param assertionScheme Assertion의 Scheme
	 */
	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}
	
	/**
	 * AuthenticateOut인 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// When assertion or assertionScheme is null, that key is omitted from the JSON rather than
		// written as null.
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * AuthenticateOut 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
	 *
	 * @return 변환된 Pretty json 문자열
	 */
	public String toJSONPrettyFormat()
	{
		String jsonStr = "";
		
		//Pretty json
		GsonBuilder builder = new GsonBuilder().setPrettyPrinting();
		Gson gson = builder.create();
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}

	/**
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Both fields are printed in full, and null values appear as "null".
		return "AuthenticateOut [assertion=" + assertion + ", assertionScheme="
				+ assertionScheme + "]";
	}
	
	/**
	 * json 문자열 -> AuthenticateOut 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return AuthenticateOut 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static AuthenticateOut fromJSON(String fromJSON) throws Exception {
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			// Missing fields stay null. Only syntax errors are rewrapped, with a fixed message and
			// without the cause. Null or empty input returns null.
			return (AuthenticateOut)gson.fromJson(fromJSON, AuthenticateOut.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
	
}
