package com.game.usdk;

public class GameUSDKCheckList {
	/**
	 * 调试模式，打开后输出 LoggerU.i 日志
	 */
	public static boolean isDebug = false;
}
