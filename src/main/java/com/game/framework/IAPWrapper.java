/*
 * Static helpers for the pay flow: building order info from product info, asking the pay server
 * for an order id on a worker thread, redirecting server URLs through the PayServer manifest
 * parameter, posting form data over HTTP, and reporting pay results to the game's JavaScript on
 * the GL thread. post is shared with OrderNotifyWrapper, which sends order notices with it.
 */
package com.game.framework;

import android.content.Context;

import com.game.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class IAPWrapper {
	private final static String LOG_TAG = "IAPWrapper";
	/**
	 * Default order-id endpoint; replaceNotifyURL can swap its scheme and host.
	 */
	private final static String ORDER_URL = "https://pay.vendor.example/v5/order/getPayOrderId/";

	public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String userId) {
		// Returns null when the product id, price or user id is missing; otherwise a copy of the
		// product info plus User_Id, so the caller's table is left unchanged.
		if (productInfo.get("Product_Id") == null || productInfo.get("Product_Price") == null || userId == null) {
			return null;
		}
		Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
		orderInfo.put("User_Id", userId);
		return orderInfo;
	}

	public static void getPayOrderId(Context context, final Hashtable<String, String> orderInfo,
			final SdkHttpListener listener) {
		final String url = replaceNotifyURL(IAPWrapper.class, ORDER_URL);
		// The request runs on a new thread, so the listener is called on that thread, not the
		// caller's.
		new Thread(new Runnable() {
			public void run() {
				String response = post(url, orderInfo);
				if (response == null) {
					listener.onError();
				} else {
					listener.onResponse(response);
				}
			}
		}).start();
	}

	// the PayServer param (scheme://host:port), when set, replaces the url's scheme and host
	public static String replaceNotifyURL(Class<?> cls, String url) {
		String server = PluginHelper.getParamsInfo().get("PayServer");
		if (server == null || url == null) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server);
	}

	public static void onPayResult(InterfaceIAP iap, final int ret, final String msg) {
		((Cocos2dxActivity) PluginWrapper.getContext()).runOnGLThread(new Runnable() {
			public void run() {
				// JSONObject.quote escapes the message, so quotes or backslashes in it stay inside
				// one string argument of the script call.
				Cocos2dxJavascriptJavaBridge.evalString("onPayResult(" + ret + ", " + JSONObject.quote(msg) + ")");
			}
		});
	}

	// POSTs the params form-encoded; the response body, or null when the request failed
	static String post(String url, Hashtable<String, String> params) {
		try {
			StringBuilder form = new StringBuilder();
			// Keys and values are UTF-8 URL-encoded and joined with '&', in the table's iteration
			// order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 seconds; exceeding one throws and ends in a null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			// Any status other than 200 counts as failure and yields null, as a thrown exception
			// does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				PluginHelper.LogE(LOG_TAG, "post " + url + ": " + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the body in 4 KB chunks until read reports the end of the stream.
			for (int n; (n = is.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			PluginHelper.LogE(LOG_TAG, "post " + url, e);
			return null;
		}
	}
}
