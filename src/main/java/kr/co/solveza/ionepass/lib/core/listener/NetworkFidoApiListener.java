/*
 * Typed callback that receives either parsed response data or a result code and message.
 */
package kr.co.solveza.ionepass.lib.core.listener;

public interface NetworkFidoApiListener<T> {
	void success(T data);
	void error(String resultCode, String resultMessage);
}
