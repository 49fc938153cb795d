/*
 * Stand-in for the Kochava SDK's tracker: no Kochava servers here, the configuration and each
 * event are written to the Android log. No attribution is ever received.
 */
package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getDeviceId reads the context that configure stored, so configure must run first. The id ("KA"
 * plus a random UUID with its dashes removed) is made once and kept in the "kochava" preferences,
 * so later calls return the same value.
 */
public final class Tracker {
	private static final String TAG = "Tracker";
	private static Context mAppContext = null;

	public static void configure(Configuration configuration) {
		mAppContext = configuration.mContext;
		Log.d(TAG, "configure guid=" + configuration.mAppGuid + " logLevel=" + configuration.mLogLevel);
	}

	public static void sendEvent(Event event) {
		Log.d(TAG, "sendEvent " + event.mName + " " + event.mFields);
	}

	public static String getDeviceId() {
		SharedPreferences sp = mAppContext.getSharedPreferences("kochava", Context.MODE_PRIVATE);
		String deviceId = sp.getString("device_id", null);
		if (deviceId == null) {
			deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}

	public static String getAttribution() {
		return "";
	}

	public static class Configuration {
		private final Context mContext;
		private String mAppGuid = null;
		private int mLogLevel = 0;

		public Configuration(Context context) {
			mContext = context;
		}

		public Configuration setAppGuid(String appGuid) {
			mAppGuid = appGuid;
			return this;
		}

		public Configuration setLogLevel(int logLevel) {
			mLogLevel = logLevel;
			return this;
		}

		public Configuration setAttributionListener(AttributionListener listener) {
			return this;
		}
	}

	public static class Event {
		private final String mName;
		private final JSONObject mFields = new JSONObject();

		public Event(String eventName) {
			mName = eventName;
		}

		public Event(int eventType) {
			mName = "type" + eventType;
		}

		private Event put(String key, Object value) {
			try {
				mFields.put(key, value);
			} catch (JSONException e) {
				Log.e(TAG, "put " + key, e);
			}
			return this;
		}

		public Event addCustom(String key, String value) {
			return put(key, value);
		}

		public Event setUserId(String userId) {
			return put("user_id", userId);
		}

		public Event setUserName(String userName) {
			return put("user_name", userName);
		}

		public Event setLevel(String level) {
			return put("level", level);
		}

		public Event setCurrency(String currency) {
			return put("currency", currency);
		}

		public Event setOrderId(String orderId) {
			return put("order_id", orderId);
		}

		public Event setPrice(double price) {
			return put("price", price);
		}
	}
}
