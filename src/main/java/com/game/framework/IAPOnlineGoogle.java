/*
 * Runs a purchase through the Google Play in-app billing service. The constructor hands SDK
 * initialisation to the main thread. payForProduct checks initialisation and network, then
 * addPayment asks the game's server for an order id and a channel product id. payInSDK passes both
 * to getBuyIntent and starts the returned purchase screen. mOrderId and mChannelProductId are
 * written by the server callback and read later on the main thread, and failures and init results
 * are reported through payResult to IAPWrapper.onPayResult with a numeric code.
 */
package com.game.framework;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.game.Util.SdkHttpListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineGoogle implements InterfaceIAP{
	private final static String LOG_TAG = "IAPOnlineGoogle";
	
	private Activity mActivity = null;

	/**
	 * Always this object; it is passed to GoogleWrapper and IAPWrapper as the plugin instance,
	 * including from inside the anonymous callbacks.
	 */
	private InterfaceIAP mIAPOnline = null;
	
	/**
	 * Set from the server's order response in addPayment and sent as the developer payload of the
	 * buy intent; it stays empty until a payment reaches the server.
	 */
	private String mOrderId = "";
	/**
	 * Template given to IAPWrapper.replaceNotifyURL; payInSDK overwrites it with that result, so
	 * later calls start from the replaced value.
	 */
	public String notifyUrl = "https://pay.vendor.example/v5/GoogleplayPayNotice/payNotice/";
	/**
	 * The store-side product id returned by the server, used as the SKU for getBuyIntent instead
	 * of any id in productInfo.
	 */
	private String mChannelProductId = "";

	public IAPOnlineGoogle(Context context) {
		mActivity = (Activity)context;
		mIAPOnline = this;
		// Initialisation is handed to the main thread, and its success or failure reaches the
		// listener through payResult rather than being returned.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}
	
	private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				// Both init outcomes are forwarded unchanged to payResult, so the pay listener
				// also receives initialisation results.
				ILoginCallback initCallback = new ILoginCallback() {
					public void onFailed(int result, String msg) {
						payResult(result, msg);
					}
					public void onSuccessed(int result, String msg) {
						payResult(result, msg);
					}
				};
				
				if(!GoogleWrapper.getInstance().initSDK(mActivity, curCPInfo, initCallback, mIAPOnline)) {
					// Code 6 marks initSDK refusing synchronously, apart from the codes the
					// callback delivers.
					payResult(6, "initSDK return false!");
				}
			}
		});
	}

	public void payForProduct(final Hashtable<String, String> productInfo) {
		LogD("payForProduct: "+ productInfo.toString());
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				// The checks run in order: init state first (code 1), then connectivity (code 3);
				// a server order is requested only when both pass.
				if(!GoogleWrapper.getInstance().isInited()) {
					payResult(1, "inited failed!");
				}
				else if(!PluginHelper.networkReachable(mActivity)){
					payResult(3, "Network not available!");
				}
				else {
					addPayment(productInfo);
				}
			}
		});
	}

	private void addPayment(final Hashtable<String, String> info) {
		// The role id from productInfo is used as the user id for the order; a missing key gives
		// null.
		String userID = info.get("Role_Id");
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(info, userID);
		if(orderInfo == null) {
			payResult(1, "getOrderInfo error");
			return;
		}

		orderInfo.put("plugin_id", getPluginId());
		LogD("orderInfo:" + orderInfo.toString());

		IAPWrapper.getPayOrderId(mActivity, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String strResult) {
				LogD(strResult);
				// 解析返回的json
				try {
					// Expects {"status":"ok","data":{"order_id":...,"channel_product_id":...}}; a
					// missing key throws JSONException, which is reported as code 1.
					JSONObject result = new JSONObject(strResult);

					// status
					String status = result.getString("status");

					if(status != null && status.equals("ok")) { 
						JSONObject arrayJsonObj = result.getJSONObject("data");

						mOrderId = arrayJsonObj.getString("order_id");
						mChannelProductId = arrayJsonObj.getString("channel_product_id");

						payInSDK(info);
					}
					else {
						// Any other status passes the raw server response text as the failure
						// message.
						payResult(1, strResult);
					}

				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, "getPayOrderId onResponse error");
				}   
			}

			@Override
			public void onError() {
				// A transport failure is reported with code 3, the same code as no network.
				payResult(3, "onError");
			}
		});
	}

	private void payInSDK(final Hashtable<String, String> productInfo) {
		try {
			LogD("pay params:" + mChannelProductId);
			notifyUrl = getNotifyURL();
			LogD("pay notifyUrl:" + notifyUrl);
			// An empty or null notify URL sets the shared OrderNotifyWrapper.lostOrder flag to
			// true; otherwise it is set to false.
			OrderNotifyWrapper.lostOrder = (notifyUrl == null || notifyUrl.isEmpty());

			// 在UI线程中处理
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					try {
						
						// Uses billing API version 3 and item type inapp, with mOrderId as the
						// developer payload.
						Bundle buyIntentBundle = GoogleWrapper.getInstance().GP_Service.getBuyIntent(3, 
								mActivity.getPackageName(), mChannelProductId, "inapp", mOrderId);
						LogD("buyIntentBundle: " + buyIntentBundle.toString());
						int response = buyIntentBundle.getInt("RESPONSE_CODE");
						LogD("response: " + response);
						// 0 means the service returned a purchase intent; it is started with
						// REQUEST_CODE_BUY, so the purchase outcome arrives in the activity's
						// onActivityResult, not here.
						if (response == 0) {
							PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
							LogD("pendingIntent.getIntentSender() = "+pendingIntent.getIntentSender());
							mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 
									GoogleWrapper.REQUEST_CODE_BUY, new Intent(), 0, 0, 0);
						} else {
							// Codes 1 to 7 get readable messages, and any other nonzero code
							// leaves msg empty; all of them are reported as code 1.
							String msg = "";
							switch(response) {
							case 1:
								msg = "User pressed back or canceled a dialog";
								break;
							case 2:
								msg = "Network connection is down";
								break;
							case 3:
								msg = "Billing API version is not supported for the type requested";
								break;
							case 4:
								msg = "Requested product is not available for purchase";
								break;
							case 5:
								msg = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
								break;
							case 6:
								msg = "Fatal error during the API action";
								break;
							case 7:
								msg = "Failure to purchase since item is already owned";
								break;
							}
							payResult(1, msg);
						}
					} catch (RemoteException e) {
						LogE("RemoteException", e);
						payResult(1, "pay failed");
					} catch (Exception e) {
						LogE("Exception", e);
						payResult(1, "call GooglePlay_Service error");
					}
				}
			});
			
		} catch (Exception e) {
			// Only errors raised before the Runnable is scheduled land here, for example from
			// getNotifyURL.
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
	}

	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	public String getSDKVersion() {
		return GoogleWrapper.getInstance().getSDKVersion();
	}

	public String getPluginVersion() {
		return GoogleWrapper.getInstance().getPluginVersion();
	}

	public String getPluginId() {
		return GoogleWrapper.getInstance().getPluginId();
	}

	public String getOrderId() {
		return mOrderId;
	}
	
	public String getNotifyURL() {
		// The runtime class of this instance is the key given to replaceNotifyURL.
		return IAPWrapper.replaceNotifyURL(mIAPOnline.getClass(), notifyUrl);
	}
	
	protected void payResult(int ret, String msg) {
		LogD("payResult: " + ret + " msg : " + msg);
		IAPWrapper.onPayResult(mIAPOnline, ret, msg);
	}


	/**
	 * A null exception logs only the message.
	 */
	protected void LogE(String msg, Exception e) {
		if(e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		}
		else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(final String msg) {
		// Logging errors are caught and passed to LogE rather than thrown from LogD.
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	/**
	 * Splits comma-separated SKUs without trimming, so "a,b" becomes [a, b] while "a, b" yields "
	 * b". It queries the service and returns {"response":0,"sku_details":[...]}; a nonzero code
	 * sets only response, and an exception before the code is read returns {}.
	 */
	public String getSkuDetails(String productIdString) {
		LogD("getSkuDetails invoked");
		JSONObject resultJson = new JSONObject();
		try {
			String[] productIds = productIdString.split(",");
			ArrayList<String> skuList = new ArrayList<String>(Arrays.asList(productIds));
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			Bundle skuDetails = GoogleWrapper.getInstance().GP_Service.getSkuDetails(3, 
					mActivity.getPackageName(), "inapp", querySkus);
			LogD("skuDetails : " + skuDetails.toString());
			int response = skuDetails.getInt("RESPONSE_CODE");
			resultJson.put("response", response);
			LogD("response: " + response);
			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				JSONArray array = new JSONArray();
				for (String thisResponse : responseList) {
					JSONObject object = new JSONObject(thisResponse);
					array.put(object);
				}
				LogD("########"+array.toString());
				resultJson.put("sku_details", array);
			}
		} catch (RemoteException e) {
			LogE("RemoteException", e);
		} catch (Exception e) {
			LogE("Exception", e);
		}
		return resultJson.toString();
	}

	public void finishTranscationById(String orderId) {
		try {
			// A RemoteException is printed and not rethrown, so the method returns normally either
			// way.
			GoogleWrapper.getInstance().finishTranscationById(orderId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
