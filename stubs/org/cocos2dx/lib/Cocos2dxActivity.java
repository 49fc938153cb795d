/*
 * Stand-in for the Cocos2d-x engine's activity: no GL view and no script engine, only the
 * layout that the game is drawn in. The UI thread stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
