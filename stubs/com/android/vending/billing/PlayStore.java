/*
 * Stand-in for the Play Store's billing service. It answers unpaid (RESPONSE_CODE 1) unless a
 * test's own call sets it to sell; then its buy intent carries, as the store's screen would
 * return them, the purchase data and signature of a new token.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play Store's real getSkuDetails lists only products it knows and adds fields such as price and
 * title, but here every requested SKU gets an entry with only productId and type. Play also signs
 * the purchase data with the app's key, while this store sends the literal "unsigned".
 */
public class PlayStore extends IInAppBillingService.Stub {
	private final Context mContext;
	private final HashSet<String> mSoldTokens = new HashSet<String>();
	private boolean mSelling = false;

	public PlayStore(Context context) {
		mContext = context;
	}

	public void setSelling(boolean selling) {
		mSelling = selling;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type) + "}");
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		if (!mSelling) {
			result.putInt("RESPONSE_CODE", 1);
			return result;
		}
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("packageName", packageName).put("productId", sku).put("purchaseToken", token)
					.put("developerPayload", developerPayload);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mSoldTokens.add(token);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "unsigned");
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mSoldTokens.remove(purchaseToken) ? 0 : 8;
	}
}
