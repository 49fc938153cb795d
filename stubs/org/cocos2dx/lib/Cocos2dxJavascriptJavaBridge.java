/*
 * Stand-in for the Cocos2d-x JavaScript bridge: there is no script engine here, so the script
 * it is given is written to the Android log.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static int evalString(String value) {
		Log.d("Cocos2dxJavascriptJavaBridge", value);
		return 0;
	}
}
