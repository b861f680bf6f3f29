/*
 * Callback that reports success, or failure with a code and message, for an integer type.
 */
package kr.co.solveza.ionepass.lib.core.listener;

public interface IOnePassLibListener {
	public void didSuccess(int type);
	public void didError(int type, String errorCode, String errorMessage);
}
