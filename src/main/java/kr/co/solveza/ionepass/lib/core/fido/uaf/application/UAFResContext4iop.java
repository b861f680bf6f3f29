/*
 * Holds response-side device id, device type, package name and user name, converted to and from
 * JSON through GJson.gson; fromJSON rethrows a syntax error as an undeclared checked Exception.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import com.google.gson.JsonSyntaxException;

public class UAFResContext4iop {
	/**
	 * Unlike UAFResContext, these fields start as null rather than empty strings.
	 */
	public String deviceId;	// 디바이스의 아이디
	public String deviceType;
	public String pkgName;
	public String userName;

	public static UAFResContext4iop fromJSON(String json) {
		try {
			UAFResContext4iop dc;
			try {
				dc = GJson.gson.fromJson(json, UAFResContext4iop.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}

			return dc;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }

	public String	getDeviceId() {
		return deviceId;
	}

	public String	getDeviceType() {
		return deviceType;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Always returns false, so this context never counts as empty, even when every field is null.
	 */
	public boolean isEmpty() {
		return false;
	}
	
	public void	setDeviceId(String deviceId) {
		this.deviceId	= deviceId;
	}

	public void	setDeviceType(String deviceType) {
		this.deviceType	= deviceType;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
