/*
 * Holds a server result: a return code, a title, a message, an external identifier and the
 * issued-code details as a nested FidoAuthTid. Apart from isRemaining, the members only store and
 * return values.
 */
package kr.co.solveza.ionepass.lib.core.model;

public class FidoResultData {
    public String returnCode; //결과 코드
    public String title; //결과 타이틀
    public String msg; //결과 메시지
    public String externalIdentifier;
    public FidoAuthTid authReqContents; // 코드 발급 정보

    public FidoAuthTid getAuthReqContents() {
        return authReqContents;
    }

    public String getExternalIdentifier() {
        return externalIdentifier;
    }

    public String getMsg() {
        return msg;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRemaining() {
        // Returns true only for the exact return code "0000". A null code or any other text,
        // including padded text, gives false.
        if (returnCode != null && returnCode.equals("0000")) {
            return true;
        }
        return false;
    }

    public void setAuthReqContents(FidoAuthTid authReqContents) {
        this.authReqContents = authReqContents;
    }

    public void setExternalIdentifier(String externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
