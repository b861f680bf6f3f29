/*
 * Holds request-side user and device details (user name, tid, issue code, transaction and device
 * identity) and moves them to and from JSON through GJson.gson. setDeviceInfo fills the four
 * device fields from an Android Context. isEmpty treats the context as empty whenever username is
 * null, whatever the other fields hold.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import android.content.Context;
import android.util.Log;

import kr.co.solveza.ionepass.lib.core.fido.utils.CommonUtils;
import com.google.gson.JsonSyntaxException;

public class UAFReqContext {
    public final String TAG = UAFReqContext.class.getSimpleName();

    public String issueCode;
	public String username;
	public String tid;
    public String deviceId;
    public String deviceType;
    public String pkgName;
    public String model;
    public String transaction;

    /**
     * Wraps a JSON syntax error in a plain Exception with a message and rethrows it through
     * sneakyThrow. Callers can therefore receive a checked Exception that the signature does not
     * declare. Any other throwable is rethrown unchanged.
     */
    public static UAFReqContext fromJSON(String json) {
		try {
	        UAFReqContext dc;
	        try {
				dc = GJson.gson.fromJson(json, UAFReqContext.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}

	        return dc;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

    public String getUsername() {
        return username;
    }

	public String getTid() {
		return tid;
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

    /**
     * Only username is checked, so a context with device fields set but no username still counts
     * as empty.
     */
    public boolean isEmpty() {
		return  username == null;
	}
	
	public void setUsername(String username) {
		this.username	= username;
	}

	public void setTid(String tid) {
		this.tid	= tid;
	}

    public void setDeviceId(String deviceId) {
	    this.deviceId = deviceId;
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

	/**
	 * The device type is fixed to "AD" and the other three values come from CommonUtils; each
	 * value is then logged at error level.
	 */
	public void setDeviceInfo(Context context) {
		deviceId = CommonUtils.getAndroidId(context);
		deviceType = "AD";
		pkgName = CommonUtils.getPackageName(context);
		model = CommonUtils.getModel(context);
        Log.e(TAG, "Device정보");
        Log.e(TAG, "deviceId:" + deviceId);
        Log.e(TAG, "deviceType:" + deviceType);
        Log.e(TAG, "pkgName:" + pkgName);
        Log.e(TAG, "model:" + model);
	}

    public void setIssueCode(String issueCode) {
		this.issueCode =issueCode;
    }

	public String getIssueCode() {
		return issueCode;
	}

	public String getTransaction() {
		return transaction;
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
		throw (T) thrown;
	}
}
