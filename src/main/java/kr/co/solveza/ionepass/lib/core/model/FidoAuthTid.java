/*
 * Holds the details of an issued code that FidoResultData carries in authReqContents: branch,
 * service and user identifiers, plus the expiry given both as a timestamp and as remaining time.
 * The fields are public and also exposed through plain getters and setters, with no checks or
 * conversion.
 */
package kr.co.solveza.ionepass.lib.core.model;

/**
 * 코드 발급 정보
 * <br>
 */

public class FidoAuthTid {

    public String customerCode; // 지점 코드
    public String customerName; // 지점명
    public String serviceName; // 서비스명
    public String userId; //사용자 구분값
    /**
     * The two time fields are stored as given, and nothing here derives tsRemaining from
     * tsExpired, so a caller has to set each one itself.
     */
    public long tsExpired; //코드 만료 시간(타임스템프)
    public long tsRemaining; //코드 만료 시간(남은시간)

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public long getTsExpired() {
        return tsExpired;
    }

    public long getTsRemaining() {
        return tsRemaining;
    }

    public String getUserId() {
        return userId;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTsExpired(long tsExpired) {
        this.tsExpired = tsExpired;
    }

    public void setTsRemaining(long tsRemaining) {
        this.tsRemaining = tsRemaining;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
