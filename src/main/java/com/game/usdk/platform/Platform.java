/*
 * Base class for a store platform that holds the shared SDK server steps and leaves
 * platform-specific parts to subclasses. init requests the permissions listed in
 * PermissionManager, then calls initPlatform; login goes straight to loginPlatform.
 * loginVerifyToken is the protected step that turns a platform user into a GameUser. pay first
 * creates an order on the SDK server and calls payPlatform with the order id and server data only
 * if that succeeds. Server replies arrive on the main thread through SDKNetworkApi, and each
 * failure ends in one listener call.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.PermissionManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道基类：SDK 的登录校验、下单、事件上报在此，渠道实现 initPlatform、loginPlatform、payPlatform
 */
public abstract class Platform {

	private static final int EVENT_SDK_EXIT = 6090;

	protected Context platformContext;
	/**
	 * 渠道的支付扩展数据，随订单发给 SDK 服务端
	 */
	protected String payExtData;
	/**
	 * Set by logout; this base class stores it but never calls it.
	 */
	protected GameULogoutListener switchAccountListener;

	public Platform(Context context) {
		this.platformContext = context;
	}

	/**
	 * Lifecycle hooks left empty for subclasses to override.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void init(Context context, GameUInitListener initListener) {
		// Permissions are requested only when the context is an Activity, with request code 0; the
		// answer comes later, so initPlatform runs without waiting for it.
		if (PermissionManager.PERMISSIONS.length > 0 && context instanceof Activity) {
			((Activity) context).requestPermissions(PermissionManager.PERMISSIONS, 0);
		}
		initPlatform(context, initListener);
	}

	protected abstract void initPlatform(Context context, GameUInitListener initListener);

	public void login(Context context, GameULoginListener loginListener) {
		loginPlatform(context, loginListener);
	}

	protected abstract void loginPlatform(Context context, GameULoginListener loginListener);

	/**
	 * 渠道 token 交 SDK 服务端校验，成功返回 SDK 用户
	 */
	protected void loginVerifyToken(Context context, GameUPlatformUser platformUser, final GameULoginListener listener) {
		HashMap<String, String> params = new HashMap<>();
		params.put("app_id", GameUSDK.getInstance().getAppId());
		// Null fields of platformUser are sent as empty values by SDKNetworkApi.
		params.put("ptoken", platformUser.getPtoken());
		params.put("puid", platformUser.getPuid());
		params.put("puname", platformUser.getPuname());
		params.put("pdata", platformUser.getPdata());
		new SDKNetworkApi(context, false).postRequest(SDKNetworkApi.SDK_URL + "verify", params, new SDKNetworkCallback() {
			@Override
			public void onSuccess(int code, String message, String result) {
				GameUser user;
				try {
					// uid is required, and a reply without it counts as a parse failure; token is
					// optional and becomes an empty string.
					JSONObject data = new JSONObject(result);
					user = new GameUser(data.getString("uid"), data.optString("token"));
				} catch (JSONException e) {
					// Reported with code -1 and a fixed message; a server rejection instead
					// carries the server's own code and message.
					listener.loginFail(-1, "登录校验返回异常");
					return;
				}
				// Called outside the try, so an exception thrown by the listener is not turned
				// into a login failure.
				listener.loginSuccess(user);
			}

			@Override
			public void onError(int code, String message, String result) {
				listener.loginFail(code, message);
			}

			@Override
			public void onNetError(String errorMsg) {
				listener.loginFail(-1, errorMsg);
			}
		});
	}

	/**
	 * SDK 服务端下单，成功后以订单号和服务端数据调起渠道支付
	 */
	public void pay(final Context context, final GameUOrder order, final GameUPayListener payListener) {
		HashMap<String, String> params = new HashMap<>();
		params.put("app_id", GameUSDK.getInstance().getAppId());
		params.put("product_name", order.getProductName());
		// Sent as a decimal string, so 30 becomes "30".
		params.put("money", "" + order.getRealPayMoney());
		// payExtData may still be null here, in which case it is sent empty.
		params.put("pay_ext_data", payExtData);
		new SDKNetworkApi(context, false).postRequest(SDKNetworkApi.SDK_URL + "order", params, new SDKNetworkCallback() {
			@Override
			public void onSuccess(int code, String message, String result) {
				String orderId;
				String serverData;
				try {
					JSONObject data = new JSONObject(result);
					// orderId is required and serverData optional (empty when absent); payPlatform
					// runs only with a parsed order id.
					orderId = data.getString("orderId");
					serverData = data.optString("serverData");
				} catch (JSONException e) {
					payListener.payFail(-1, "下单返回异常");
					return;
				}
				// payPlatform runs on the main thread, since this callback is posted there.
				payPlatform(context, order, orderId, serverData, payListener);
			}

			@Override
			public void onError(int code, String message, String result) {
				payListener.payFail(-1, message);
			}

			@Override
			public void onNetError(String errorMsg) {
				payListener.payFail(-1, errorMsg);
			}
		});
	}

	protected abstract void payPlatform(Context context, GameUOrder order, String orderId, String serverData, GameUPayListener payListener);

	public void showFXRealNameView() {
	}

	public void logout(Context context, GameULogoutListener logoutListener) {
		this.switchAccountListener = logoutListener;
	}

	public void reportData(GameUGameData gameData) {
	}

	public void exit(Context context, GameUExitListener exitListener) {
	}

	/**
	 * Posts the exit event with no extra values; a delivery failure is only logged by
	 * EventManager.
	 */
	protected void reportSDKExitEvent() {
		EventManager.postEvent(EVENT_SDK_EXIT, null);
	}

	/**
	 * The base version ignores type and never calls listener.
	 */
	public void performFeature(int type, GameUGoPageListener listener) {
	}

	public void onDestroy() {
	}
}
