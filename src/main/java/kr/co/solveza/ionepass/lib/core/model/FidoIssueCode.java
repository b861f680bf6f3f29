/*
 * Carries the result of issuing a code: a return code, the code and its expiry. Both string fields
 * may arrive Base64-encoded. Calling set() once replaces them in place with their UTF-8 decoded
 * text, and toString prints whatever the fields hold at that moment.
 */
package kr.co.solveza.ionepass.lib.core.model;

import java.nio.charset.StandardCharsets;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64Helper;

/**
 * 코드 발급 정보
 * <br>
 */

public class FidoIssueCode {

    public String returnCode;          // 결과 코드
    public String issueCode;           // 발급코드 (base64 인코딩 문자열)
    public String issueCodeExpired;    // 발급코드 만료시간

    public String getIssueCode() {
        return issueCode;
    }

    public String getIssueCodeExpired() {
        return issueCodeExpired;
    }

    public String getReturnCode() {
        return this.returnCode;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setIssueCodeExpired(String issueCodeExpired) {
        this.issueCodeExpired = issueCodeExpired;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * 필드 값을 디코딩해서 설정
     */
    public void set() {
        // Decoding overwrites the field, so a second call to set() decodes an already-decoded
        // value again. A null field is skipped, and if decoding throws, the field keeps its
        // original text and no error reaches the caller.
        if(this.issueCode != null) {
            try {
                this.issueCode = new String(Base64Helper.decode(this.issueCode.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            }catch(Exception e) {

            }
        }

        // The expiry is handled on its own, so one field can end up decoded while the other stays
        // encoded.
        if(this.issueCodeExpired != null){
            try {
                this.issueCodeExpired = new String(Base64Helper.decode(this.issueCodeExpired.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            }catch(Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        return "FidoIssueCode{" +
                "returnCode='" + returnCode + '\'' +
                ", issueCode='" + issueCode + '\'' +
                ", issueCodeExpired='" + issueCodeExpired + '\'' +
                '}';
    }
}
