/*
 * Holds a response-side operation name and the device identity, moving them to and from JSON
 * through GJson.gson. setDeviceInfo fills the device fields from an Android Context with the type
 * fixed to "AD", and isEmpty reports empty while op is null.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import android.content.Context;

import kr.co.solveza.ionepass.lib.core.fido.utils.CommonUtils;
import com.google.gson.JsonSyntaxException;

public class UAFResContext {
	public String op;
	/**
	 * Device fields start as empty strings rather than null, so they hold "" until setDeviceInfo,
	 * a direct assignment or fromJSON sets them.
	 */
	public String deviceId		= "";	// 디바이스의 아이디
	public String deviceType	= "";
	public String pkgName		= "";
	public String model		= "";

	public static UAFResContext fromJSON(String json) {
		try {
			UAFResContext dc;
			try {
				dc = GJson.gson.fromJson(json, UAFResContext.class);
			} catch (JsonSyntaxException e) {
				throw new Exception("JSON 문자열에 오류가 있음");
			}

			return dc;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
    }


	public String	getOp() {
		return op;
	}

	public boolean isEmpty() {
		return (op == null);
	}

	public void setDeviceInfo(Context context) {
		deviceId = CommonUtils.getAndroidId(context);
		deviceType = "AD";
		pkgName = CommonUtils.getPackageName(context);
		model = CommonUtils.getModel(context);
	}

	public void setOp(String op) {
		this.op	= op;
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
