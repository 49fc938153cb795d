/*
 * Adds native buttons over the Cocos2d-x view and runs a JavaScript string when one is tapped.
 * Static maps keyed by view id hold each created view and its callback text. Every change to these
 * maps and to the layout is posted to the activity's UI thread, and onClick hands the callback to
 * the GL thread for evaluation. initActivityUI must store the activity and layout before any
 * create, remove or clear call.
 */
package com.melnoto.third;

import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.melnoto.sanguo_overseas.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ActivityUI implements View.OnClickListener {
	private static AppActivity activity;
	private static FrameLayout sLayout;
	/**
	 * Ids are unique keys: reusing an id replaces the map entry, so a later removal by that id
	 * reaches only the newest view.
	 */
	private static SparseArray<View> uiMap = new SparseArray<View>();
	private static SparseArray<String> uiCallBackMap = new SparseArray<String>();

	private static ActivityUI _instance;

	public static ActivityUI getInstance() {
		if (_instance == null) {
			_instance = new ActivityUI();

		}
		return _instance;
	}

	public void initActivityUI(AppActivity activity, FrameLayout layout) {
		ActivityUI.activity = activity;
		ActivityUI.sLayout = layout;
	}
	// js call java

	private static void createButtonOnPosition(final int x, final int y, final int width, final int height,
			final int id, final String textField, final String click_str_js_call) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Button btn = new Button(activity);
				btn.setId(id);
				if (textField != null) {
					btn.setText(textField);
				}
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = x;
				lp.topMargin = y;
				// A width or height of 0 keeps WRAP_CONTENT; for example, width 200 with height 0
				// gives a 200-pixel-wide button whose height wraps its content.
				if (width != 0)
					lp.width = width;
				if (height != 0)
					lp.height = height;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				sLayout.addView(btn, lp);
				uiMap.put(id, btn);
				if (click_str_js_call != null) {
					uiCallBackMap.put(id, click_str_js_call);
				}
				// The listener is the singleton, which exists once getInstance has been called, as
				// it is when initActivityUI is reached through it.
				btn.setOnClickListener(_instance);
			}
		});
	}

	private static void createImageButtonOnPosition(final int x, final int y, final int width, final int height,
			final int id, final String textField, final String click_str_js_call) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageButton iBtn = new ImageButton(activity);
				iBtn.setBackgroundColor(0);
				iBtn.setId(id);
				if (textField != null) {
					// textField is read as an asset path; if the asset fails to open or decode,
					// the stack trace is printed and the button is still added without an image.
					try {
						iBtn.setImageBitmap(BitmapFactory
								.decodeStream(activity.getResources().getAssets().open(textField)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = x;
				lp.topMargin = y;
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				if (width != 0)
					lp.width = width;
				if (height != 0)
					lp.height = height;

				sLayout.addView(iBtn, lp);

				uiMap.put(id, iBtn);
				if (click_str_js_call != null) {
					uiCallBackMap.put(id, click_str_js_call);
				}

				iBtn.setOnClickListener(_instance);

			}
		});
	}

	/**
	 * An id that is not in the map does nothing.
	 */
	private static void removeUIControlByID(final int delId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View del = uiMap.get(delId);
				if (del != null) {
					uiMap.remove(delId);
					uiCallBackMap.remove(delId);
					sLayout.removeView(del);
				}
			}
		});

	}

	private static void clearUI() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int size = uiMap.size();
				for (int i = 0; i < size; i++) {
					View view = uiMap.valueAt(i);
					if (view != null) {
						sLayout.removeView(view);
					}
				}

				uiMap.clear();
				uiCallBackMap.clear();
			}
		});

	}

	@Override
	public void onClick(View view) {
		int bId = view.getId();
		final String evalStr = uiCallBackMap.get(bId);
		// Strings of one character or fewer are ignored; the rest are evaluated on the GL thread,
		// not on the UI thread that delivers the click.
		if (evalStr != null && evalStr.length() > 1) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxJavascriptJavaBridge.evalString(evalStr);
				}
			});
		}

	}

}
