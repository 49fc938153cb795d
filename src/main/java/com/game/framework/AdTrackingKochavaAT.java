/*
 * Sends ad-tracking calls to the Kochava Tracker. The constructor passes the shared parameter
 * table from PluginHelper to configDeveloperInfo. On the main thread, that method maps the
 * configured log level name to a number and configures Tracker with the app GUID and an
 * attribution listener that only logs what it receives. Login, purchase, registration, role
 * creation and checkout start each become a Tracker event, built from Hashtable or JSONObject
 * input after the required fields are checked. Device id and attribution are read straight from
 * Tracker.
 */
package com.game.framework;

import android.content.Context;

import com.kochava.base.AttributionListener;
import com.kochava.base.Tracker;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTrackingKochavaAT implements InterfaceAdTracking {

	
	private static final String LOG_TAG = "AdTrackingKochavaAT";
	private static final String PLUGIN_VERSION = "2.0.3_3.4.0";
	private static final String SDK_VERSION = "3.4.0";

	/**
	 * A field rather than a local because the anonymous runnable assigns it; it is written only on
	 * the main thread.
	 */
	int logLevel;
	private Context mContext = null;
	private static boolean isDebug = false;
	
	public AdTrackingKochavaAT(Context context) {
		mContext = context;
		
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	private void configDeveloperInfo(Hashtable<String, String> params) {
		LogD("configDeveloperInfo(" + params.toString() + ")invoked!");
			
		final Hashtable<String, String> curCPInfo = params;
			
			
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Without KochavaGUID the tracker is never configured and only a debug line is
				// written.
				String gUid = curCPInfo.get("KochavaGUID");
				String KochavaLogLevel = curCPInfo.get("KochavaLogLevel");

				// Kochava log levels: 0 none, 1 error, 2 warn, 3 info, 4 debug, 5 trace
				if ("LOG_LEVEL_NONE".equalsIgnoreCase(KochavaLogLevel)) {
					logLevel = 0;
				} else if ("LOG_LEVEL_ERROR".equalsIgnoreCase(KochavaLogLevel)) {
					logLevel = 1;
				} else if ("LOG_LEVEL_WARN".equalsIgnoreCase(KochavaLogLevel)) {
					logLevel = 2;
				} else if ("LOG_LEVEL_DEBUG".equalsIgnoreCase(KochavaLogLevel)) {
					logLevel = 4;
				} else if ("LOG_LEVEL_TRACE".equalsIgnoreCase(KochavaLogLevel)) {
					logLevel = 5;
				} else {
					// Any other value falls back to 3, including a missing key or LOG_LEVEL_INFO.
					// Matching ignores case, so "log_level_debug" gives 4.
					logLevel = 3;
				}

				if (gUid == null) {
					LogD("Guid is null");
				} else {
					Tracker.configure(new Tracker.Configuration(mContext.getApplicationContext())

						.setAppGuid(gUid)
						.setLogLevel(logLevel)
					);

					Tracker.configure(new Tracker.Configuration(mContext.getApplicationContext())

						.setAppGuid(gUid)
						.setLogLevel(logLevel)
						.setAttributionListener(new AttributionListener() {
							@Override
							public void onAttributionReceived(String serializedAttribution) {
								// The serialized attribution is only logged; nothing in this class
								// stores it.
								LogD("attribution=" + serializedAttribution);
							}
						})
					);
				}
			}
		});
	}
	
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Only User_Id is required. Role_Name may be null and is passed unchanged as the user name of
	 * a Login event carrying a custom Login field.
	 */
	@Override
	public void onLogin(Hashtable<String, String> params) {
		LogD("onLogin(" + params.toString() + ") invoked!"); 		
		try {
			String pUser_Id = params.get("User_Id");
			String pRole_Name = params.get("Role_Name");

			if (pUser_Id == null) {
				LogD("onLogin :User_Id  is null");
			} else {
				
				Tracker.sendEvent(new Tracker.Event("Login")
					.addCustom("Login", "Login")
					.setUserId(pUser_Id)
					.setUserName(pRole_Name)
				);
			}
			
		} catch (Exception e) {
			LogE("onLogin error", e);
		}	

		return;
	}

	/**
	 * The four fields are checked in order and only the first missing one is logged.
	 * Currency_Amount goes through Double.valueOf, so a non-numeric amount throws
	 * NumberFormatException; the catch logs it and no event is sent.
	 */
	@Override
	public void onPay(Hashtable<String, String> params) {
		LogD("onPay(" + params.toString() + ") invoked!"); 		
		try {
			String pUser_Id = params.get("User_Id");
			String pOrder_Id = params.get("Order_Id");
			String pCurrency_Amount = params.get("Currency_Amount");
			String pCurrency_Type = params.get("Currency_Type");

			if (pUser_Id == null) {
				LogD("onPay :User_Id  is null");
			} else if (pOrder_Id == null) {
				LogD("onPay :Order_Id  is null");
			} else if (pCurrency_Amount == null) {
				LogD("onPay :Currency_Amount  is null");
			} else if (pCurrency_Type == null) {

				LogD("onPay :Currency_Type  is null");
			} else {
				
				// event type 6: purchase
				Tracker.sendEvent(new Tracker.Event(6)
					.setUserId(pUser_Id)
					.setCurrency(pCurrency_Type)
					.setOrderId(pOrder_Id)
					.setPrice(Double.valueOf(pCurrency_Amount))
				);
			}
			
		} catch (Exception e) {
			LogE("onPay error", e);
		}

		return;
	}
	/**
	 * Only ids containing "event_" anywhere are sent: "my_event_1" is sent, while "level_up" is
	 * dropped without a log line. A null id throws NullPointerException.
	 */
	@Override
	public void trackEvent(String eventID) {
		LogD("trackEvent(" + eventID + ") invoked!"); 

		if (eventID.contains("event_")) {
			Tracker.sendEvent(new Tracker.Event(eventID));
		}

		return;

	}

	

	/**
	 * Only "onCreateRole" is handled. For it, Role_Name is required and becomes the user name of a
	 * CreateRole event; any other id is logged and ignored.
	 */
	@Override
	public void trackEvent(String eventID, Hashtable<String, String> params) {
		LogD("trackEvent(" + eventID + "," + params.toString() + ") invoked!"); 

		if(eventID.equals("onCreateRole")){
			try {
				
				String pRole_Name = params.get("Role_Name");

				if (pRole_Name == null) {
					LogD("onCreateRole :Role_Name  is null");
				} else {
					Tracker.sendEvent(new Tracker.Event("CreateRole").addCustom(
							"CreateRole", "CreateRole").setUserName(pRole_Name));
				}
			} catch (Exception e) {
				LogE("onCreateRole error", e);
			}
		}

		return;

	}

	/**
	 * Looks at the public methods of AdTrackingKochavaAT itself, so extra public methods such as
	 * onCreateRole, getAttribution and onStartToPay also report true.
	 */
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!"); 		
		Method[] methods = AdTrackingKochavaAT.class.getMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}
	

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}
	

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}
	
	
	/**
	 * JSONObject.getString throws JSONException for a missing key, so an absent User_Id, User_Name
	 * or Level ends in the catch and no event is sent.
	 */
	public void onCreateRole(JSONObject roleInfo) {

		LogD("onCreateRole(" + roleInfo.toString() + ") invoked!");
		try {
			String pUser_Id = roleInfo.getString("User_Id");
			String pUser_Name = roleInfo.getString("User_Name");
			String pLevel = roleInfo.getString("Level");

			if (pUser_Id == null) {
				LogD("onCreateRole :Role_Name  is null");
			} else if (pUser_Name == null) {
				LogD("onCreateRole :userName  is null");
			} else if (pLevel == null) {
				LogD("onCreateRole :level  is null");
			} else {

				Tracker.sendEvent(new Tracker.Event("CreateRole").addCustom(
						"CreateRole", "CreateRole").setUserId(pUser_Id)
						.setUserName(pUser_Name).setLevel(pLevel));
			}
		} catch (Exception e) {
			LogE("onCreateRole error", e);
		}

	}
	
	/**
	 * Sends the registration event without checking user_Id.
	 */
	@Override
	public void onRegister(final String user_Id) {

		LogD("onRegister(" + user_Id + ") invoked!");

		// event type 8: registration
		Tracker.sendEvent(new Tracker.Event(8).setUserId(user_Id));

	}
	
	public String getDeviceld() {
		LogD("getDeviceld() invoked!");

		// Returns whatever Tracker reports, with no caching in this class.
		return Tracker.getDeviceId();

	}
	
	public String getAttribution() {
		LogD("getAttribution() invoked!");

		return Tracker.getAttribution();
	}

	/**
	 * Takes the same fields as onPay, but from JSON. A missing key throws JSONException, which
	 * only prints a stack trace. A non-numeric Currency_Amount throws NumberFormatException, which
	 * this catch does not handle, so it reaches the caller.
	 */
	public void onStartToPay(JSONObject pWebjson) {
		LogD("onStartToPay(" + pWebjson + ") invoked!");

		try {
			String pUser_Id = pWebjson.getString("User_Id");
			String pOrder_Id = pWebjson.getString("Order_Id");
			String pCurrency_Amount = pWebjson.getString("Currency_Amount");
			String pCurrency_Type = pWebjson.getString("Currency_Type");

			if (pUser_Id == null) {
				LogD("onPay :User_Id  is null");
			} else if (pOrder_Id == null) {
				LogD("onPay :Order_Id  is null");
			} else if (pCurrency_Amount == null) {
				LogD("onPay :Currency_Amount  is null");
			} else if (pCurrency_Type == null) {

				LogD("onPay :Currency_Type  is null");
			} else {

				// event type 4: checkout start
				Tracker.sendEvent(new Tracker.Event(4).setUserId(pUser_Id)
						.setCurrency(pCurrency_Type).setOrderId(pOrder_Id)
						.setPrice(Double.valueOf(pCurrency_Amount)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
