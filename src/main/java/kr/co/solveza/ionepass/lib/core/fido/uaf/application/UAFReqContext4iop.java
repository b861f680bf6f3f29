/*
 * Holds request-side data for a current device (deviceId, deviceType, pkgName, model) and a new
 * device id and type. It also carries AAID, alias, user name, user verification, issue code,
 * tranInfo and transaction, converted to and from JSON through GJson.gson. Every field also has a
 * setter, and unlike UAFReqContext there is no method that fills device fields from an Android
 * Context.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFReqContext4iop {
    public String AAID;
    public String alias;
    public String issueCode;
    public String userName;
    /**
     * Boxed Long, so a value absent from the JSON stays null instead of becoming 0.
     */
    public Long userVerification;

    public String newDeviceId;
    public String newDeviceType;

    public String deviceId;
    public String deviceType;
    public String pkgName;
    public String model;

    public String tranInfo;
    public String transaction;

    /**
     * A JSON syntax error becomes a plain Exception that sneakyThrow rethrows without a throws
     * clause; other throwables pass through the same way.
     */
    public static UAFReqContext4iop fromJSON(String json) {
		try {
	        UAFReqContext4iop dc;
	        try {
				dc = GJson.gson.fromJson(json, UAFReqContext4iop.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}

	        return dc;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    public String getAAID() {
        return AAID;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserName() {
        return userName;
    }

    public Long getUserVerification() {
        return userVerification;
    }

    public String getNewDeviceId() {
        return newDeviceId;
    }

    public String getNewDeviceType() {
        return newDeviceType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getModel() {
        return model;
    }

    public String getTranInfo() {
        return tranInfo;
    }

    public String getTransaction() {
        return transaction;
    }

    /**
     * Only userName decides emptiness; all other fields are ignored.
     */
    public boolean isEmpty() {
        return userName == null;
    }

    public void setAAID(String AAID) {
        this.AAID = AAID;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserVerification(Long userVerification) {
        this.userVerification = userVerification;
    }

    public void setDeviceId(String deviceId) {
	    this.deviceId = deviceId;
    }

    public void setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
    }

    public void setNewDeviceType(String newDeviceType) {
        this.newDeviceType = newDeviceType;
    }

    public void setDeviceType(String deviceType) {
	    this.deviceType = deviceType;
    }

    public void setPkgName(String pkgName) {
	    this.pkgName = pkgName;
    }

    public void setModel(String model) {
	    this.model = model;
    }

	public void setTranInfo(String tranInfo) {
		this.tranInfo =tranInfo;
	}

    public void setIssueCode(String issueCode) {
		this.issueCode =issueCode;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String  toJSON() {
    	return GJson.gson.toJson(this);
    }

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original throwable is thrown as is and the
		// method never returns. The RuntimeException return type lets callers write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}
}
