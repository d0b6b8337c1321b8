/*
 * The three outcomes of SDKNetworkApi.postRequest; exactly one is called per request, on the main
 * thread.
 */
package com.game.usdk.xutils.http.net;

/**
 * 服务端回复 {"code":…,"msg":…,"data":…}，在主线程回调
 */
public interface SDKNetworkCallback {
	/**
	 * code 为 0
	 */
	void onSuccess(int code, String message, String result);

	void onError(int code, String message, String result);

	/**
	 * 无回复或回复无法解析
	 */
	void onNetError(String errorMsg);
}
