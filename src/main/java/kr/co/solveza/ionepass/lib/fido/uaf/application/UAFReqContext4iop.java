/*
 * Request context carrying user, device and transaction details, including a second device pair.
 * It is mapped to JSON through GJson.gson, with each field under its own name unless that Gson
 * instance sets a naming policy. fromJSON reports malformed JSON as a checked Exception with a
 * fixed message.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFReqContext4iop {

    public static UAFReqContext4iop fromJSON(String jsonString) {
        try {
            // A field that is missing or null in the JSON leaves the matching property null,
            // including userVerification.
            return GJson.gson.fromJson(jsonString, UAFReqContext4iop.class);
        }
        catch (JsonSyntaxException e) {
            // JsonSyntaxException 예외 처리
            throw rethrow(new Exception("JSON 문자열에 오류가 있음"));
        }
    }

    public String issueCode;
    /**
     * Kept upper-case so the JSON key is AAID as written; renaming the field would rename the key
     * unless GJson.gson maps names.
     */
    public String AAID;
    public String deviceId;
    public String deviceType;
    public String pkgName;
    public String model;


    public String transaction;
    public String userName;
    public String tranInfo;
    /**
     * Boxed Long, so an absent value stays null; unboxing it to long without a check would throw
     * NullPointerException.
     */
    public Long userVerification;
    public String alias;           // 사용자 기기이름.

    // 기기이전때 사용.
    public String newDeviceId;
    /**
     * Paired with newDeviceId; both stay null unless they are set or present in the JSON.
     */
    public String newDeviceType;

    public String getAAID() {
        return AAID;
    }

    public String getAlias() {
        return alias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public String getModel() {
        return model;
    }

    public String getNewDeviceId() {
        return newDeviceId;
    }

    public String getNewDeviceType() {
        return newDeviceType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getTranInfo() {
        return tranInfo;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getUserName() {
        return userName;
    }

    public Long getUserVerification() {
        return userVerification;
    }

    /**
     * Only userName decides emptiness; device, AAID and transaction fields are ignored, so a
     * context with them set but no userName still counts as empty.
     */
    public boolean isEmpty() {
        return ( userName == null );
    }

    public void setAAID(String AAID) {
        this.AAID = AAID;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setIssueCode(String issueCode) {
        this.issueCode = issueCode;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
    }

    public void setNewDeviceType(String newDeviceType) {
        this.newDeviceType = newDeviceType;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTranInfo(String tranInfo) {
        this.tranInfo = tranInfo;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserVerification(Long userVerification) {
        this.userVerification = userVerification;
    }

    public String toJSON() {
        return GJson.gson.toJson(this);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to T, inferred as RuntimeException at the call site, lets the checked Exception
        // pass as unchecked; the method never returns, so the throw at the call site only
        // satisfies the compiler.
        throw (T) thrown;
    }

}
