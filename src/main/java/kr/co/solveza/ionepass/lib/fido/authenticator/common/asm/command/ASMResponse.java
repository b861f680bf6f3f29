package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * ASM을 통해 UAF 통신된 Authenticator 처리 결과(인증요청, 등록요청, Authenticator 정보 요청) 정보를 추출 할 수 있는 클래스 <br><br>
 */
public class ASMResponse {
	//요청에 대한 처리결과 상태코드
	public short statusCode;
	
	//확장 명령어 정보
	public Extension[] exts;
	
	/**
	 * 요청에 대한 처리결과 상태코드 반환 <br><br>
	 * 
	 * @return 요청에 대한 처리결과 상태코드
	 */
	public short getStatusCode() {
		// statusCode is a primitive. If it is absent from the JSON it reads as 0, which cannot be
		// told apart from an explicit 0.
		return statusCode;
	}
	
	/**
	 * 확장 명령어 정보 반환 <br><br>
	 * 
	 * @return 확장 명령어 정보
	 */
	public Extension[] getExts() {
		return exts;
	}

	/**
	 * 요청에 대한 처리결과 상태코드 설정 <br><br>
	 * 
	 * @param statusCode 처리결과 상태코드
	 */	
	public void setStatusCode(short statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * 확장 명령어 정보 설정 <br><br>
	 * 
	 * @param exts 확장 명령어 정보
	 */
	public void setExts(Extension[] exts) {
		this.exts = exts;
	}

	/**
	 * ASMResponse인 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		// statusCode is always written, while null exts are left out by the default Gson settings.
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * ASMResponse인 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		return "ASMResponse [statusCode=" + statusCode + ", exts=" + Arrays.toString(exts) + "]";
	}
	
	/**
	 * json 문자열 -> ASMResponse 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return ASMResponse 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static ASMResponse fromJSON(String fromJSON) throws Exception {
		// Parsing through this base class ignores subclass fields such as responseData. Null or
		// empty input gives null, and syntax errors become a plain Exception with a fixed message.
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			return (ASMResponse)gson.fromJson(fromJSON, ASMResponse.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
}
