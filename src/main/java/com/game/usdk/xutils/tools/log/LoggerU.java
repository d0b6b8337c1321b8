/*
 * Logs under one tag: info only when GameUSDKCheckList.isDebug is true, errors always.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

import com.game.usdk.GameUSDKCheckList;

public class LoggerU {

	private static final String TAG = "GameUSDK";

	/**
	 * 仅调试模式输出
	 */
	public static void i(String msg) {
		if (GameUSDKCheckList.isDebug) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
