package kr.co.solveza.ionepass.lib.core.fido.uaf.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * RP server paths of the UAF exchange, under the server base URL. A stand-in RP server serves
 * the same paths (these constants).
 */
public class EndPoints {
	public static final String REQUEST_PATH = "/rpserver/uaf/request";
	public static final String RESPONSE_PATH = "/rpserver/uaf/response";
	public static final String OTP_PATH = "/otp";

	public static String getRequestEndpointI(Context context, String server) {
		return server + REQUEST_PATH;
	}

	public static String getResponseEndpointI(Context context, String server) {
		return server + RESPONSE_PATH;
	}

	/** The user id goes as base64url of its UTF-8 bytes, like the other query values. */
	public static String getAuthOtpURL(String responseEndpoint, String userId) {
		return responseEndpoint + OTP_PATH + "?userName="
				+ Base64URLHelper.encodeToString(userId.getBytes(StandardCharsets.UTF_8));
	}
}
