package kr.co.solveza.ionepass.lib.network;

/**
 * Callback of the NetworkRequest calls: the body on success, or an error code and message.
 */
public interface NetworkListener {
	void handleSuccess(String response, String extra);

	void handleError(String errorCode, String errorMessage);
}
