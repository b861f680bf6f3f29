package kr.co.solveza.ionepass.lib.core.fido.uaf.protocol;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.ObjectCheck;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.UAFArray;
import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Util;

/*
 * 트랜잭션 통신 메시지 형식
 */
public class OperationHeader implements UAFObject {

	public final int appIDSize = 512;
	public final int serverDataSize = 1536;

	public Version upv;
	public Operation op;
	public String appID;
	public String serverData;
	public Extension[] exts;

	public OperationHeader() {
		super();
		// A new header always starts with a Version; fromJSON replaces it with the parsed one.
		this.upv = new Version();
	}

	/*
	 * 저장되어 있는 확장자 필드 데이터 추가
	 * 
	 * @param newRecord
	 */
	public void addExtension(Extension newRecord) {
		// The array grows by one on each add, and the first add creates a one-element array.
		if (exts == null) {
			exts = new Extension[1];
			exts[0] = newRecord;
		} else {
			exts = (Extension[]) UAFArray.addObject(newRecord, exts);
		}
	}

	/*
	 * 저장된 형식으로 JSON 데이터를 해석하여 OperationHeader 객체를 초기화
	 */
	public void fromJSON(String jsonStr) {
		OperationHeader res = Util.gson.fromJson(jsonStr, OperationHeader.class);
		this.setVersion(res.getVersion());
		this.setOp(res.getOp());
		this.setAppID(res.getAppID());
		this.setServerData(res.getServerData());
		this.setExtensions(res.getExtensions());
	}

	/*
	 * 멤버 변수 -> 애플리케이션ID
	 * 
	 * @return
	 */
	public String getAppID() {
		return appID;
	}

	/*
	 * 멤버 변수 -> 확장자 필드
	 * 
	 * @return
	 */
	public Extension[] getExtensions() {
		return exts;
	}

	/*
	 * 멤버 변수 -> FIDO 프로토콜 타입
	 * 
	 * @return
	 */
	public Operation getOp() {
		return op;
	}

	/*
	 * 멤버 변수 -> 서버 데이터
	 * 
	 * @return
	 */
	public String getServerData() {
		return serverData;
	}

	/*
	 * 멤버 변수 -> FIDO 프로토콜 버전
	 * 
	 * @return
	 */
	public Version getVersion() {
		return upv;
	}

	/*
	 * 멤버 변수 -> 애플리케이션 ID
	 * 
	 * @param appID
	 */
	public void setAppID(String appID) {
		this.appID = appID;
	}

	/*
	 * 멤버 변수 -> 확장자 필드
	 * 
	 * @param ext
	 */
	public void setExtensions(Extension[] ext) {
		this.exts = ext;
	}

	/*
	 * 멤버 변수 -> FIDO 프로토콜 타입
	 * 
	 * @param op
	 */
	public void setOp(Operation op) {
		this.op = op;
	}

	/*
	 * 멤버 변수 -> 서버 데이터
	 * 
	 * @param serverData
	 */
	public void setServerData(String serverData) {
		this.serverData = serverData;
	}

	/*
	 * 멤버 변수 -> FIDO 프로토콜 버전
	 * 
	 * @param upv
	 */
	public void setVersion(Version upv) {
		this.upv = upv;
	}

	/*
	 * 객체를 JSON형태로 변환
	 */
	public String toJSON() {
		String jsonStr = Util.gson.toJson(this);
		return jsonStr;
	}

	/*
	 * JSON형태의 데이터 보유자 형식을 점검하는 함수
	 */
	public void validate() {
		ObjectCheck check = new ObjectCheck(OperationHeader.class.getName());
		// upv
		check.setObject(this.upv);
		check.nullCheck();
		check.missingCheck();
		// The nested version is validated after its null and missing checks.
		this.upv.validate();
		// op
		check.setObject(this.op);
		check.nullCheck();
		check.emptyCheck();
		// appID
		check.setObject(this.appID);
		// appID and serverData are optional. Their size limits of 512 and 1536 apply only when
		// they are present.
		if (this.appID != null)
			check.bufferMaxCheck(this.appIDSize);
		// serverData
		check.setObject(this.serverData);
		if (this.serverData != null) {
			check.bufferMaxCheck(this.serverDataSize);
		}
	}
}
