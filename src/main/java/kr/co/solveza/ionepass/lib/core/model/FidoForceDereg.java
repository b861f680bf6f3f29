package kr.co.solveza.ionepass.lib.core.model;

/**
 * 인증정보 강제 삭제 결과 (ForceDereg)
 */
public class FidoForceDereg {
    public String returnCode; //결과 코드

    public String getReturnCode() {
        return returnCode;
    }
}
