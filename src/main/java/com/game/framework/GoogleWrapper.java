/*
 * Connects the game to the Play Store in-app billing service and handles purchase results. initSDK
 * stores the activity, init callback and IAP, then binds the service; the connection callback
 * reports init success or failure and resends order notices saved after earlier failures.
 * onActivityResult parses a returned purchase, keeps its purchase token under the order id carried
 * in developerPayload, and posts a notice to the IAP's notify URL. finishTranscationById later
 * consumes that purchase by its token. Cancels and failures reach the script through
 * IAPWrapper.onPayResult.
 */
package com.game.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleWrapper {
	private final static String LOG_TAG = "GoogleWrapper";
	private final static String SDK_VERSION = "3";
	private final static String PLUGIN_VERSION = "2.0.3_3";
	private final static String PLUGIN_ID = "300";
	/**
	 * onActivityResult handles only results carrying this request code and ignores all others.
	 */
	public final static int REQUEST_CODE_BUY = 14386;

	private static GoogleWrapper mInstance = null;
	/**
	 * Set when the service connects and cleared on disconnect; isInited treats non-null as ready.
	 */
	public IInAppBillingService GP_Service = null;
	private Activity mActivity = null;
	private ILoginCallback mInitCallback = null;
	private InterfaceIAP mIAP = null;
	// purchase tokens under our order ids
	private Hashtable<String, String> mPurchaseTokens = new Hashtable<String, String>();

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null interface is reported to the init callback as failure 6, and no resend is
			// started.
			GP_Service = IInAppBillingService.Stub.asInterface(service);
			if (GP_Service == null) {
				mInitCallback.onFailed(6, "no billing service");
				return;
			}
			mInitCallback.onSuccessed(5, "init success");
			// Once billing is available, orders whose notice failed earlier are posted again to
			// the current notify URL.
			OrderNotifyWrapper.resendOrders(mIAP.getNotifyURL());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			GP_Service = null;
		}
	};

	public static GoogleWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleWrapper();
		}
		return mInstance;
	}

	public boolean initSDK(Activity activity, Hashtable<String, String> cpInfo, ILoginCallback callback,
			InterfaceIAP iap) {
		mActivity = activity;
		mInitCallback = callback;
		mIAP = iap;
		// The order file needs a context before any failed notice can be saved or read back.
		OrderFileWrapper.getInstance().setContext(activity);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// The explicit package limits the bind to the Play Store; true only means binding started,
		// and the outcome arrives later through mServiceConn.
		return activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public boolean isInited() {
		return GP_Service != null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_BUY) {
			return;
		}
		// A missing intent counts as response 6 so it falls to the failure branch; a missing extra
		// reads as 0 but then fails on the null purchase data.
		int responseCode = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		PluginHelper.LogD(LOG_TAG, "onActivityResult " + resultCode + " " + responseCode + " " + purchaseData);
		// Only RESULT_OK with response 0 and both data and signature is noticed to the server; for
		// example RESULT_OK with response 1 is reported as canceled (2), with response 7 as "pay
		// failed: 7" (1).
		if (resultCode == Activity.RESULT_OK && responseCode == 0 && purchaseData != null && signature != null) {
			try {
				JSONObject purchase = new JSONObject(purchaseData);
				// The payload is the order id, which keys the token used later by
				// finishTranscationById.
				String orderId = purchase.getString("developerPayload");
				mPurchaseTokens.put(orderId, purchase.getString("purchaseToken"));
				Hashtable<String, String> sendInfo = new Hashtable<String, String>();
				sendInfo.put("order_id", orderId);
				sendInfo.put("purchase_data", purchaseData);
				sendInfo.put("signature", signature);
				OrderNotifyWrapper.notifyOrder(mIAP, mIAP.getNotifyURL(), sendInfo);
			} catch (JSONException e) {
				PluginHelper.LogE(LOG_TAG, "purchase data error", e);
				IAPWrapper.onPayResult(mIAP, 1, "purchase data error");
			}
		} else if (resultCode == Activity.RESULT_CANCELED || responseCode == 1) {
			IAPWrapper.onPayResult(mIAP, 2, "pay canceled");
		} else {
			IAPWrapper.onPayResult(mIAP, 1, "pay failed: " + responseCode);
		}
	}

	/**
	 * Consumes the order's purchase so the product can be bought again; the token is removed
	 * first, so a second call for the same order only logs an error.
	 */
	public void finishTranscationById(String orderId) throws RemoteException {
		String token = mPurchaseTokens.remove(orderId);
		if (token == null) {
			PluginHelper.LogE(LOG_TAG, "no purchase for order " + orderId);
			return;
		}
		int response = GP_Service.consumePurchase(3, mActivity.getPackageName(), token);
		PluginHelper.LogD(LOG_TAG, "consumePurchase " + orderId + ": " + response);
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}
}
