/*
 * Game activity on the Cocos2d-x base that wires the plugin layers into its lifecycle. onCreate
 * initializes PluginWrapper, then the native UI layer and the ActivityCycle with the OneStore
 * billing type, and registers the minute-tick receiver; onDestroy shuts the cycle down and
 * unregisters that receiver. Activity results go to both ActivityCycle and GoogleWrapper. Two
 * static methods are called from JavaScript: one starts a billing flow, one stores the push
 * schedule.
 */
package com.melnoto.sanguo_overseas;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.game.framework.GoogleWrapper;
import com.game.framework.PluginWrapper;
import com.melnoto.service.PushReceiver;
import com.melnoto.third.ActivityCycle;
import com.melnoto.third.ActivityUI;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
	private PushReceiver mPushReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs first so the context and manifest parameters are set before the other plugins
		// start; setPushNotify and pay results read that context.
		PluginWrapper.init(this);
		ActivityUI.getInstance().initActivityUI(this, mFrameLayout);
		ActivityCycle.getInstance().addCycle(ActivityCycle.DO_TYPE_ONE_BILLING);
		ActivityCycle.getInstance().onCreate(this);
		// ACTION_TIME_TICK can only be registered at run time
		mPushReceiver = new PushReceiver();
		registerReceiver(mPushReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityCycle.getInstance().onStart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityCycle.getInstance().onActivityResult(requestCode, resultCode, data);
		// GoogleWrapper ignores results that do not carry its purchase request code, so passing
		// every result on is harmless.
		GoogleWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		ActivityCycle.getInstance().onDestroy();
		ActivityCycle.dispose();
		// The receiver registered in onCreate is released here; unregistering one never registered
		// would throw.
		unregisterReceiver(mPushReceiver);
		super.onDestroy();
	}

	// js call java
	public static void onBilling(int billingType, String innergoodsID, String userData) {
		ActivityCycle.getInstance().onBilling(billingType, innergoodsID, userData);
	}

	// '^'-joined "id|type|time|content" entries, read by PushReceiver at each minute tick
	public static void setPushNotify(String notify) {
		// commit writes before returning, so the schedule is stored before the next tick reads it;
		// for example "1|2|08:00|daily".
		PluginWrapper.getContext().getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putString("key", notify)
				.commit();
	}
}
