/*
 * Keeps one shared list of plugins and forwards activity lifecycle, sign-in, sign-out and billing
 * calls to them. Plugins are added by addCycle, then onCreate stores the Cocos2dxActivity whose UI
 * thread runs every dispatch except onActivityResult. Sign-in and billing calls reach only plugins
 * whose login or billing tag equals the requested type.
 */
package com.melnoto.third;

import android.content.Intent;
import android.util.Log;

import com.melnoto.third.onestore.OnestoreBilling;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ActivityCycle {
	/**
	 * Default tag of CyclePluginBase; the GP and ONE constants are compared with plugin tags,
	 * while the DO_TYPE constants select what addCycle creates.
	 */
	public final static int TYPE_NONE = -1;
	// 登陆
	public final static int LOGIN_TYPE_GP = 0;
	// 计费
	public final static int BILLING_TYPE_GP = 0;
	public final static int BILLING_TYPE_ONE = 1;
	//js回调
	public final static int DO_TYPE_GOOGLE_SIGNIN = 0;
	public final static int DO_TYPE_GOOGLE_BILLING = 1;
	public final static int DO_TYPE_ONE_BILLING = 2;
	private Cocos2dxActivity activity;
	private ArrayList<CyclePluginBase> pluginList;

	private static ActivityCycle _instance;

	private ActivityCycle() {
		this.pluginList = new ArrayList<CyclePluginBase>();
	}

	public static ActivityCycle getInstance() {
		if (_instance == null) {
			_instance = new ActivityCycle();
		}
		return _instance;
	}

	/**
	 * Only DO_TYPE_ONE_BILLING creates a plugin; other values are ignored, and each repeated call
	 * adds another plugin that gets every event.
	 */
	public void addCycle(int pluginType) {
		switch (pluginType) {
		case DO_TYPE_ONE_BILLING:
			pluginList.add(new OnestoreBilling());
			break;

		default:
			break;
		}
	}

	/**
	 * Drops the singleton together with its plugin list, so the next getInstance starts with an
	 * empty list.
	 */
	public static void dispose() {
		if (_instance != null) {
			_instance = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (CyclePluginBase cycle : pluginList) {
			if (cycle != null) {
				cycle.onActivityResult(requestCode, resultCode, data);
			}

		}

	}

	/**
	 * Needs onCreate to have run first, since activity is used unchecked; for example,
	 * BILLING_TYPE_ONE (1) reaches only plugins whose billing tag is 1.
	 */
	public void onBilling(final int billingType, final String innergoodsID, final String userData) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CyclePluginBase cycle : pluginList) {
					if (cycle != null) {
						if (cycle.getBillingTag() == billingType) {
							Log.e("ActivityCycle", "ActivityCycle billingType :do");
							cycle.onBilling(innergoodsID, userData);
						}
					}
				}
			}
		});

	}

	/**
	 * Plugins must be added before this call to receive onCreate.
	 */
	public void onCreate(Cocos2dxActivity activity) {
		this.activity = activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CyclePluginBase cycle : pluginList) {
					if (cycle != null) {
						cycle.onCreate(_instance.activity);
					}

				}
			}
		});

	}

	public void onDestroy() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CyclePluginBase cycle : pluginList) {
					if (cycle != null) {
						cycle.onDestroy();
					}

				}
			}
		});

	}

	/**
	 * Unlike the other dispatchers, this one does nothing when onCreate has not yet stored an
	 * activity.
	 */
	public void onStart() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (CyclePluginBase cycle : pluginList) {
						if (cycle != null) {
							cycle.onStart();
						}

					}
				}
			});
		}

	}

	public void signIn(final int logintag) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CyclePluginBase cycle : pluginList) {
					if (cycle != null) {
						if (cycle.getLoginTag() == logintag) {
							cycle.signIn();
						}
					}
				}
			}
		});

	}

	public void signOut(final int logintag) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (CyclePluginBase cycle : pluginList) {
					if (cycle != null) {
						if (cycle.getLoginTag() == logintag) {
							cycle.signOut();
						}
					}
				}
			}
		});

	}

}
