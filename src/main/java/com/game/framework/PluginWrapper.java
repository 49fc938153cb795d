/*
 * Static holder for the app context and a main-thread handler; init must run before getContext or
 * runOnMainThread is used, and it also loads the manifest parameters.
 */
package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static Context mContext = null;
	private static Handler mMainThreadHandler = null;

	public static void init(Context context) {
		mContext = context;
		mMainThreadHandler = new Handler(Looper.getMainLooper());
		PluginHelper.initParamsInfo(context);
	}

	public static Context getContext() {
		return mContext;
	}

	public static void runOnMainThread(Runnable r) {
		// On the main thread the runnable runs at once; from any other thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainThreadHandler.post(r);
		}
	}
}
