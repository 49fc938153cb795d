/*
 * Stand-in for the Kochava SDK's attribution callback.
 */
package com.kochava.base;

public interface AttributionListener {
	void onAttributionReceived(String serializedAttribution);
}
