package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.command;

import java.util.Arrays;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

/**
 * UAF Protocol Specification을 근거로 응용(RP)에서 인증에 필요한 정보를 추출할 수 있는 클래스 <br><br>
 */
public class AuthenticateIn {
	//응용(RP) 정보
	public String appID;
	
	//인증장치(Key) 정보 식별자
	public	String[] keyIDs;

	//응용에서 생성한 Challnlenge 값
	public	 String	finalChallenge;
		
	//응용에서 생성한 트랜 잭션 텍스트 정보
	public	 Transaction[] transaction;
	
	/**
	 * 응용(RP) 정보 반환 <br><br>
	 *
	 * @return 응용(RP) 정보
	 */
	public String getAppID() {
		return appID;
	}
	
	/**
	 * 인증장치(Key) 정보 식별자 정보 반환 <br><br>
	 *
	 * @return 인증장치(Key) 정보 식별자
	 */
	public String[] getKeyIDs() {
		// This may be null when the JSON had no keyIDs. The returned array is the stored one, not
		// a copy.
		return keyIDs;
	}

	/**
	 * 응용에서 생성한 Challnlenge 값 반환 <br><br>
	 *
	 * @return 응용에서 생성한 Challnlenge 값
	 */
	public String getFinalChallenge() {
		return finalChallenge;
	}

	/**
	 * 응용에서 생성한 트랜잭션 정보 반환 <br><br>
	 *
	 * @return 응용에서 생성한 트랜잭션 정보
	 */
	public Transaction[] getTransaction() {
		// This is null when the request carried no transaction. It is the same array that was set
		// or parsed.
		return transaction;
	}

	/**
	 * 응용(RP) 정보 설정 <br><br>
	 *
	 * @param appID 응용(RP) 정보
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * 인증장치(Key) 정보 식별자 설정 <br><br>
	 *
	 * @param keyIDs 인증장치(Key) 정보 식별자
	 */
	public void setKeyIDs(String[] keyIDs) {
		// The array is stored by reference. Changes made by the caller afterwards show up in this
		// object and in its JSON.
		this.keyIDs = keyIDs;
	}

	/**
	 * 응용에서 생성한 Challnlenge 값 설정 <br><br>
	 *
	 * @param finalChallenge 응용에서 생성한 Challnlenge 값
	 */
	public void setFinalChallenge(String finalChallenge) {
		this.finalChallenge = finalChallenge;
	}

	/**
	 * 응용에서 생성한 트랜잭션 정보 설정 <br><br>
	 *
	 * @param transaction 응용에서 생성한 트랜잭션 정보
	 */
	public void setTransaction(Transaction[] transaction) {
		this.transaction = transaction;
	}
	
	/**
	 * AuthenticateIn 객체를 json 문자열 형태로 변환 <br><br>
	 * 
	 * @return 변환된 json 문자열
	 */
	public String toJSON()
	{
		String jsonStr = "";
		
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// With the default Gson, null keyIDs, finalChallenge or transaction fields are dropped
		// from the output rather than written as null.
		jsonStr = gson.toJson(this);
		
		return jsonStr;
	}
	
	/**
	 * AuthenticateIn 객체를 Pretty Format json 문자열 형태로 변환 <br><br>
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
		// Arrays.toString is null-safe, so this never throws on a missing keyIDs or transaction
		// array.
		return "AuthenticateIn [appID=" + appID + ", keyIDs=" + Arrays.toString(keyIDs) + ", finalChallenge=" + finalChallenge
				+ ", transaction=" + Arrays.toString(transaction) + "]";
	}
	
	/**
	 * json 문자열 -> AuthenticateIn 객체 변환 <br><br>
	 *
	 * @param fromJSON 객체 변환을 위한 json 문자열
	 * @return AuthenticateIn 객체
	 * @throws Exception GSON 변환시 오류가 발생할 수 있다.
	 */
	public static AuthenticateIn fromJSON(String fromJSON) throws Exception {
		// Absent fields stay null after parsing. Only a JSON syntax error is rewrapped. Null or
		// empty input returns null instead of an object.
		try {
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
	
			return (AuthenticateIn)gson.fromJson(fromJSON, AuthenticateIn.class);
		} catch (JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음"); 
		}
	}
	
}
