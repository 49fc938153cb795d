/*
 * Checks the Kochava ad-tracking plugin against the recorded Tracker log: its configuration from
 * the manifest GUID and log level, and how each login, pay, register, role and custom event
 * becomes a sendEvent with renamed fields. The expected log lists every call in order, so it also
 * shows which calls send nothing.
 */
package com.game.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoto.sanguo_overseas.AppTestBase;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.Test;

public class KochavaTest extends AppTestBase {

	/**
	 * Builds a table from alternating keys and values, such as "User_Id", "u1".
	 */
	private static Hashtable<String, String> params(String... keyValues) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return params;
	}

	@Test
	public void configuresWithTheManifestGuidAndLogLevel() {
		new AdTrackingKochavaAT(mActivity);
		assertTrue(logs("Tracker").contains("configure guid=KOCHAVA_APP_GUID logLevel=3"));

		// the log level is optional: without it the tracker is configured at info
		PluginHelper.getParamsInfo().put("KochavaGUID", "OTHER_GUID");
		// A changed GUID with no log level shows the default level 3 and that the GUID is read at
		// each construction.
		PluginHelper.getParamsInfo().remove("KochavaLogLevel");
		new AdTrackingKochavaAT(mActivity);
		assertTrue(logs("Tracker").contains("configure guid=OTHER_GUID logLevel=3"));
	}

	@Test
	public void eventsAreSentWithTheirFields() throws Exception {
		AdTrackingKochavaAT tracking = new AdTrackingKochavaAT(mActivity);
		tracking.onLogin(params("User_Id", "u1", "Role_Name", "Liu Bei"));
		tracking.onPay(params("User_Id", "u1", "Order_Id", "o1", "Currency_Amount", "4.99", "Currency_Type", "USD"));
		// Of this pay without Order_Id and the register call below, the expected log holds a
		// single entry, type8 with only the user id.
		tracking.onPay(params("User_Id", "u1", "Currency_Amount", "4.99", "Currency_Type", "USD"));
		tracking.onRegister("u1");
		tracking.onCreateRole(new JSONObject().put("User_Id", "u1").put("User_Name", "Liu Bei").put("Level", "1"));
		// A custom event named onCreateRole is expected to be sent as CreateRole, with Role_Name
		// renamed to user_name.
		tracking.trackEvent("onCreateRole", params("Role_Name", "Guan Yu"));
		tracking.onStartToPay(new JSONObject().put("User_Id", "u1").put("Order_Id", "o2").put("Currency_Amount", "0.99")
				.put("Currency_Type", "USD"));
		tracking.trackEvent("event_open_shop");
		// Of these two events the log expects just one entry, event_open_shop with no fields.
		tracking.trackEvent("open_shop");

		// Prices appear as numbers such as 4.99 while the other fields stay strings.
		assertEquals(Arrays.asList(
				"configure guid=KOCHAVA_APP_GUID logLevel=3",
				"configure guid=KOCHAVA_APP_GUID logLevel=3",
				"sendEvent Login {\"Login\":\"Login\",\"user_id\":\"u1\",\"user_name\":\"Liu Bei\"}",
				"sendEvent type6 {\"user_id\":\"u1\",\"currency\":\"USD\",\"order_id\":\"o1\",\"price\":4.99}",
				"sendEvent type8 {\"user_id\":\"u1\"}",
				"sendEvent CreateRole {\"CreateRole\":\"CreateRole\",\"user_id\":\"u1\",\"user_name\":\"Liu Bei\",\"level\":\"1\"}",
				"sendEvent CreateRole {\"CreateRole\":\"CreateRole\",\"user_name\":\"Guan Yu\"}",
				"sendEvent type4 {\"user_id\":\"u1\",\"currency\":\"USD\",\"order_id\":\"o2\",\"price\":0.99}",
				"sendEvent event_open_shop {}"), logs("Tracker"));
	}
}
