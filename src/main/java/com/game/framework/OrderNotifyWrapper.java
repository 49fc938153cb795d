/*
 * Delivers purchase notices to the pay server and keeps failed ones for later. notifyOrder posts
 * one notice on a new thread and reports the pay result to the script, saving the notice with an
 * error code through OrderFileWrapper when it fails. resendOrders, started when Play billing
 * connects, walks the saved orders and retries each one that still needs a notice. checkResponse
 * turns a response into 0 or an error code for both paths.
 */
package com.game.framework;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderNotifyWrapper {
	private final static String LOG_TAG = "OrderNotifyWrapper";
	// no notify url: the purchase is reported paid without a notice
	public static boolean lostOrder = false;

	public static void notifyOrder(final InterfaceIAP iap, final String url, final Hashtable<String, String> sendInfo) {
		// When set, no request is made and the order is reported paid with code 0 at once.
		if (lostOrder) {
			IAPWrapper.onPayResult(iap, 0, sendInfo.get("order_id"));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String response = IAPWrapper.post(url, sendInfo);
				int error = checkResponse(response);
				if (error == 0) {
					IAPWrapper.onPayResult(iap, 0, sendInfo.get("order_id"));
				} else {
					// response may be null here, so the text "null" is stored and shown in the
					// failure message.
					OrderFileWrapper.getInstance().addOrderToFile(error, String.valueOf(response), sendInfo);
					IAPWrapper.onPayResult(iap, 1, "notify failed: " + response);
				}
			}
		}).start();
	}

	// sends again each saved order that needs it: deleted on ok, else its times and error updated
	public static void resendOrders(final String url) {
		new Thread(new Runnable() {
			public void run() {
				OrderFileWrapper orderFile = OrderFileWrapper.getInstance();
				JSONArray orders = orderFile.getOrderJSONArray();
				// A null array means no saved orders, and the loop does nothing.
				for (int i = 0; orders != null && i < orders.length(); ++i) {
					JSONObject order = orders.optJSONObject(i);
					if (!orderFile.isOrderNeedNotify(order)) {
						continue;
					}
					String response = IAPWrapper.post(url, orderFile.getOrderSendInfo(order));
					int error = checkResponse(response);
					PluginHelper.LogD(LOG_TAG, "resend " + order + ": " + error);
					if (error == 0) {
						orderFile.deleteOrderFromFile(order);
					} else {
						// A failed retry raises the order's stored notify count by one and records
						// the new error and response.
						orderFile.setOrderNotifyTimes(order, orderFile.getOrderNotifyTimes(order) + 1);
						orderFile.setOrderError(order, error, String.valueOf(response));
					}
				}
			}
		}).start();
	}

	// 0 when the server answered status ok, else the OrderFileWrapper error code
	private static int checkResponse(String response) {
		if (response == null) {
			return OrderFileWrapper.CODE_ONERROR;
		}
		try {
			// Example: {"status":"ok"} gives 0, {"status":"fail"} gives CODE_STATUSERROR, and a
			// body that is not JSON gives CODE_JSONERROR.
			return "ok".equals(new JSONObject(response).optString("status")) ? 0 : OrderFileWrapper.CODE_STATUSERROR;
		} catch (JSONException e) {
			return OrderFileWrapper.CODE_JSONERROR;
		}
	}
}
