/*
 * Holds registration data, a device id, a user name and a transaction text as a JSON-mapped value
 * built by a static factory. The transaction text is stored Base64URL-encoded, so the JSON carries
 * the encoded form. The setters encode, and getTransactionText decodes back to UTF-8.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

public class RpContext 
{
	public String registrationData;

	public String deviceId;

	public String userName;

	public String transactionText;

	public static RpContext fromJSON(String body) {
		RpContext ret = null;
		try {
			// Malformed JSON is rethrown as an undeclared checked Exception. Empty input returns
			// null instead of an instance.
			ret = GJson.gson.fromJson(body, RpContext.class);
		} catch (JsonSyntaxException s) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
		return ret;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getRegistrationData() {
		return registrationData;
	}

	public String getTransactionText() {
		if (transactionText == null)
			return null;

		byte[] b = Base64URLHelper.decode(transactionText);
		String s = null;
		try {
			s = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isEmpty() {
		// True only when all four fields are null. An empty string still counts as present.
		return deviceId == null && userName == null && registrationData == null && transactionText == null;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setRegistrationData(String registrationData) {
		this.registrationData = registrationData;
	}

	public void setTransactionText(String transactionText) {
		// A null argument keeps the earlier value instead of clearing it.
		if (transactionText != null) {
			try {
				this.transactionText = Base64URLHelper.encodeToString(transactionText.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Encodes the raw bytes directly with no UTF-8 step, and getTransactionText later reads them
	 * back as UTF-8.
	 */
	public void setTransactionText(byte[] transactionText) {
		if (transactionText != null) {
			this.transactionText = Base64URLHelper.encodeToString(transactionText);
		}
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	/**
	 * Throws a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
