package com.melnoto.sanguo_overseas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Launches AppActivity as the app starts, and reads what reaches the script and the logs.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<AppActivity> mController;
	protected AppActivity mActivity;

	@Before
	public void launch() {
		mController = Robolectric.buildActivity(AppActivity.class).setup();
		mActivity = mController.get();
	}

	@After
	public void close() {
		mController.pause().stop().destroy();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// the scripts evaluated through the engine's bridge, in order
	protected static List<String> scripts() {
		return logs("Cocos2dxJavascriptJavaBridge");
	}

	protected static String lastScript() {
		List<String> scripts = scripts();
		return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
	}

	// runs the main looper, where other threads post their work, until the condition holds
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static void awaitScript(final String script) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return scripts().contains(script);
			}
		});
	}
}
