/*
 * Callback for an HTTP request made off the main thread, receiving either the response body or an
 * error notice when the request failed.
 */
package com.game.Util;

public interface SdkHttpListener {
	public void onResponse(String response);

	public void onError();
}
