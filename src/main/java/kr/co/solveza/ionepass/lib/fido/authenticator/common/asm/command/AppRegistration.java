package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * 응용(Relaying Party)과 등록된 인증장치 리스트 정보를 교환하기 제공하기 위한 클래스 <br><br>
 */
public class AppRegistration {

	//Relaying Party정보
	public String	appID;
	
	//인증장치(Key) 정보 식별자
	public String[]	keyIDs;

	/**
	 * 기본 생성자 <br><br> 
	 */
	public AppRegistration() {}

	/**
	 * AppRegistration 생성자 <br><br>  
	 * 
	 * @param appID Relaying Party 정보
	 * @param keyIDs	등록된 인증장치(Key) 정보 식별자 정보
	 */
	public AppRegistration(String appID, String[] keyIDs) {
		// Both values are stored by reference. Later changes to the caller's keyIDs array show
		// through this object.
		this.appID = appID;
		this.keyIDs = keyIDs;
	}

	/**
	 * 응용(Relaying Party) 정보 반환 <br><br> 
	 * 
	 * @return 응용(Relaying Party) 정보
	 */
	public String getAppID() {
		return appID;
	}

	/**
	 * 등록된 인증장치(Key) 정보 식별자 정보 반환 <br><br> 
	 *
	 * @return 등록된 인증장치(Key) 정보 식별자
	 */
	public String[] getKeyIDs() {
		return keyIDs;
	}

	/**
	 * 응용(Relaying Party) 정보 설정 <br><br> 
	 *
	 * @param appID 응용(Relaying Party) 정보
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * 등록된 인증장치(Key) 정보 식별자 설정
	 *
	 * @param keyIDs 등록된 인증장치(Key) 정보 식별자
	 */
	public void setKeyIDs(String[] keyIDs) {
		// The array is kept by reference, not copied. null is accepted and is simply omitted from
		// toJSON output.
		this.keyIDs = keyIDs;
	}

	/**
	 * AppRegistration 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// Null appID or keyIDs are omitted from the JSON instead of being written as null.
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * AppRegistration 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		// Arrays.toString prints "null" for a null keyIDs instead of throwing.
		return "AppRegistration [appID=" + appID + ", keyIDs=" + Arrays.toString(keyIDs) + "]";
	}
	
	/**
	 * json 문자열 -> AppRegistration 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return AppRegistration 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static AppRegistration fromJSON(String fromJSON) throws Exception {
		// Gson ignores unknown JSON fields, and fields that are absent stay null. Callers must
		// check keyIDs before iterating. Syntax errors lose their original cause.
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			return (AppRegistration)gson.fromJson(fromJSON, AppRegistration.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}	
}
