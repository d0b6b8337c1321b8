/*
 * Single process-wide entry point. init stores the activity and app id and creates a
 * VivoPlatformSDK, which it initializes at once. Until init runs, getPlatform, getAppId and
 * getContext return null; a second init replaces all three.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.platform.Platform;
import com.game.usdk.platform.VivoPlatformSDK;

/**
 * SDK 入口：游戏调用 init 后，登录、支付等通过 getPlatform() 调用渠道
 */
public class GameUSDK {

	private static final GameUSDK INSTANCE = new GameUSDK();

	private Activity context;
	private String appId;
	private Platform platform;

	private GameUSDK() {
	}

	public static GameUSDK getInstance() {
		return INSTANCE;
	}

	/**
	 * @param appId SDK 分配的游戏 id
	 */
	public void init(Activity activity, String appId, GameUInitListener initListener) {
		this.context = activity;
		this.appId = appId;
		platform = new VivoPlatformSDK(activity);
		platform.init(activity, initListener);
	}

	public Platform getPlatform() {
		return platform;
	}

	public String getAppId() {
		return appId;
	}

	public Context getContext() {
		return context;
	}
}
