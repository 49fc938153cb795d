/*
 * Tests the game activity under Robolectric: the game layout as content view, native buttons
 * created and removed through ActivityUI's private static methods, OneStore billing through
 * AppActivity.onBilling, and push notifications posted by the minute-tick receiver from the
 * schedule stored with setPushNotify. Scripts sent to the engine are read back with scripts and
 * lastScript.
 */
package com.melnoto.sanguo_overseas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melnoto.third.ActivityCycle;
import com.melnoto.third.ActivityUI;
import com.onestore.iap.PurchaseClient;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AppActivityTest extends AppTestBase {

	private FrameLayout gameLayout() {
		// The game's FrameLayout is the first child of the content view.
		return (FrameLayout) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsWithTheGameLayoutAsContentView() {
		assertEquals(FrameLayout.class, gameLayout().getClass());
		assertEquals(0, gameLayout().getChildCount());
	}

	// as the engine's bridge calls them: static and private
	private static void callUI(String name, Object... args) throws Exception {
		// Invokes each declared method with this name, with no instance, as the engine's bridge
		// does.
		for (Method method : ActivityUI.class.getDeclaredMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				method.invoke(null, args);
			}
		}
	}

	@Test
	public void nativeButtonsStandAtTheirMarginsAndClicksEvaluateTheirScript() throws Exception {
		// The arguments are left, top, width, height, view id, text and click script, as the
		// assertions below check.
		callUI("createButtonOnPosition", 10, 20, 0, 0, 101, "OK", "onOk()");
		callUI("createImageButtonOnPosition", 30, 40, 50, 60, 102, null, "onImage()");
		Button button = gameLayout().findViewById(101);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, "OK"), Arrays.asList(lp.leftMargin, lp.topMargin, button.getText().toString()));
		View image = gameLayout().findViewById(102);
		lp = (FrameLayout.LayoutParams) image.getLayoutParams();
		assertEquals(Arrays.asList(30, 40, 50, 60), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));

		image.performClick();
		button.performClick();
		// Scripts are recorded in click order.
		assertEquals(Arrays.asList("onImage()", "onOk()"), scripts());

		callUI("removeUIControlByID", 101);
		// Removing one control by id leaves the other in place.
		assertNull(gameLayout().findViewById(101));
		assertNotNull(gameLayout().findViewById(102));
		callUI("clearUI");
		assertEquals(0, gameLayout().getChildCount());
	}

	// the store's screen answers with RESULT_OK
	private void returnFromStore() {
		ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
		// The answer is delivered for the started request, so it carries the request code the
		// client used.
		shadowOf(mActivity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void oneStorePurchaseIsUnpaidUnlessTheStoreSells() throws Exception {
		AppActivity.onBilling(ActivityCycle.BILLING_TYPE_ONE, "gem_60", "role-7");
		returnFromStore();
		// Without selling, the client reports the purchase as not paid, which reaches the script
		// as code 1.
		assertEquals("onCycleResult(2, 1, \"purchase is not paid\")", lastScript());

		PurchaseClient.setSelling(true);
		try {
			AppActivity.onBilling(ActivityCycle.BILLING_TYPE_ONE, "gem_60", "role-7");
			returnFromStore();
		} finally {
			// Reset in finally so the next tests start with a store that does not sell.
			PurchaseClient.setSelling(false);
		}
		String prefix = "onCycleResult(2, 0, ";
		String script = lastScript();
		assertTrue(script, script.startsWith(prefix));
		JSONObject purchase = new JSONObject(
				(String) new JSONTokener(script.substring(prefix.length(), script.length() - 1)).nextValue());
		assertEquals("gem_60", purchase.getString("productId"));
		assertEquals("role-7", purchase.getString("developerPayload"));

		// A Google Play billing type is expected to start no activity for result here.
		AppActivity.onBilling(ActivityCycle.BILLING_TYPE_GP, "gem_60", "role-7");
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	private List<Notification> tick() {
		// The broadcast is delivered on the main looper, which must be idled before the
		// notifications are read.
		mActivity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void minuteTickPostsTheDailyAndWeeklyEntriesOfNow() throws Exception {
		Calendar now = Calendar.getInstance();
		// Near the end of a minute the tick could fall in the next minute and miss the entries, so
		// the test waits into the next one.
		if (now.get(Calendar.SECOND) >= 58) {
			Thread.sleep(3000);
			now = Calendar.getInstance();
		}
		String hhmm = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		// The hour is not advanced, so at 10:59 this gives 10:00, still a minute other than now.
		String nextMinute = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), (now.get(Calendar.MINUTE) + 1) % 60);
		// Calendar counts Sunday as 1 and Saturday as 7; Monday 2 gives (2+5)%7+1 = 1 and Sunday 1
		// gives 7.
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday = 1
		// Entries are id|type|time|text, with type 2 at HH:mm and type 3 at day:HH:mm here; the
		// later and tomorrow entries must not fire in this minute.
		AppActivity.setPushNotify("1|2|" + hhmm + "|daily^2|3|" + day + ":" + hhmm + "|weekly^3|2|" + nextMinute
				+ "|later^4|3|" + (day % 7 + 1) + ":" + hhmm + "|tomorrow");

		HashSet<String> texts = new HashSet<String>();
		for (Notification notification : tick()) {
			// Every posted notification carries the title SanGuo.
			assertEquals("SanGuo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			texts.add(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		// Exactly the daily and weekly entries of the current minute are expected.
		assertEquals(new HashSet<String>(Arrays.asList("daily", "weekly")), texts);
	}

	@Test
	public void emptySchedulePostsNothing() {
		// An empty schedule must post nothing and must not fail.
		AppActivity.setPushNotify("");
		assertEquals(0, tick().size());
	}
}
