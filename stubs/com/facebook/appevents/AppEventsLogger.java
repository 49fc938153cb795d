/*
 * Stand-in for the Facebook SDK's App Events: no Facebook servers here, each call is written to
 * the Android log.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each method only logs its arguments to the Android log; unlike the Facebook SDK, nothing is
 * queued or sent.
 */
public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Context context, String applicationId) {
		Log.d(TAG, "activateApp " + applicationId);
	}

	public static void deactivateApp(Context context) {
		Log.d(TAG, "deactivateApp");
	}

	public static AppEventsLogger newLogger(Context context) {
		Log.d(TAG, "newLogger");
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		Log.d(TAG, "logEvent " + eventName);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		Log.d(TAG, "logEvent " + eventName + " " + valueToSum + " " + parameters);
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
		Log.d(TAG, "logPurchase " + purchaseAmount + " " + currency + " " + parameters);
	}
}
