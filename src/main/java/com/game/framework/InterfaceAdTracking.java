/*
 * Contract for ad-tracking plugins: reports of registration, login and payment, named events with
 * optional string parameters, a check for supported functions, and version strings.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceAdTracking {
	public void onRegister(String userId);

	public void onLogin(Hashtable<String, String> params);

	public void onPay(Hashtable<String, String> params);

	public void trackEvent(String eventID);

	public void trackEvent(String eventID, Hashtable<String, String> params);

	public boolean isFunctionSupported(String functionName);

	public String getPluginVersion();

	public String getSDKVersion();
}
