/*
 * OneStore billing plugin run by ActivityCycle under BILLING_TYPE_ONE. onCreate connects a
 * PurchaseClient, onBilling starts its purchase flow with the goods id and user data, and the
 * matching activity result goes back to the client, which answers through onPurchased or onFailed.
 * Each outcome reaches the script as onCycleResult with DO_TYPE_ONE_BILLING, either code 0 with
 * the purchase JSON or code 1 with a message, evaluated on the GL thread.
 */
package com.melnoto.third.onestore;

import android.content.Intent;

import com.melnoto.third.ActivityCycle;
import com.melnoto.third.CyclePluginBase;
import com.onestore.iap.PurchaseClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class OnestoreBilling extends CyclePluginBase implements PurchaseClient.Listener {
	/**
	 * onActivityResult passes on only results with this request code.
	 */
	private final static int REQUEST_CODE_PURCHASE = 2001;
	private PurchaseClient mPurchaseClient = null;

	public OnestoreBilling() {
		billingTag = ActivityCycle.BILLING_TYPE_ONE;
	}

	@Override
	public void onCreate(Cocos2dxActivity activity) {
		super.onCreate(activity);
		mPurchaseClient = new PurchaseClient(activity, this);
		mPurchaseClient.connect();
	}

	@Override
	public void onDestroy() {
		// Ends the client connected in onCreate.
		mPurchaseClient.terminate();
	}

	@Override
	public void onBilling(String innergoodsID, String userData) {
		mPurchaseClient.launchPurchaseFlow(REQUEST_CODE_PURCHASE, innergoodsID, userData);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PURCHASE) {
			mPurchaseClient.handlePurchaseData(resultCode, data);
		}
	}

	@Override
	public void onPurchased(JSONObject purchase) {
		// consumed, so that the goods can be bought again
		if (mPurchaseClient.consume(purchase)) {
			onResult(0, purchase.toString());
		} else {
			onResult(1, "consume failed");
		}
	}

	@Override
	public void onFailed(String msg) {
		onResult(1, msg);
	}

	private void onResult(final int code, final String data) {
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The data is JSON-quoted so the purchase JSON passes into the script as a single
				// string argument.
				Cocos2dxJavascriptJavaBridge.evalString("onCycleResult(" + ActivityCycle.DO_TYPE_ONE_BILLING + ", " + code
						+ ", " + JSONObject.quote(data) + ")");
			}
		});
	}
}
