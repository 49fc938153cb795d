/*
 * Forwards ad-tracking calls to the Facebook app-events logger. The constructor reads the debug
 * flag and the shared parameter table from PluginHelper, then posts a runnable to the main thread.
 * That runnable initialises the SDK through FacebookWrapper, turns on SDK debug logging in debug
 * mode, activates the app with the configured application id and creates mLogger. onPay and both
 * trackEvent overloads send through that logger, so they depend on the runnable having already
 * run. Registration and login only write debug lines.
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

public class AdTrackingFacebook implements InterfaceAdTracking{
	
	private static final String LOG_TAG = "AdTrackingFacebook";
	
	private static final String PLUGIN_VERSION = "2.0.8_4.25.0";
	private static final String SDK_VERSION = "4.25.0";
	private static final String PLUGIN_ID = "188";
	
	private Context mContext = null;
	/**
	 * Holds this instance so the anonymous runnable can hand the plugin itself to
	 * FacebookWrapper.initSDK.
	 */
	private InterfaceAdTracking mAdapter = null;
	private boolean mDebug = false;
	
	/**
	 * Assigned only inside the main-thread runnable in configDeveloperInfo, so it is null until
	 * that runnable has run.
	 */
	private AppEventsLogger mLogger = null;
	
    private String mApplicationId = null;
	
	public AdTrackingFacebook(Context pContext){
		mContext = pContext;
		mAdapter = this;
		mDebug = PluginHelper.getDebugModeStatus();
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	
	/**
	 * All SDK setup happens inside the posted runnable, so this method returns before the SDK is
	 * initialised or the logger exists.
	 */
	private void configDeveloperInfo(Hashtable<String, String> cpInfo){
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!"); 
		
		// Copied into a final local so the anonymous Runnable can capture it.
		final Hashtable<String, String> curCPInfo = cpInfo;
        
        PluginWrapper.runOnMainThread(new Runnable(){
            public void run()
            {
            	mApplicationId = curCPInfo.get("com.facebook.sdk.ApplicationId");
                // The login callback given to initSDK ignores both results.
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
    			// Reads the debug status again at run time rather than using the mDebug value
    			// stored by the constructor.
    			if(PluginHelper.getDebugModeStatus()){
    				FacebookSdk.setIsDebugEnabled(true);
    			    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    			}
    			// Activation uses the application context and the id read above; Hashtable.get
    			// gives null when the key is absent, and that null id is what gets passed.
    			AppEventsLogger.activateApp(mContext.getApplicationContext(), mApplicationId);
                mLogger = AppEventsLogger.newLogger(mContext);

        	}            
        });
	}
	
	/*
	 * Protected function
	 */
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
		} 
		else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	@Override
	public void onRegister(String AccountID) {
		LogD("onRegister(" + AccountID + ") invoked!"); 		

		LogD("Facebook no support onRegister"); 		
		
		return;
	}

	@Override
	public void onLogin(Hashtable<String, String> params) {
		LogD("onLogin(" + params.toString() + ") invoked!"); 		
		
		LogD("Facebook no support onLogin"); 	
		
		return;
	}

	/**
	 * Order_Id, Currency_Amount, Currency_Type and Payment_Type are checked in that order; only
	 * the first missing one is logged, and nothing is sent. Product_Name and
	 * Virtual_Currency_Amount are optional and go into the Bundle even when null.
	 */
	@Override
	public void onPay(Hashtable<String, String> params) {
		LogD("onPay(" + params.toString() + ") invoked!"); 		
		try 
		{
			String pOrder_Id = params.get("Order_Id");		
			String pCurrency_Amount = params.get("Currency_Amount");
			String pCurrency_Type = params.get("Currency_Type");
			String pPayment_Type = params.get("Payment_Type");
			String pProduct_Name = params.get("Product_Name");	
			String pVirtual_Currency_Amount = params.get("Virtual_Currency_Amount");
			
			if(pOrder_Id == null)
			{
				LogD("onPay :Order_Id  is null");
			}
			else if(pCurrency_Amount == null)
			{
				LogD("onPay :Currency_Amount  is null");
			}
			else if(pCurrency_Type == null)
			{
				LogD("onPay :Currency_Type  is null");
			}
			else if(pPayment_Type == null)
			{
				LogD("onPay :Payment_Type  is null");
			}
			else
			{
				Bundle payParaMap = new Bundle();
				payParaMap.putString("Order_Id", pOrder_Id);
				payParaMap.putString("Payment_Type", pPayment_Type);
				payParaMap.putString("Virtual_Currency_Amount", pVirtual_Currency_Amount);
				payParaMap.putString("Product_Name", pProduct_Name);
				// Currency_Amount must parse as a BigDecimal and Currency_Type must be an ISO 4217
				// code such as USD. A bad value in either throws, and the catch below logs it, so
				// no purchase is recorded.
				mLogger.logPurchase(new BigDecimal(pCurrency_Amount), Currency.getInstance(pCurrency_Type),payParaMap);			
			}		
			
		} 
		catch (Exception e) 
		{
			LogE("onPay error", e);
		}
		
		return;

	}

	@Override
	public void trackEvent(String eventID) {
		LogD("trackEvent(" + eventID + ") invoked!"); 							
		mLogger.logEvent(eventID);
		return;

	}

	/**
	 * Copies every entry into a Bundle of strings, including valueToSum itself. When that key is
	 * present, its value is also parsed as the numeric sum: {valueToSum: "2.5", level: "3"} sends
	 * 2.5 with both keys as parameters. Without the key the sum stays 0. A non-numeric valueToSum
	 * throws NumberFormatException, which nothing here catches.
	 */
	@Override
	public void trackEvent(String eventID, Hashtable<String, String> paramMap) {
		LogD("trackEvent(" + eventID + "," + paramMap.toString() + ") invoked!"); 							

		double valueToSum = 0.00;
        Bundle parameters = new Bundle();
        Iterator<String> itr = paramMap.keySet().iterator();
        while (itr.hasNext()){
        	String key = itr.next();
        	String value = paramMap.get(key);
        	if(key.equals("valueToSum")){
        		// Parsed as a float and then widened to double, so "0.1" arrives as
        		// 0.10000000149011612.
        		valueToSum = Float.parseFloat(value);
        	}
        	parameters.putString(key, value);
        }
        
        mLogger.logEvent(eventID,valueToSum,parameters);
		
		return;

	}

	/**
	 * Returns true when any public method of the runtime class has this name, including methods
	 * inherited from Object. Parameter types are not compared, so "trackEvent" matches both
	 * overloads.
	 */
	@Override
	public boolean isFunctionSupported(String functionName) {
		LogD("isFunctionSupported(" + functionName + ")invoked!"); 		
		Method[] methods = this.getClass().getMethods();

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

}
