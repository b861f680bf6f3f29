package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * ASM을 통해 Authenticator 입출력(인증요청, 등록요청, Authenticator 정보 요청)에 필요한 정보를 생성하기 위해 사용되는 클래스 <br><br>
 */
public class AuthenticateRequest extends ASMRequest {
	//AsmRequest.Args == AuthenticateIn
	public AuthenticateIn args;

	/**
	 * The super constructor first sets asmVersion to 1.1, and then requestType is fixed here.
	 * Because Gson uses this constructor, parsed JSON without requestType still reads
	 * "Authenticate".
	 */
	public AuthenticateRequest(){
		setRequestType("Authenticate");
	}
	
	/**
	 * AsmRequest.Args == AuthenticateIn 반환 <br><br>
	 * 
	 * @return AsmRequest.Args == AuthenticateIn
	 */
	public AuthenticateIn getArgs() {
		return args;
	}

	/**
	 * AsmRequest.Args == AuthenticateIn 설정 <br><br>
	 * 
	 * @param args AsmRequest.Args
	 */
	public void setArgs(AuthenticateIn args) {
		this.args = args;
	}

	/**
	 * AuthenticateRequest인 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// The runtime class is serialized, so args appears nested next to the inherited
		// requestType, asmVersion and other fields. A null args is omitted.
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * AuthenticateRequest인 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		return "AuthenticateRequest [" + super.toString() + ", args=" + args + "]";
	}
	
	/**
	 * json 문자열 -> AuthenticateRequest 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return AuthenticateRequest 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static AuthenticateRequest fromJSON(String fromJSON) throws Exception {
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			// Parsing must go through this class for args to be filled as an AuthenticateIn.
			// ASMRequest.fromJSON would silently drop it.
			return (AuthenticateRequest)gson.fromJson(fromJSON, AuthenticateRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
}
