/*
 * Sends analytics calls to the Facebook app-events logger. The constructor posts a main-thread
 * runnable through configDeveloperInfo, which reads the application id, initialises the SDK
 * through FacebookWrapper and enables SDK debug logging in debug mode. Activation and creation of
 * mLogger happen in startSession rather than in that runnable. So startSession should follow the
 * runnable and come before any logEvent or onChargeOnlySuccess call; stopSession deactivates the
 * app. Calls Facebook does not support only write debug lines.
 */
package com.game.framework;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class AnalyticsFacebook implements InterfaceAnalytics {
	
	private static final String LOG_TAG = "AnalyticsFacebook";
	
	private static final String PLUGIN_VERSION = "2.0.8_4.25.0";
	private static final String SDK_VERSION = "4.25.0";
	private static final String PLUGIN_ID = "188";
	
	private Context mContext = null;
	private InterfaceAnalytics mAdapter = null;
	private boolean mDebug = false;
	
	/**
	 * Null until startSession runs; each further startSession call replaces it with a new logger.
	 */
	private AppEventsLogger mLogger = null;
	
	private String mApplicationId = null;

	public AnalyticsFacebook(Context pContext) {
		mContext = pContext;
		mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	/*
	 * Protected function
	 */
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
	
	private void configDeveloperInfo(Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!"); 
		
		final Hashtable<String, String> curCPInfo = cpInfo;
        
        PluginWrapper.runOnMainThread(new Runnable(){
            public void run()
            {
            	// Stored for startSession, which passes it to activateApp.
            	mApplicationId = curCPInfo.get("com.facebook.sdk.ApplicationId");
                ILoginCallback listener = new ILoginCallback(){
                    @Override
                    public void onSuccessed(int ret, String msg) {

                    }

                    @Override
                    public void onFailed(int ret, String msg) {

                    }
                };
            	
    			if (!FacebookWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
    			}
    			// Reads the debug status at run time, independent of setDebugMode.
    			if(PluginHelper.getDebugModeStatus()){
    				FacebookSdk.setIsDebugEnabled(true);
    			    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    			}

        	}            
        });
	}

	@Override
	public void startSession() {
		LogD("startSession() invoked!"); 

		// Uses the mApplicationId set by the constructor's runnable; if that has not run yet, a
		// null id is passed.
		AppEventsLogger.activateApp(mContext.getApplicationContext(), mApplicationId);
        mLogger = AppEventsLogger.newLogger(mContext);
		
		return;
	}

	@Override
	public void stopSession() {
		LogD("stopSession() invoked!"); 

		// Deactivates with the context given to the constructor, whereas startSession activates
		// with its application context.
		AppEventsLogger.deactivateApp(mContext);
		return;
	}

	@Override
	public void setCaptureUncaughtException(boolean enabled) {
		LogD("setCaptureUncaughtException() invoked!"); 		

		LogD("Facebook no support setCaptureUncaughtException"); 

		return;
	}

	/**
	 * Debug behaviour comes only from PluginHelper at construction and in the runnable; this
	 * argument is only logged.
	 */
	@Override
	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used."); 
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		LogD("setSessionContinueMillis(" + millis + ") invoked!"); 		
		LogD("Facebook no support setSessionContinueMillis"); 		
		return;
	}

	@Override
	public void logError(String errorId, String message) {
		LogD("logError(" + errorId + "," + message + ") invoked!"); 	
		LogD("Facebook no support logError"); 	
		return;
	}

	@Override
	public void logEvent(String eventID) {
		LogD("logError(" + eventID + ") invoked!"); 		
		// Requires startSession to have created mLogger first.
		mLogger.logEvent(eventID);
		return;
	}

	/**
	 * Copies every entry into a Bundle of strings, valueToSum included. When that key is present,
	 * its value is also parsed as the sum: {valueToSum: "2.5", level: "3"} sends 2.5 with both
	 * keys. Without the key the sum is 0. A non-numeric valueToSum throws uncaught.
	 */
	@Override
	public void logEvent(String eventID, Hashtable<String, String> paramMap) {
		LogD("logEvent(" + eventID + ", "  + paramMap.toString() + " )invoked!"); 
		double valueToSum = 0.00;
        Bundle parameters = new Bundle();
        Iterator<String> itr = paramMap.keySet().iterator();
        while (itr.hasNext()){
        	String key = itr.next();
        	String value = paramMap.get(key);
        	if(key.equals("valueToSum")){
        		valueToSum = Float.parseFloat(value);
        	}
        	parameters.putString(key, value);
        }
        
        mLogger.logEvent(eventID,valueToSum,parameters);
        
		return;
	}

	/**
	 * All six keys are required here, because JSONObject.getString throws JSONException for any
	 * missing one, Product_Name and Virtual_Currency_Amount included. A bad amount or unknown
	 * currency code also throws; the catch logs each case and no purchase is recorded.
	 */
	public void onChargeOnlySuccess(JSONObject params) {
		LogD("onChargeOnlySuccess(" + params.toString() + ") invoked!"); 		
		try 
		{
			String pOrder_Id = params.getString("Order_Id");		
			String pCurrency_Amount = params.getString("Currency_Amount");
			String pCurrency_Type = params.getString("Currency_Type");
			String pPayment_Type = params.getString("Payment_Type");
			String pProduct_Name = params.getString("Product_Name");	
			String pVirtual_Currency_Amount = params.getString("Virtual_Currency_Amount");
			
			Bundle payParaMap = new Bundle();
			payParaMap.putString("Order_Id", pOrder_Id);
			payParaMap.putString("Payment_Type", pPayment_Type);
			payParaMap.putString("Virtual_Currency_Amount", pVirtual_Currency_Amount);
			payParaMap.putString("Product_Name", pProduct_Name);
			mLogger.logPurchase(new BigDecimal(pCurrency_Amount), Currency.getInstance(pCurrency_Type),payParaMap);
			
		} 
		catch (Exception e) 
		{
			LogE("onChargeOnlySuccess error", e);
		}
		
		return;
	}

	@Override
	public void logTimedEventBegin(String eventID) {
		LogD("logTimedEventBegin(" + eventID + ") invoked!"); 		

		LogD("Facebook no support logTimedEventBegin"); 

		return;
	}

	@Override
	public void logTimedEventEnd(String eventID) {
		LogD("logTimedEventBegin " + eventID  + "invoked!"); 

		LogD("Facebook no support logTimedEventEnd"); 
		return;
	}

	@Override
	public String getSDKVersion() {

		LogD("getSDKVersion() invoked!"); 
		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!"); 
		return PLUGIN_VERSION;
	}

	/**
	 * Checks the public methods declared or inherited by AnalyticsFacebook, so onChargeOnlySuccess
	 * and Object methods such as toString also return true. Parameter types are ignored.
	 */
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ") invoked!"); 		

		Method[] methods = AnalyticsFacebook.class.getMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				return true;
			}
		}
		return false;
	}

}
