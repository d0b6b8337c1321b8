/*
 * Sends form-encoded POST requests to the SDK server on a new thread and hands the parsed reply
 * back on the main thread. The reply must be JSON with an integer code: code 0 goes to onSuccess,
 * any other code to onError. Anything that throws along the way, from connecting to parsing, goes
 * to onNetError. Each request gets its own thread and connection.
 */
package com.game.usdk.xutils.http.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SDKNetworkApi {
	/**
	 * SDK 服务端：登录校验 verify、下单 order、事件上报 event
	 */
	public static final String SDK_URL = "https://sdk.vendor.example/api/";

	/**
	 * Both arguments are ignored.
	 */
	public SDKNetworkApi(Context context, boolean showLoading) {
	}

	/**
	 * 子线程以表单 POST 请求，主线程回调
	 */
	public void postRequest(final String url, final Map<String, String> params, final SDKNetworkCallback callback) {
		// Created on the calling thread but bound to the main looper, so callbacks reach the main
		// thread even when postRequest is called from a background thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject reply = new JSONObject(post(url, params));
					final int code = reply.getInt("code");
					final String msg = reply.optString("msg");
					// data is read as a string: a JSON object there arrives as its text, and a
					// missing data field as an empty string.
					final String data = reply.optString("data");
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (code == 0) {
								callback.onSuccess(code, msg, data);
							} else {
								callback.onError(code, msg, data);
							}
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// The "" + prefix turns a null exception message into the text null.
							callback.onNetError("" + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Pairs are joined with &, so {a=1, b=x y} gives a=1&b=x+y; the order follows the
			// map's iteration.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Ten seconds each for connecting and for reading.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// getInputStream throws on an HTTP error status, so such a reply ends up in onNetError
		// rather than onError.
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				reply.write(buffer, 0, n);
			}
		}
		return reply.toString("UTF-8");
	}
}
