/*
 * Carries user, device and policy identifiers, a transaction text and a channel binding as a
 * JSON-mapped value built by a static factory. The transaction text is kept Base64URL-encoded in
 * its field. The JSON form therefore holds the encoded value: both setters encode their input, and
 * the getter decodes it back to a UTF-8 string. Parsing and output use the shared Gson instance
 * from GJson.
 */
package kr.co.solveza.ionepass.lib.fido.uaf.application;

import java.io.UnsupportedEncodingException;

import kr.co.solveza.ionepass.lib.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;

/**
 * 설명 : string, typically a JSON structure from which the policy creation server
 * have obtained the transactionContent.
 * 
 */
public class FidoContext 
{
	/**
	 * 사용자 식별자 ?
	 */
	public String userID;

	/**
	 * 디바이스 식별자
	 */
	public String deviceID;

	/**
	 * 정책식별자
	 */
	public String policyID;

	/**
	 * 트랜젝션 텍스트
	 */
	public String transactionText;
	
	/**
	 * 채널 바인딩
	 */
	public String channelBinding;
	
	public static FidoContext fromJSON(String body) {
		FidoContext ret = null;
		try {
			// Malformed JSON is rethrown as a plain checked Exception that is not declared. Empty
			// input returns null rather than an instance.
			ret = GJson.gson.fromJson(body, FidoContext.class);
		} catch (JsonSyntaxException s) {
			throw sneakyThrow(new Exception("JSON 문자열에 오류가 있음"));
		}
		return ret;
	}

	public String getChannelBinding() {
		return channelBinding;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getPolicyID() {
		return policyID;
	}

	public String getTransactionText() {
		if (transactionText == null)
			return null;

		// Reverses the setter's encoding: after setTransactionText("hi"), this returns "hi".
		byte[] b = Base64URLHelper.decode(transactionText);
		String s = null;
		try {
			s = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * True only when all five fields are null. An empty string in any field makes the context
	 * non-empty.
	 */
	public boolean isEmpty() {
		return userID == null && deviceID == null && policyID == null && transactionText == null
				&& channelBinding == null;
	}

	public void setChannelBinding(String channleBinding) {
		this.channelBinding = channleBinding;
	}
	
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}

	public void setTransactionText(String transactionText) {
		// A null argument leaves the previous value in place rather than clearing it.
		if (transactionText != null) {
			try {
				this.transactionText = Base64URLHelper.encodeToString(transactionText.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setTransactionText(byte[] transactionText) {
		if (transactionText != null) {
			this.transactionText = Base64URLHelper.encodeToString(transactionText);
		}
	}

	public void setUserID(String userID) {
		this.userID = userID;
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
