package kr.co.solveza.ionepass.lib.core.fido.uaf.processor;

import java.util.ArrayList;
import java.util.Map;

import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.InvalidException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.exception.UAFException;
import kr.co.solveza.ionepass.lib.core.fido.uaf.metadata.MetadataStatement;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AAIDList;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.FinalChallengeParams;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Operation;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.Policy;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.RegistrationResponse;
import kr.co.solveza.ionepass.lib.core.fido.uaf.protocol.ServerData;

/**
 * RegistrationResponse 데이터 파싱 및 validation 을 처리한다.
 */
public class RegResp {

	/**
	 * serverPolicy, fcpFromServer and mStatements come only from their setters, and verify() reads
	 * them directly, so all three must be set before verify() is called.
	 */
	public Policy serverPolicy;
	public FinalChallengeParams fcp;
	public FinalChallengeParams fcpFromServer;
	/**
	 * Stays null until parseMessage runs. getAppID, getServerData, hasServerData, size and
	 * verifyAssertion all read through it, so they need parseMessage to have run first.
	 */
	public RegistrationResponse regResp = null;

	public ArrayList<AuthenticatorRegistrationAssertion> assertions;

	/**
	 * Both checks start on. The turn...Off methods are the only shown way to disable them, and
	 * verify() passes each flag into the FinalChallengeParams and assertion checks.
	 */
	public boolean pathValidationOn = true;
	public boolean channelBindingOn = true;

	public Map<String, MetadataStatement> mStatements;

	public RegResp() {
		assertions = new ArrayList<AuthenticatorRegistrationAssertion>();
	}

	/**
	 * Appends instead of replacing, so a second parseMessage on the same instance adds that
	 * message's assertions after the first one's.
	 */
	private void setAssertions(AuthenticatorRegistrationAssertion[] assertions) {
		for (int i = 0; i < assertions.length; i++) {
			this.assertions.add(assertions[i]);
		}
	}

	/**
	 * 주어진 authenticator 의지원 여부 체크
	 *
	 * @param AttestationTypes		Metadata Statement 에 명시된 Authenticator 의 Attestation 타입
	 * @param type 					클라이언트에서 전송한 Authenticator 의 Attestation 타입
	 * @return						매칭 성공 여부
	 */
	public boolean checkAttestationType(short[] AttestationTypes, short type) {
		// Each entry must equal type, and only the two listed tags count as a match; for
		// example 15879 == 15879 returns true. An empty array always returns false.
		for (int i = 0; i < AttestationTypes.length; i++) {
			int aType = (AttestationTypes[i] == type) ? type : 0;
			// 지원되는 Attestation 태그 값 (0x3E07, 0x3E08)
			if (aType == 15879 || aType == 15880) {
				return true;
			}
		}

		return false;
	}

	/**
	 * RegistrationResponse 데이터에 포함된 AAID 리스트 리턴
	 *
	 * @return AAID 리스트
	 */
	public AAIDList getAAIDs() {
		AAIDList aaidList = new AAIDList();
		for (int i = 0; i < assertions.size(); i++) {
			aaidList.addAAID(assertions.get(i).getAAID());
		}

		return aaidList;
	}

	/**
	 * RegistrationResponse 에 있는 appID
	 * 
	 * @return app id
	 */
	public String getAppID() {
		return regResp.getHeader().getAppID();
	}

	/**
	 * RegistrationResponse 에 포함된 Assertion 객체 리스트 리턴
	 * 
	 * @return Assertion 객체 리스트
	 */
	public AuthenticatorRegistrationAssertion[] getAssertions() {
		return assertions.toArray(new AuthenticatorRegistrationAssertion[assertions.size()]);
	}

	/**
	 * RegistrationResponse 데이터에 포함된 FinalChallengeParams 내 서버 제공 challenge 리턴
	 * 
	 * @return challenge
	 */
	public String getChallenge() {
		return fcp.getChallenge();
	}

	/**
	 * 현재 클라이언트가 전송한 FinalChallengeParams 데이터 리턴
	 * 
	 * @return 클라이언트 FinalChallengeParams 양식으로 전송한 데이터
	 */
	public FinalChallengeParams getFCParams() {
		return this.fcp;
	}

	/**
	 * RegistrationResponse 에 포함된 ServerData 리턴
	 * 
	 * @return serverData
	 */
	public String getServerData() {
		return regResp.getHeader().getServerData();
	}

	/**
	 * RegistrationResponse 에 serverData 포함 여부 리턴
	 * 
	 * @return boolean
	 */
	public boolean hasServerData() {
		if (regResp.getHeader().getServerData() != null) {
			return true;
		}

		return false;
	}

	/**
	 * 클라이언트가 전송한 assertions 패킷 데이터 파싱
	 *
	 * @return Error Code
	 */
	public int parseAssertions() {
		// Stops at the first assertion whose TLV fails to parse. The 0 is returned only when every
		// assertion parsed.
		for (int i = 0; i < assertions.size(); i++) {
			AuthenticatorRegistrationAssertion assertion = assertions.get(i);
			if (!assertion.parseTLV()) {
				throw new UAFException(1400, "Assertion parsing error");
			}
		}

		return 0;
	}

