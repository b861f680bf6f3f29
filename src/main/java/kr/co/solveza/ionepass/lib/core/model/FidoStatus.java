/*
 * Wraps the result of a code lookup: a return code plus FidoStatusData. set() hands decoding to
 * the nested data, and toString prints that data through its own toString, or as empty when it is
 * absent.
 */
package kr.co.solveza.ionepass.lib.core.model;

/**
 * 코드 조회 결과
 * <br/>
 */

public class FidoStatus {

    public String returnCode; //결과 코드

    public FidoStatusData data; // 코드 상태 데이터

    public FidoStatusData getData() {
        return data;
    }

    public String getReturnCode() {
        return returnCode;
    }
    public void setData(FidoStatusData data) {
        this.data = data;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * 필드 값을 디코딩해서 설정
     */
    public void set() {
        if(this.data != null) {
            try {
                // Any exception from the nested decode is dropped, and data keeps whatever values
                // it had when the exception was thrown.
                this.data.set();
            }catch(Exception e) {

            }
        }
    }

    @Override
    public String toString() {
        String dataStr = "";

        if(this.data != null) {
            dataStr = this.data.toString();
        }

        return "FidoStatus{" +
                "returnCode='" + returnCode + '\'' +
                ", data=" + dataStr +
                '}';
    }
}
