/*
 * Holds the username, device id, transaction text and registration data of one request context,
 * with JSON conversion through GJson. transactionText is stored encoded: the setters write the
 * Base64URL form, toJSON carries that form, and the getter decodes it back to UTF-8 text; the
 * other three fields pass through unchanged.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.core.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

public class RpContext {
	public String username;
	public String deviceId;
	public String transactionText;
	public String registrationData;


	/**
	 * Null or empty input gives null; malformed JSON is rethrown unchecked as a plain Exception
	 * with a fixed message.
	 */
	public static RpContext fromJSON(String json) {
		try {
			RpContext rpContext = null;
			rpContext = GJson.gson.fromJson(json, RpContext.class);

			return rpContext;
		} catch(JsonSyntaxException jse) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getRegistrationData() {
		return registrationData;
	}

	/**
	 * A value set from "hi" decodes to bytes 0x68 0x69 and returns "hi"; a value read straight
	 * from JSON is decoded the same way, so it must already be Base64URL.
	 */
	public String getTransactionText() {
		byte[] rawResult;
		if (transactionText == null) {
			return null;
		} else {
			rawResult = Base64URLHelper.decode(transactionText);
			try {
				return new String(rawResult, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Looks at the stored fields only, so registrationData alone makes the context non-empty.
	 */
	public boolean isEmpty() {
		return (deviceId == null && username == null && registrationData == null && transactionText == null);
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setRegistrationData(String registrationData) {
		this.registrationData = registrationData;
	}

	public void setTransactionText(String transactionText) {
		// SDK에서 입력한 문자를 UTF-8로 변환하고 Base64URL로 변환함
		byte[] rawText;

		// A null argument keeps the earlier encoded value rather than clearing it.
		if (transactionText != null) {
			try {
				rawText = transactionText.getBytes("UTF-8");
				this.transactionText = Base64URLHelper.encodeToString(rawText);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores arbitrary bytes encoded; the string getter decodes them as UTF-8.
	 */
	public void setTransactionText(byte[] data) {
		if (data != null) {
			this.transactionText = Base64URLHelper.encodeToString(data);
		}
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String toJSON() {
		return GJson.gson.toJson(this);
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
