/*
 * Maps numeric UAF status codes to fixed English messages through one switch in getStatusMessage;
 * the int constants serve both as its case labels and as values callers can compare against.
 */
package kr.co.solveza.ionepass.lib.core.fido.uaf.application;

public class StatusCode {
	/**
	 * OK (0) is a separate value from SUCCESS (1200), and getStatusMessage has cases only for the
	 * 1xxx constants.
	 */
	public static final int OK		= 0;
	public static final int SUCCESS	= 1200;
	public static final int E1202	= 1202;
	public static final int E1400	= 1400;
	public static final int E1401	= 1401;
	public static final int E1403	= 1403;
	public static final int E1404	= 1404;
	public static final int E1408	= 1408;
	public static final int E1480	= 1480;
	public static final int E1481	= 1481;
	public static final int E1490	= 1490;
	public static final int E1491	= 1491;
	public static final int E1492	= 1492;
	public static final int E1493	= 1493;
	public static final int E1494	= 1494;
	public static final int E1495	= 1495;
	public static final int E1496	= 1496;
	public static final int E1497	= 1497;
	public static final int E1498	= 1498;
	public static final int E1500	= 1500;
	
	

	/**
	 * Returns the message for a listed code and the default text for any other value, including
	 * OK. For example, 1200 gives the success message, while 0 or 1299 gives the undefined-code
	 * message.
	 */
	public static String getStatusMessage(int statusCode) {
		
		String statusMessage = "";
		
		switch (statusCode) {
			case SUCCESS:
				statusMessage = "Operation completed successfully.";
				break;
			case E1202:
				statusMessage = "Message accepted, but not completed at this time.";
				break;
			case E1400:
				statusMessage = "Bad Request.";
				break;
			case E1401:
				statusMessage = "Unauthorized.";
				break;
			case E1403:
				statusMessage = "Forbidden.";
				break;
			case E1404:
				statusMessage = "Not Found.";
				break;
			case E1408:
				statusMessage = "Request Timeout.";
				break;
			case E1480:
				statusMessage = "Unknown AAID.";
				break;
			case E1481:
				statusMessage = "Unknown KeyID.";
				break;
			case E1490:
				statusMessage = "Channel Binding Refused.";
				break;
			case E1491:
				statusMessage = "Request Invalid.";
				break;
			case E1492:
				statusMessage = "Unacceptable Authenticator.";
				break;
			case E1493:
				statusMessage = "Revoked Authenticator.";
				break;
			case E1494:
				statusMessage = "Unacceptable Key.";
				break;
			case E1495:
				statusMessage = "Unacceptable Algorithm.";
				break;
			case E1496:
				statusMessage = "Unacceptable Attestation.";
				break;
			case E1497:
				statusMessage = "Unacceptable Client Capabilities.";
				break;
			case E1498:
				statusMessage = "Unacceptable Content.";
				break;
			case E1500:
				// Unlike the other messages, this one ends with a colon and a space rather than a
				// full stop.
				statusMessage = "Server Error: ";
				break;
			default:
				statusMessage = "Undefined status code. (Error)";
				break;
		}
		
		return statusMessage;
	}

}
