/*
 * Checks that the Facebook ad-tracking and analytics plugins turn their calls into the expected
 * AppEventsLogger calls, read back as recorded log messages through logs. appEvents filters those
 * messages by call name, keeping their order.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoto.sanguo_overseas.AppTestBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends AppTestBase {

	/**
	 * Keeps the recorded messages that start with the call name, in recorded order.
	 */
	private static List<String> appEvents(String call) {
		List<String> calls = new ArrayList<String>();
		for (String message : logs("AppEventsLogger")) {
			if (message.startsWith(call)) {
				calls.add(message);
			}
		}
		return calls;
	}

	@Test
	public void adTrackingLogsPurchasesWithAllFieldsAndEventsWithTheirValue() {
		AdTrackingFacebook tracking = new AdTrackingFacebook(mActivity);
		Hashtable<String, String> pay = new Hashtable<String, String>();
		pay.put("Order_Id", "o-1");
		pay.put("Currency_Amount", "4.99");
		pay.put("Currency_Type", "USD");
		pay.put("Payment_Type", "GooglePlay");
		pay.put("Product_Name", "gems");
		tracking.onPay(pay);
		// Without a currency the second payment is expected to log no purchase, so only one
		// logPurchase remains.
		pay.remove("Currency_Type");
		tracking.onPay(pay);
		List<String> purchases = appEvents("logPurchase");
		assertEquals(1, purchases.size());
		assertTrue(purchases.get(0), purchases.get(0).startsWith("logPurchase 4.99 USD "));

		Hashtable<String, String> params = new Hashtable<String, String>();
		// valueToSum is expected to appear as the event's value right after its name.
		params.put("valueToSum", "2.5");
		tracking.trackEvent("level_up", params);
		assertTrue(appEvents("logEvent").get(0).startsWith("logEvent level_up 2.5 "));
	}

	@Test
	public void analyticsSessionsEventsAndChargesReachAppEvents() throws Exception {
		AnalyticsFacebook analytics = new AnalyticsFacebook(mActivity);
		analytics.startSession();
		analytics.logEvent("open_shop");
		analytics.onChargeOnlySuccess(new JSONObject().put("Order_Id", "o-2").put("Currency_Amount", "0.99")
				.put("Currency_Type", "EUR").put("Payment_Type", "GooglePlay").put("Product_Name", "gems")
				.put("Virtual_Currency_Amount", "60"));
		analytics.stopSession();
		// Order matters: activation with the app id, logger creation, the event, the purchase for
		// the charge, then deactivation; the size check also rules out any extra call.
		String[] expected = { "activateApp FACEBOOK_APP_ID", "newLogger", "logEvent open_shop", "logPurchase 0.99 EUR ",
				"deactivateApp" };
		List<String> calls = logs("AppEventsLogger");
		assertEquals(expected.length, calls.size());
		for (int i = 0; i < expected.length; i++) {
			assertTrue(calls.get(i), calls.get(i).startsWith(expected[i]));
		}
	}
}
