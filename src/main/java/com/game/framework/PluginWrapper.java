package com.game.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static Context sContext = null;
	private static Handler sMainThreadHandler = null;

	public static void init(Context context) {
		sContext = context;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
		PluginHelper.initParamsInfo(context);
	}

	public static Context getContext() {
		return sContext;
	}

	public static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sMainThreadHandler.post(r);
		}
	}
}
