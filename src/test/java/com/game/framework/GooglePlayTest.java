/*
 * Runs the Google Play pay flow end to end under Robolectric: the PlayStore test service is bound
 * for the billing intent, and a local pay server's URL is set as the PayServer parameter so
 * order-id requests and notices reach it. The tests cover a paid purchase being noticed and
 * consumed, each kind of failure reaching the script, a failed notice saved to a file and resent
 * at the next init, and SKU detail lookups. Results are observed as script strings through
 * awaitScript.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.vending.billing.PlayStore;
import com.melnoto.sanguo_overseas.AppTestBase;

import example.vendor.pay.PayServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GooglePlayTest extends AppTestBase {
	private PayServer mPayServer;
	private PlayStore mStore;

	@Before
	public void bindStandIns() throws Exception {
		startPayServer();
		mStore = new PlayStore(mActivity);
		// The action and package must both match the intent GoogleWrapper.initSDK binds, or the
		// bind finds no service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "PlayStore"), mStore);
	}

	@After
	public void stopPayServer() {
		mPayServer.stop();
	}

	private void startPayServer() throws Exception {
		mPayServer = new PayServer();
		// replaceNotifyURL then sends every pay-server request to this local server.
		PluginHelper.getParamsInfo().put("PayServer", mPayServer.getUrl());
	}

	private IAPOnlineGoogle initIAP() throws Exception {
		IAPOnlineGoogle iap = new IAPOnlineGoogle(mActivity);
		// Init is complete once the connection's success reaches the script as code 5.
		awaitScript("onPayResult(5, \"init success\")");
		return iap;
	}

	private static Hashtable<String, String> product() {
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gem_60");
		product.put("Product_Price", "0.99");
		product.put("Role_Id", "r1");
		return product;
	}

	// pays up to the store's screen, which carries its result
	private Intent payToStoreScreen(IAPOnlineGoogle iap) throws Exception {
		iap.payForProduct(product());
		// Waits for the purchase screen to be requested through an intent sender, then takes the
		// started intent that carries the store's answer.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(mActivity).getLastIntentSenderRequest() != null;
			}
		});
		return shadowOf(mActivity.getApplication()).getNextStartedActivity();
	}

	private void returnFromStore(Intent screen) {
		// The request code must be REQUEST_CODE_BUY or GoogleWrapper ignores the result.
		shadowOf(mActivity).callOnActivityResult(GoogleWrapper.REQUEST_CODE_BUY, Activity.RESULT_OK, screen);
	}

	@Test
	public void paidPurchaseIsNoticedAndConsumed() throws Exception {
		// Only a selling store returns a paid purchase; otherwise the pay fails, as
		// payFailuresReachTheScript shows.
		mStore.setSelling(true);
		IAPOnlineGoogle iap = initIAP();
		returnFromStore(payToStoreScreen(iap));
		String orderId = iap.getOrderId();
		// Code 0 with the order id means the server answered status ok to the notice.
		awaitScript("onPayResult(0, \"" + orderId + "\")");
		assertEquals(1, mPayServer.getNotices().size());
		Hashtable<String, String> notice = mPayServer.getNotices().get(0);
		assertEquals(orderId, notice.get("order_id"));
		String token = new JSONObject(notice.get("purchase_data")).getString("purchaseToken");

		iap.finishTranscationById(orderId);
		// A second consume of the same token is expected to answer 8, since finishTranscationById
		// already consumed it.
		assertEquals(8, mStore.consumePurchase(3, mActivity.getPackageName(), token));
	}

	@Test
	public void payFailuresReachTheScript() throws Exception {
		IAPOnlineGoogle iap = initIAP();
		iap.payForProduct(product());
		awaitScript("onPayResult(1, \"User pressed back or canceled a dialog\")");

		Hashtable<String, String> noPrice = product();
		noPrice.remove("Product_Price");
		iap.payForProduct(noPrice);
		// A missing price is expected to fail with code 1 before any request is made.
		awaitScript("onPayResult(1, \"getOrderInfo error\")");

		// With the server stopped the order-id request fails, which is expected to arrive as code
		// 3 with "onError".
		mPayServer.stop();
		iap.payForProduct(product());
		awaitScript("onPayResult(3, \"onError\")");

		// Clearing the active network makes networkReachable return false.
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		iap.payForProduct(product());
		awaitScript("onPayResult(3, \"Network not available!\")");
	}

	@Test
	public void failedNoticeIsSavedAndSentAgainAtTheNextStart() throws Exception {
		mStore.setSelling(true);
		IAPOnlineGoogle iap = initIAP();
		Intent screen = payToStoreScreen(iap);
		// Stopping the server before returning from the store makes the notice fail while the
		// purchase itself is paid.
		mPayServer.stop();
		returnFromStore(screen);
		awaitScript("onPayResult(1, \"notify failed: null\")");
		// The failed notice is expected to be saved in this file under the app's files directory.
		assertTrue(new File(mActivity.getFilesDir(), "GAME_GooglePlay_OrderInfo.txt").exists());

		// a new process: the saved orders are read back from the file
		Field instance = OrderFileWrapper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Clearing the singleton makes the order list be read back from the file, as a new process
		// would.
		instance.set(null, null);
		startPayServer();
		// The new init starts resendOrders once billing connects.
		initIAP();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The list is expected to become null once the resent order succeeds and is
				// deleted.
				return OrderFileWrapper.getInstance().getOrderJSONArray() == null;
			}
		});
		assertEquals(iap.getOrderId(), mPayServer.getNotices().get(0).get("order_id"));
	}

	@Test
	public void skuDetailsListTheAskedIds() throws Exception {
		// Ids are asked for as one comma-separated string and expected back in the same order.
		JSONObject details = new JSONObject(initIAP().getSkuDetails("gem_60,gem_300"));
		JSONArray skus = details.getJSONArray("sku_details");
		assertEquals(0, details.getInt("response"));
		assertEquals("gem_60", skus.getJSONObject(0).getString("productId"));
		assertEquals("gem_300", skus.getJSONObject(1).getString("productId"));
	}
}
