/*
 * Receives the outcome of an SDK init as a code and message, which the wrappers send as 5 for
 * success and 6 for failure.
 */
package com.game.framework;

public interface ILoginCallback {
	public void onSuccessed(int ret, String msg);

	public void onFailed(int ret, String msg);
}
