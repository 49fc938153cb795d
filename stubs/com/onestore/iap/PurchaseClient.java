/*
 * Stand-in for the ONE store purchase client: its purchase starts the store's screen for a
 * result; reading that result answers unpaid unless a test's own call has set it to sell, then
 * a purchase with a new token that consume takes once.
 */
package com.onestore.iap;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseClient {
	public interface Listener {
		void onPurchased(JSONObject purchase);

		void onFailed(String msg);
	}

	private static boolean mSelling = false;
	private final Activity mActivity;
	private final Listener mListener;
	private final HashSet<String> mSoldTokens = new HashSet<String>();
	private boolean mConnected = false;
	private String mProductId = null;
	private String mDeveloperPayload = null;

	public static void setSelling(boolean selling) {
		mSelling = selling;
	}

	public PurchaseClient(Activity activity, Listener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void connect() {
		mConnected = true;
	}

	public void terminate() {
		mConnected = false;
	}

	public void launchPurchaseFlow(int requestCode, String productId, String developerPayload) {
		if (!mConnected) {
			mListener.onFailed("purchase client is not connected");
			return;
		}
		mProductId = productId;
		mDeveloperPayload = developerPayload;
		mActivity.startActivityForResult(new Intent("com.onestore.iap.PURCHASE").putExtra("productId", productId),
				requestCode);
	}

	public void handlePurchaseData(int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || !mSelling || mProductId == null) {
			mListener.onFailed("purchase is not paid");
			return;
		}
		String token = UUID.randomUUID().toString();
		try {
			JSONObject purchase = new JSONObject().put("productId", mProductId)
					.put("developerPayload", mDeveloperPayload).put("purchaseToken", token);
			mSoldTokens.add(token);
			mListener.onPurchased(purchase);
		} catch (JSONException e) {
			mListener.onFailed(e.getMessage());
		}
	}

	public boolean consume(JSONObject purchase) {
		return mSoldTokens.remove(purchase.optString("purchaseToken"));
	}
}
