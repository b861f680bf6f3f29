/*
 * Holds one registration record in memory. Nine fields mirror the columns of registerinfotbl and
 * are filled through plain setters. One more field, rawKeyHandle, has no column in that table and
 * is not printed by toString. The aaid value ties a record to a row in authenticatorinfotbl.
 */
package kr.co.solveza.ionepass.lib.fido.authenticator.common.asm.db;

import kr.co.solveza.ionepass.lib.fido.authenticator.common.auth.utility.RawKeyHandle;

public class ASMRegisterInfo {

    /**
     * Must match an aaid already in authenticatorinfotbl, because the register table declares a
     * foreign key on this column.
     */
    public String AAID;                     /* Authenticator IDentifier */
    public String customerCd;
    public int userSelectVerification;
    public String callerId;
    public String personaId;
    public String appId;
    /**
     * keyHandle and keyId come from the only nullable columns of the register table, so either may
     * be null after loading.
     */
    public String keyHandle;
    public String keyId;                    /* Key Identifier */
    /**
     * Stored in an INTEGER column that is read back with getLong, so the full long range
     * round-trips.
     */
    public long currentTimeStamp;
    /**
     * Exists only on this object: the register table has no matching column and toString leaves it
     * out, so it is lost unless the caller keeps it elsewhere.
     */
    public RawKeyHandle rawKeyHandle;

    public String getAAID() {
        return AAID;
    }

    public String getCustomerCd() {
        return customerCd;
    }

    public int getUserSelectVerification() {
        return userSelectVerification;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getPersonaId() {
        return personaId;
    }

    public String getAppId() {
        return appId;
    }

    public String getKeyHandle() {
        return keyHandle;
    }

    public String getKeyId() {
        return keyId;
    }

    public long getCurrentTimeStamp() {
        return currentTimeStamp;
    }

    public void setAAID(String AAID) {
        this.AAID = AAID;
    }

    public void setCustomerCd(String customerCd) {
        this.customerCd = customerCd;
    }

    public void setUserSelectVerification(int userSelectVerification) {
        this.userSelectVerification = userSelectVerification;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setPersonaId(String personaId) {
        this.personaId = personaId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setKeyHandle(String keyHandle) {
        this.keyHandle = keyHandle;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setCurrentTimeStamp(long currentTimeStamp) {
        this.currentTimeStamp = currentTimeStamp;
    }

    public RawKeyHandle getRawKeyHandle() {
        return rawKeyHandle;
    }

    public void setRawKeyHandle(RawKeyHandle rawKeyHandle) {
        this.rawKeyHandle = rawKeyHandle;
    }

    @Override
    public String toString() {
        return "ASMRegisterInfo{" +
                "AAID='" + AAID + '\'' +
                ", customerCd='" + customerCd + '\'' +
                ", userSelectVerification=" + userSelectVerification +
                ", callerId='" + callerId + '\'' +
                ", personaId='" + personaId + '\'' +
                ", appId='" + appId + '\'' +
                ", keyHandle='" + keyHandle + '\'' +
                ", keyId='" + keyId + '\'' +
                ", currentTimeStamp=" + currentTimeStamp +
                '}';
    }
}
