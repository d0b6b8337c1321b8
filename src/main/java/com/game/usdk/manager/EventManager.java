/*
 * Sends one analytics event to the SDK server as a form POST to the event path. The event id and
 * the app id from GameUSDK are added to any values the caller gives. Success is ignored, and
 * rejections and network failures are only logged, so a failed event is never retried or reported
 * back.
 */
package com.game.usdk.manager;

import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 事件埋点，上报到 SDK 服务端
 */
public class EventManager {

	public static void postEvent(final int eventId, HashMap<String, String> values) {
		// A copy: callers go on using their own map.
		HashMap<String, String> params = values == null ? new HashMap<String, String>() : new HashMap<>(values);
		// Put after the copy, so these two keys override any same-named entries in values.
		params.put("event_id", "" + eventId);
		params.put("app_id", GameUSDK.getInstance().getAppId());
		new SDKNetworkApi(GameUSDK.getInstance().getContext(), false).postRequest(SDKNetworkApi.SDK_URL + "event", params, new SDKNetworkCallback() {
			@Override
			public void onSuccess(int code, String message, String result) {
			}

			@Override
			public void onError(int code, String message, String result) {
				LoggerU.e("event " + eventId + " refused: " + message);
			}

			@Override
			public void onNetError(String errorMsg) {
				LoggerU.e("event " + eventId + " failed: " + errorMsg);
			}
		});
	}
}
