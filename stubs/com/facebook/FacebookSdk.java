/*
 * Stand-in for the Facebook SDK: no Facebook servers here, each call is written to the Android log.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static final String TAG = "FacebookSdk";

	public static void setApplicationId(String applicationId) {
		Log.d(TAG, "setApplicationId " + applicationId);
	}

	public static void sdkInitialize(Context context) {
		Log.d(TAG, "sdkInitialize " + context.getPackageName());
	}

	public static void setIsDebugEnabled(boolean enabled) {
		Log.d(TAG, "setIsDebugEnabled " + enabled);
	}

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		Log.d(TAG, "addLoggingBehavior " + behavior);
	}
}
