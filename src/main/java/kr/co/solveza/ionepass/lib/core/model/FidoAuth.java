package kr.co.solveza.ionepass.lib.core.model;

/**
 * 푸시 인증 요청 결과 (push_notification)
 */
public class FidoAuth {
    public String returnCode; //결과 코드

    public String getReturnCode() {
        return returnCode;
    }
}
