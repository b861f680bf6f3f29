package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.common.AuthException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.auth.crypto.CryptoHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/*
 * 사용자 등록 요청 메시지 형식
 */
public class RegistrationRequest implements UAFObject {

	/**
	 * These limits are used by validate: a username up to 128 and a challenge from 8 to 64.
	 */
	public final int userNameSize = 128;
	public final int challengeMinSize = 8;
	public final int challengeMaxSize = 64;

	public OperationHeader header;
	/** 등록에 사용되는 사용자명 */
	public String username;
	/** 서버에서 생성한 사용자 무작위 챌린지 */
	public String challenge;
	/** 인증 정책 */
	public Policy policy;

	public RegistrationRequest() {
		super();
		// New requests are already marked Reg, so callers need not set the operation.
		this.header = new OperationHeader();
		this.header.setOp(Operation.Reg);
	}

	/*
	 * JSON형태의 파라메터로부터 멤버변수 초기화
	 * 
	 * @param jsonString
	 */
	@Override
	public void fromJSON(String jsonString) {
		// The wire form is a JSON array and only its first element is read. An empty array throws
		// ArrayIndexOutOfBoundsException.
		RegistrationRequest[] reqArr = Util.gson.fromJson(jsonString, RegistrationRequest[].class);
		this.header = reqArr[0].getHeader();
		this.username = reqArr[0].getUsername();
		this.challenge = reqArr[0].getChallenge();
		this.policy =  reqArr[0].getPolicy();
	}

	/*
	 * 멤버변수 반환 -> 사용자 무작위 챌린지
	 * 
	 * @return 챌린지
	 */
	public String getChallenge() {
		return this.challenge;
	}

	/*
	 * 멤버변수 반환 -> 프로토콜 헤더
	 * 
	 * @return 프로토콜 헤더
	 */
	public OperationHeader getHeader() {
		return header;
	}

	/*
	 * 멤버변수 반환 -> 사용자 인증 정책
	 * 
	 * @return 사용자 인증 정책
	 */
	public Policy getPolicy() {
		return this.policy;
	}

	/*
	 * 멤버변수 반환 -> 사용자명
	 * 
	 * @return 사용자명
	 */
	public String getUsername() {
		return this.username;
	}

	/*
	 * 수신한 애플리케이션ID 멤버변수에 저장
	 * 
	 * @param appID 애플리케이션ID
	 */
	public void setAppID(String appID) {
		this.header.setAppID(appID);
	}

	/*
	 * 사용자 챌린지 초기화 여부에 따른 생성 -> 멤버변수에 저장
	 * 
	 * @param challenge 사용자 챌린지
	 */
	public void setChallenge(byte[] challenge) {
		// A null challenge makes a fresh 32-byte random one, which is 43 base64url characters
		// without padding. A given challenge is base64url-encoded as is.
		if (challenge == null) {
			byte[] bytes = new byte[32];
			try {
				CryptoHelper.generateRandom(bytes);
			} catch (AuthException e) {
				e.printStackTrace();
			}
			this.challenge = Base64URLHelper.encodeToString(bytes);
		} else {
			this.challenge = Base64URLHelper.encodeToString(challenge);
		}
	}

	/*
	 * 수신한 헤더 정보 멤버 변수에 초기화
	 * 
	 * @param header 헤더
	 */
	public void setHeader(OperationHeader header) {
		this.header = header;
	}

	/*
	 * 수신한 인증 정책 정보 멤버 변수에 초기화
	 * 
	 * @param policy 인증 정책 정보
	 */
	public void setPolicy(Policy policy) {
		this.policy = policy;
	}

	/*
	 * 사용자명 멤버변수에 초기화
	 * 
	 * @param username 사용자명
	 */
	public void setUserName(String username) {
		this.username = username;
	}

	@Override
	public String toJSON() {
		// The request is wrapped in a one-element array to match the array form fromJSON reads.
		RegistrationRequest[] reqArr = new RegistrationRequest[1];
		reqArr[0] = this;
		String jsonStr = Util.gson.toJson(reqArr);
		return jsonStr;
	}

	@Override
	public void validate() {
		ObjectCheck check = new ObjectCheck(RegistrationRequest.class.getName());
		// header
		check.setObject(this.header);
		check.nullCheck();
		check.missingCheck();
		// The header and policy are validated in turn, each after its own null check.
		this.header.validate();
		// challenge
		check.setObject(this.challenge);
		check.nullCheck();
		check.emptyCheck();
		check.bufferMaxCheck(challengeMaxSize);
		check.bufferMinCheck(challengeMinSize);
		// username
		check.setObject(this.username);
		check.nullCheck();
		check.emptyCheck();
		check.bufferMaxCheck(this.userNameSize);
		// policy
		check.setObject(this.policy);
		check.nullCheck();
		this.policy.validate();
	}
}
