/*
 * Lazily creates one shared wrapper that takes the Facebook application id from the given
 * parameters and initializes the Facebook SDK, reporting code 5 on success or 6 when the id is
 * missing to the login callback.
 */
package com.game.framework;

import android.content.Context;

import com.facebook.FacebookSdk;

import java.util.Hashtable;

public class FacebookWrapper {
	private static final String LOG_TAG = "FacebookWrapper";
	private static FacebookWrapper mInstance = null;
	private boolean mInited = false;

	public static FacebookWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new FacebookWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(Context context, Hashtable<String, String> cpInfo, Object adapter, ILoginCallback listener) {
		String applicationId = cpInfo.get("com.facebook.sdk.ApplicationId");
		if (applicationId == null) {
			PluginHelper.LogE(LOG_TAG, "com.facebook.sdk.ApplicationId is null");
			listener.onFailed(6, "ApplicationId is null");
			return false;
		}
		// The SDK is set up only on the first call that has an id; later calls skip setup but
		// still report success.
		if (!mInited) {
			FacebookSdk.setApplicationId(applicationId);
			FacebookSdk.sdkInitialize(context.getApplicationContext());
			mInited = true;
		}
		listener.onSuccessed(5, "init success");
		return true;
	}
}