	/**
	 * RegistrationResponse 데이터 파싱
	 * 
	 * @param regResp	클라이언트 RegistrationResponse 양식으로 전송한 데이터
	 */
	public void parseMessage(String regResp) {
		// Order matters: the header op is checked before fcParams is decoded, and size() reads
		// this.regResp, so the empty check has to follow fromJSON. Decode and fcp validation
		// failures become UAFException 1400.
		this.regResp = new RegistrationResponse();
		try {
			this.regResp.fromJSON(regResp);
		} catch (Exception e) {
			throw new UAFException(1400,
					e.getMessage());
		}

		// Not inside a try, so whatever validate throws propagates as is instead of being
		// converted to 1400.
		this.regResp.validate();
		Operation op = this.regResp.getHeader().getOp();
		if (op.equals(Operation.Reg) == false) {
			throw new UAFException(1400,
					"Not a registration message");
		}
		
		String fcParams = this.regResp.getFCParams();

		this.fcp = new FinalChallengeParams();
		try {
			this.fcp.fromJSON(fcParams);
		} catch (Exception e) {
			throw new UAFException(1400,
					e.getMessage());
		}

		try {
			this.fcp.validate();
		} catch (InvalidException e) {
			throw new UAFException(1400,
					e.getMessage());
		}

		// Checked on the raw message array before copying, so an empty assertions array is
		// rejected before any TLV parsing.
		if (size() == 0) {
			throw new UAFException(1400,
					"Empty assertion");
		}

		setAssertions(this.regResp.getAssertions());

		parseAssertions();
	}

	/**
	 * 서버가 제공한 FinalChallengeParams 을 객체에 세팅
	 *
	 * @param fcp 서버가 제공한 fcp
	 */
	public void setFCParams(FinalChallengeParams fcp) {
		this.fcpFromServer = fcp;
	}

	/**
	 * MetadataStatement 을 객체에 저장
	 * 
	 * @param mStatements	MetadataStatement 리스트
	 */
	public void setMetadataStatements(Map<String, MetadataStatement> mStatements) {
		this.mStatements = mStatements;
	}

	/**
	 * 서버 정책을 객체에 세팅
	 * 
	 * @param serverPolicy 서버 정책
	 */
	public void setServerPolicy(Policy serverPolicy) {
		this.serverPolicy = serverPolicy;
	}

	/**
	 * RegistrationResponse 에 포함된 assertion 개수 리턴
	 * 
	 * @return assertion 개수
	 */
	public int size() {
		return regResp.getAssertions().length;
	}

	/**
	 * channel binding 설정 변경
	 */
	public void turnChannelBindingOff() {
		channelBindingOn = false;
	}

	/**
	 * path validation 설정 변경
	 */
	public void turnPathValidationOff() {
		pathValidationOn = false;
	}

	/**
	 * RegistrationResponse 에 포함된 Assertion 구조체 verifiy
	 * 		개별 Assertion 구조체 Verification Processing
	 * 
	 * @return	검증에 성공한 Assertion 배열, 없으면 null
	 */
	public AuthenticatorRegistrationAssertion[] verify() {
		// Runs before the loop and outside its try, so an exception here stops verification of
		// every assertion.
		fcp.verify(fcpFromServer, channelBindingOn);

		int size = assertions.size();
		ArrayList<AuthenticatorRegistrationAssertion> regAssertions = new ArrayList<AuthenticatorRegistrationAssertion>();
		for (int i = 0; i < size; i++) {
			AuthenticatorRegistrationAssertion assertion = assertions.get(i);
			// A UAFException from one assertion drops only that assertion; the rest are still
			// verified.
			try {
				if (verifyAssertion(assertion)) {
					regAssertions.add(assertion);
				}
			} catch (UAFException e) {
				assertion.getAAID();
			}
		}

		// Null, not an empty array, means no assertion passed.
		if (regAssertions.size() == 0) {
			return null;
		}

		return regAssertions.toArray(new AuthenticatorRegistrationAssertion[regAssertions
				.size()]);
	}

	/**
	 * 개별 타입의 Assertion 정보에 대한 Verification
	 *
	 * @param assertion 클라이언트가 전송한 최초 Assertion 정보
	 * @return result
	 */
	public boolean verifyAssertion(AuthenticatorRegistrationAssertion assertion) {
		// Checks run in a fixed order: metadata present (1480), AAID in server policy (1480), then
		// attestation type supported (1492). Each failure throws before the signature is checked.
		String aaid = assertion.getAAID();

		MetadataStatement metadataStmt = this.mStatements.get(aaid);
		if (metadataStmt == null) {
			throw new UAFException(1480,
					"No MetadataStatement for AAID: " + aaid);
		}

		if (serverPolicy.findAAID(aaid) == null) {
			throw new UAFException(1480,
					"AAID not in the server policy");
		}

		short attType = assertion.getAttestationType();

		if (checkAttestationType(metadataStmt.getAttestationTypes(), attType) == false) {
			throw new UAFException(
					1492,
					"Unsupported AttestationType");
		}

		// The hash of this message's fcParams string is set before verify so the assertion checks
		// against the FinalChallengeParams the client actually sent.
		assertion.setFCHHash(regResp.getFCPHash());

		return assertion.verify(metadataStmt, pathValidationOn);
	}

	/**
	 * serverData 을 통한 validation 처리
	 * 
	 * @param appID		RegistrationRequest 에 전송한 app id
	 * @param key			서버에서 생성한 임시 key
	 * @return				Error Code
	 */
	public int verifyServerData(String appID, String key) {
		// The HMAC covers appID and the challenge from the client's FinalChallengeParams, so
		// parseMessage must have run. A mismatch returns 1491 instead of throwing.
		ServerData sd = new ServerData(appID, getChallenge());

		boolean result = sd.verifyHMAC(regResp.getHeader().getServerData(), key);

		if (result == false) {
			return 1491;
		}
		return 0;
	}
}
