/*
 * Holds process-wide plugin settings read from the application's manifest meta-data, plus a debug
 * flag taken from the debuggable bit, and offers thin logging and network-reachability helpers.
 * initParamsInfo must run first, as PluginWrapper.init does; until then getParamsInfo returns an
 * empty table. getParamsInfo hands out the live table, so changes made by callers, such as tests
 * setting PayServer, are seen by all later readers.
 */
package com.game.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

public class PluginHelper {
	private static final String LOG_TAG = "PluginHelper";
	private static Hashtable<String, String> mParamsInfo = new Hashtable<String, String>();
	private static boolean mDebug = false;

	// the application's <meta-data> from the manifest, as strings
	static void initParamsInfo(Context context) {
		// A fresh table replaces the old one, so a second init drops anything put in earlier.
		mParamsInfo = new Hashtable<String, String>();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			mDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			Bundle metaData = info.metaData;
			if (metaData != null) {
				for (String key : metaData.keySet()) {
					// Non-string values are stored as their String.valueOf text, so an integer 3
					// becomes "3".
					mParamsInfo.put(key, String.valueOf(metaData.get(key)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogE(LOG_TAG, "initParamsInfo error", e);
		}
	}

	public static Hashtable<String, String> getParamsInfo() {
		return mParamsInfo;
	}

	public static boolean getDebugModeStatus() {
		return mDebug;
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}

	public static boolean networkReachable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, as does one that exists but is not connected.
		return info != null && info.isConnected();
	}
}
