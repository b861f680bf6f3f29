package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * ASM을 통해 UAF 통신이 완료된 Authenticator Response 정보에서 인증정보를 추츨 할 수 있는 클래스 <br><br>
 */
public class AuthenticateResponse extends ASMResponse {
	/**
	 * This is null when the response JSON had no responseData.
	 */
	public	AuthenticateOut	responseData;
	
	/**
	 * AuthenticateOut 객체 반환 <br><br>
	 * 
	 * @return AuthenticateOut 객체
	 */
	public AuthenticateOut getResponseData() {
		return	responseData;
	}

	/**
	 * AuthenticateOut 객체 설정 <br><br>
	 * 
	 * @param responseData AuthenticateOut 객체
	 */
	public void setResponseData(AuthenticateOut responseData){
		this.responseData = responseData;
	}
	
	/**
	 * AuthenticateResponse 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// responseData is written as a nested object after the inherited statusCode. It is omitted
		// when null.
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * AuthenticateResponse 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		return "AuthenticateResponse [" + super.toString() + ", responseData=" + responseData + "]";
	}

	/**
	 * json 문자열 -> AuthenticateResponse 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return AuthenticateResponse 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static AuthenticateResponse fromJSON(String fromJSON) throws Exception {
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			// Parsing must go through this class for responseData to be filled.
			// ASMResponse.fromJSON would ignore it.
			return (AuthenticateResponse)gson.fromJson(fromJSON, AuthenticateResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
}
