/*
 * Contract for analytics plugins: session start and stop, switches for crash capture and debug
 * mode, the session continue time, error and event logging with optional string parameters, timed
 * events with begin and end calls, and version strings.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceAnalytics {
	public void startSession();

	public void stopSession();

	public void setCaptureUncaughtException(boolean enabled);

	public void setDebugMode(boolean debug);

	public void setSessionContinueMillis(int millis);

	public void logError(String errorId, String message);

	public void logEvent(String eventID);

	public void logEvent(String eventID, Hashtable<String, String> paramMap);

	public void logTimedEventBegin(String eventID);

	public void logTimedEventEnd(String eventID);

	public String getSDKVersion();

	public String getPluginVersion();
}
