package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * ASM을 통해 Authenticator 입출력(인증요청, 등록요청, Authenticator 정보 요청)에 필요한 정보를 생성하기 위한 기본 클래스 <br><br>
 */
public class ASMRequest {
	//입력 메시지의 Command 구분 정보
	public String requestType;

	//요청된 인증장치 인덱스 정보
	public Short authenticatorIndex;

	//입력 메시지(AsmRequest) 필요 정보
	public Version	asmVersion;

	//확장 명령어 정보
	public Extension[] exts;	
	
	public Version getAsmVersion()
	{
		return	asmVersion;
	}
	
	/**
	 * asmVersion 정보 설정 <br><br>
	 */
	public ASMRequest()
	{
		// Every request starts at asmVersion 1.1, subclasses included. Gson uses this no-arg
		// constructor when parsing, so JSON without asmVersion keeps 1.1 and JSON with it
		// overrides the default.
		Version	asmVersion = new Version();
		
		asmVersion.setMajor((short) 1);
		asmVersion.setMinor((short) 1);
		
		this.asmVersion = asmVersion;
	}
	
	/**
	 * 요청된 인증장치 인덱스 정보 반환 <br><br>
	 * 
	 * @return 인증장치 인덱스 정보
	 */
	public Short getAuthenticatorIndex() {
		// This is a boxed Short. It is null when the index was never set or was absent from the
		// JSON, so unboxing it to short would throw.
		return authenticatorIndex;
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
	 * 입력 메시지의 Command 구분 정보 반환 <br><br>
	 * 
	 * @return 입력 메시지의 Command 구분 정보
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * 요청된 인증장치 인덱스 정보 설정 <br><br>
	 * 
	 * @param authenticatorIndex 인증장치 인덱스
	 */
	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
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
	 * 입력 메시지의 Command 구분 정보 설정 <br><br>
	 * 
	 * @param requestType Command 구분 정보
	 */
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	/**
	 * ASMRequest인 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		// A default Gson omits null fields. Unset authenticatorIndex or exts do not appear in the
		// output. Serializing this uses the runtime class, so subclass fields are included.
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * ASMRequest인 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		return "ASMRequest [requestType=" + requestType + ", asmVersion=" + asmVersion +
				", authenticatorIndex=" + authenticatorIndex + ", exts=" + Arrays.toString(exts) + "]";
	}


	/**
	 * json 문자열 -> ASMRequest 객체 변환 <br><br> 
	 * 
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return ASMRequest 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static ASMRequest fromJSON(String fromJSON) throws Exception {
		// Only JsonSyntaxException is rewrapped, with a fixed message and without its cause. Other
		// runtime exceptions pass through. Null or empty input returns null rather than throwing.
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();

			return (ASMRequest)gson.fromJson(fromJSON, ASMRequest.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
}
