/*
 * Callback pair reporting a success flag and a string result.
 */
package app.push;

public abstract class ResponseCallback {

	public abstract void onResult(boolean modol);

	public abstract void onResultObject(String modol);
}
