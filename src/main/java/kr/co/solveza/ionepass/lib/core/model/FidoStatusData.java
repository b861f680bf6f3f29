/*
 * Holds the state of an issued code from a status lookup: its status, the code, its expiry, a
 * failure count and two flags for expiry and exceeded failures, all kept as strings. set()
 * Base64-decodes issueCode in place. FidoStatus.set() is what calls it, and toString lists every
 * field.
 */
package kr.co.solveza.ionepass.lib.core.model;

import java.nio.charset.StandardCharsets;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64Helper;

public class FidoStatusData {

    public String status;              // 발급코드 상태값
    public String issueCode;           // 발급코드 (base64 인코딩 문자열)
    public String issueCodeExpired;    // 발급코드 만료시간
    /**
     * The failure count is kept as a string, so callers must parse it themselves and handle null
     * or non-numeric text.
     */
    public String issueCodeFailCnt;    // 발급코드 실패횟수
    public String issueCodeExpiredYn;  // 발급코드 만료 여부
    public String issueCodeFailExceedYn; // 발급코드 실패횟수 초과 여부

    public String getIssueCode() {
        return issueCode;
    }

    public String getIssueCodeExpired() {
        return issueCodeExpired;
    }

    public String getIssueCodeExpiredYn() {
        return issueCodeExpiredYn;
    }

    public String getIssueCodeFailCnt() {
        return issueCodeFailCnt;
    }

    public String getIssueCodeFailExceedYn() {
        return issueCodeFailExceedYn;
    }

    public String getStatus() {
        return status;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setIssueCodeExpired(String issueCodeExpired) {
        this.issueCodeExpired = issueCodeExpired;
    }

    public void setIssueCodeExpiredYn(String issueCodeExpiredYn) {
        this.issueCodeExpiredYn = issueCodeExpiredYn;
    }

    public void setIssueCodeFailCnt(String issueCodeFailCnt) {
        this.issueCodeFailCnt = issueCodeFailCnt;
    }

    public void setIssueCodeFailExceedYn(String issueCodeFailExceedYn) {
        this.issueCodeFailExceedYn = issueCodeFailExceedYn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 필드 값을 디코딩해서 설정
     */
    public void set() {
        // Only issueCode is decoded here; issueCodeExpired and the other fields keep their
        // received text. A null code is skipped. A decode that throws leaves the original value in
        // place, so afterwards a caller cannot tell decoded text from undecoded text.
        if(this.issueCode != null) {
            try {
                this.issueCode = new String(Base64Helper.decode(this.issueCode.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            }catch(Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        return "FidoStatusData{" +
                "status='" + status + '\'' +
                ", issueCode='" + issueCode + '\'' +
                ", issueCodeExpired='" + issueCodeExpired + '\'' +
                ", issueCodeFailCnt='" + issueCodeFailCnt + '\'' +
                ", issueCodeExpiredYn='" + issueCodeExpiredYn + '\'' +
                ", issueCodeFailExceedYn='" + issueCodeFailExceedYn + '\'' +
                '}';
    }
}
