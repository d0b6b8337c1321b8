/*
 * Connects the game SDK's Platform base class to VivoUnionSDK. Init reads APP_ID and CP_ID from an
 * assets properties file and registers the account and missed-order callbacks. Login starts the
 * vivo login and passes its token to loginVerifyToken, and payment starts payV2. After a paid or
 * unknown-state payment, checkOrder posts a signed delivery request to the game's payment server
 * and retries through the instance handler every 5 seconds. Missed orders that the SDK reports
 * after login or before a payment go through the same checkOrder path, flagged as supplements.
 * Listeners, ids and the vivo openid sit in static fields, so each init, login or pay call
 * replaces the values from earlier calls.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VivoPlatformSDK extends Platform {

	private static final String TAG = "PlatformSDK";

	/**
	 * Maps a cp order number to the count of failed delivery attempts for a normal, non-supplement
	 * order. An entry is seeded with 0 when a payment succeeds and removed once delivery succeeds
	 * or fails for the fifth time.
	 */
	private final Map<String, Integer> orders = new HashMap<>();
	private static final int EVENT_DELAY_DELIVERY = 666;
	/**
	 * Each delayed recheck goes through handler as an EVENT_DELAY_DELIVERY message, so onDestroy
	 * can cancel every pending recheck at once.
	 */
	private static final long DELAY_DELIVERY_TIME = 5000;    // 延迟5s检测订单状态补单

	private static String appid;
	private static String cpid;
	/**
	 * Holds the vivo openid from the login callback. It is passed to queryMissOrderResult and set
	 * as the ext uid on each payment.
	 */
	private static String puid;
	private static GameUInitListener initListener;
	private static GameUPayListener payListener;
	private static GameULoginListener loginListener;
	private static GameUGameData gameData;
	private static GameUExitListener exitListener;
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (EVENT_DELAY_DELIVERY == msg.what) {
				// arg1 carries the supplement flag: 1 marks a missed-order recheck and 0 a normal
				// delivery. Messages built with obtainMessage(what, obj) leave arg1 at 0.
				OrderResultInfo orderResultInfo = (OrderResultInfo) msg.obj;
				checkOrder(orderResultInfo, msg.arg1 == 1);
			}
		}
	};

	public VivoPlatformSDK(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		writeLog(" onCreate");
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
		GameUSDKCheckList.isDebug = true;
	}

	@Override
	public void init(Context context, GameUInitListener initListener) {
		// Sets the permission list to an empty array before the base init runs, so the base class
		// sees no permissions for this platform.
		PermissionManager.PERMISSIONS = new String[] {};
		super.init(context, initListener);
	}

	@Override
	protected void initPlatform(final Context context, GameUInitListener initListener) {
		writeLog("init()");
		VivoPlatformSDK.initListener = initListener;
		final Map<String, String> configs = SDKTools.getAssetPropConfig(context, "config_sdk.properties");
		GameUParams params = new GameUParams(configs);
		appid = params.getString("APP_ID");
		cpid = params.getString("CP_ID");
		writeLog("read params,appid:" + appid + ",cpid:" + cpid);
		// Returning here means initSuccess is never called on the listener, so the caller gets no
		// init result when APP_ID is missing.
		if (TextUtils.isEmpty(appid)) {
			writeErrorLog("未配置appid/appkey，请检查");
			return;
		}
		if (TextUtils.isEmpty(cpid)) {
			writeErrorLog("未配置cpid，设为默认");
			cpid = "YOUR_CP_ID";
		}
		// Orders that the SDK finds unfinished, after queryMissOrderResult in login or pay, arrive
		// here. Each one is checked as a supplement: it is never counted in orders and never
		// reaches payListener.
		VivoUnionSDK.registerMissOrderEventHandler(context, new MissOrderEventHandler() {
			@Override
			public void process(List orderResultInfos) {
				Log.i(TAG, "registerOrderResultEventHandler: orderResultInfos = " + orderResultInfos);
				if (orderResultInfos == null || orderResultInfos.isEmpty()) {
					return;
				}
				for (int i = 0; i < orderResultInfos.size(); i++) {
					OrderResultInfo orderResultInfo = (OrderResultInfo) orderResultInfos.get(i);
					checkOrder(orderResultInfo, true);
				}
			}
		});
		// The context is cast to Activity, so initPlatform requires an Activity context.
		VivoUnionSDK.registerAccountCallback(((Activity) context), new VivoAccountCallback() {
			public void onVivoAccountLogin(String msg, String openid, String authtoken) {
				writeLog("登录回调:登录成功,openid:" + openid);
				puid = openid;
				// puid has to be set before sendLoginSuccessReq, because its verify-success path
				// queries missed orders by puid.
				sendLoginSuccessReq(authtoken);
			}

			public void onVivoAccountLogout(int loginOut) {
				writeLog("登录回调:onVivoAccountLogout");
				if (switchAccountListener != null) {
					switchAccountListener.logoutSuccess();
				}
			}

			public void onVivoAccountLoginCancel() {
				if (loginListener != null) {
					loginListener.loginFail(-2, "取消登录");
					// After a cancel the caller gets loginFail(-2) and login starts again 500 ms
					// later. Since loginPlatform waits another 1500 ms, the vivo login reappears
					// about two seconds after each cancel.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							login(platformContext, loginListener);
						}
					}, 500);
				}
			}
		});
		initVivoChannel(context);
		// The privacy consent is signalled to the SDK just before success is reported, and only
		// after the callbacks above are registered.
		VivoUnionSDK.onPrivacyAgreed(context);
		VivoPlatformSDK.initListener.initSuccess();
	}

	/**
	 * Asks the game's payment server to deliver one vivo order. The isSupplement flag picks the
	 * outcome. A supplement is reported complete on success and dropped on an error response. A
	 * normal order is reported complete and payListener.paySuccess fires, or it is retried until
	 * its fifth error response. Network errors on either kind are retried every 5 seconds, and the
	 * failure count does not change.
	 */
	private void checkOrder(final OrderResultInfo orderResultInfo, final boolean isSupplement) {
		HashMap<String, String> req = new HashMap<>();
		req.put("cpOrderNumber", orderResultInfo.getCpOrderNumber());
		req.put("orderNumber", orderResultInfo.getTransNo());
		req.put("repay", "repay");
		req.put("time", "" + System.currentTimeMillis() / 1000);
		req.put("version", "1.0.0");
		// The signature is computed before the sign key is put into the map, so sign covers only
		// the five fields above it.
		req.put("sign", sign(req));
		// Event 6080 is posted before each request attempt, so retries post it again. Event 6081
		// is posted only when an attempt ends the process: any success, a supplement error, or the
		// fifth normal error.
		EventManager.postEvent(6080, req);
        String gameId = GameUSDK.getInstance().getAppId();
		SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(platformContext, false);
		sdkNetworkApi.postRequest("https://pay.vendor.example/charge_android_sdk/pay_to_game/vivo/" + gameId + "?", req, new SDKNetworkCallback() {
			@Override
			public void onSuccess(int code, String message, String result) {
				if (isSupplement) {
					writeLog("补单成功");
					List<OrderResultInfo> orderResultInfos = new ArrayList<>();
					orderResultInfos.add(orderResultInfo);
					paySuccessNotify(orderResultInfos, true);
				} else {
					writeLog("发货成功");
					orders.remove(orderResultInfo.getCpOrderNumber());
					List<OrderResultInfo> orderResultInfos = new ArrayList<>();
					orderResultInfos.add(orderResultInfo);
					paySuccessNotify(orderResultInfos, false);
					if (payListener != null) {
						payListener.paySuccess();
					}
				}
                HashMap<String, String> extra = new HashMap<>();
                extra.put("isSupplement", "" + isSupplement);
                EventManager.postEvent(6081, extra);
			}

			@Override
			public void onError(final int code, final String message, final String result) {
				if (isSupplement) {
					writeErrorLog("补单失败：code=" + code + ", msg=" + message);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("isSupplement", "" + isSupplement);
                    EventManager.postEvent(6081, extra);
				} else {
					// Trace for a paid order: onVivoPayResult seeds the count at 0. The first
					// error response makes it 1, it is stored, and a recheck is queued. The fifth
					// error response makes it 5, so the entry is removed and payFail(-1) is sent.
					// An order sent here from code -100 has no entry, so it starts from null,
					// which is treated as 0.
					Integer count = orders.get(orderResultInfo.getCpOrderNumber());
					if (count == null) {
						count = 0;
					}
					count += 1;
					writeErrorLog("发货失败：count:" + count + ",code=" + code + ", msg=" + message);
					if (count == 5) {
						orders.remove(orderResultInfo.getCpOrderNumber());
						if (payListener != null) {
							payListener.payFail(-1, "支付失败");
						}
                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("isSupplement", "" + isSupplement);
                        EventManager.postEvent(6081, extra);
					} else {
						orders.put(orderResultInfo.getCpOrderNumber(), count);
						handler.sendMessageDelayed(handler.obtainMessage(EVENT_DELAY_DELIVERY, orderResultInfo), DELAY_DELIVERY_TIME);
					}
				}
			}

			@Override
			public void onNetError(final String errorMsg) {
                if (isSupplement) {
                    writeErrorLog("补单失败：" + errorMsg);
                } else {
                    writeErrorLog("发货失败：" + errorMsg);
                }
				// Both kinds of order are requeued with the flag kept in arg1, so network errors
				// retry with no limit until a server response arrives or onDestroy clears the
				// handler.
				handler.sendMessageDelayed(handler.obtainMessage(EVENT_DELAY_DELIVERY, isSupplement ? 1 : 0, 0, orderResultInfo), DELAY_DELIVERY_TIME);
			}
		});
	}

	/**
	 * Builds "key=value&" pairs in sorted key order and appends the MD5 of the fixed key string.
	 * It then returns the lowercased MD5 of that whole string. For the checkOrder map the order is
	 * cpOrderNumber, orderNumber, repay, time, version, because sorting uses case-sensitive String
	 * order.
	 */
	private String sign(HashMap<String, String> req) {
		List<String> keys = new ArrayList<>(req.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			sb.append(key);
			sb.append("=");
			sb.append(req.get(key));
			sb.append("&");
		}
		sb.append(CommonUtils.getMd5EncryptionStr("YOUR_SIGN_KEY"));
		return CommonUtils.getMd5EncryptionStr(sb.toString()).toLowerCase();
	}

	/**
	 * Rebuilds payExtData asynchronously from the vivo channel info. It is called at init, before
	 * each login and at each payment, so the value can still be the previous one when payV2 runs.
	 */
	private void initVivoChannel(Context context) {
		VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
			@Override
			public void onReadResult(String channelinfo) {
				LoggerU.i("vivo get channelInfo:" + channelinfo);
                // An empty result or the text null, in any letter case, becomes an empty
                // channelInfo instead of being sent as-is.
                if (TextUtils.isEmpty(channelinfo) || channelinfo.toLowerCase().equals("null")) {
                    channelinfo = "";
                }
				JSONObject extPayJsonData = new JSONObject();
				try {
                    extPayJsonData.put("channelInfo", "" + channelinfo);
					extPayJsonData.put("pay_version", "V2");
				} catch (Exception e) {
					e.printStackTrace();
				}
				payExtData = extPayJsonData.toString();
			}
		});
	}

	private void writeLog(String log) {
	    LoggerU.i("[vivo] log: "+log);
	}

	private void writeErrorLog(String log) {
        LoggerU.e("[vivo] error: "+log);
	}

	@Override
	protected void loginPlatform(final Context context, GameULoginListener loginListener) {
		VivoPlatformSDK.loginListener = loginListener;
		// The vivo login is delayed 1500 ms on the main looper. The channel info is refreshed
		// first, and the context must be an Activity.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initVivoChannel(context);
				VivoUnionSDK.login(((Activity) context));
            }
        }, 1500);
	}

	private void sendLoginSuccessReq(final String token) {
		// With no login listener stored, the token is not verified.
		if (loginListener != null) {
			VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
				@Override
				public void onReadResult(String vivoChannelInfo) {
					try {
						JSONObject obj = new JSONObject();
						obj.put("vivo_channel", vivoChannelInfo);
						GameUPlatformUser platformUser = new GameUPlatformUser(platformContext);
						platformUser.setPtoken(token);
						// The vivo openid is not sent as puid. Verification relies on the token
						// and on the vivo_channel JSON in pdata.
						platformUser.setPuid("");
						platformUser.setPuname("");
						writeLog("sendLoginSuccessReq()");
						platformUser.setPdata(obj.toString());
						loginVerifyToken(platformContext, platformUser, new GameULoginListener() {
							@Override
							public void loginSuccess(GameUser user) {
								loginListener.loginSuccess(user);
								// Missed orders are queried only after a verified login, so
								// supplements reach the server for a logged-in user.
								VivoUnionSDK.queryMissOrderResult(puid);
							}

							@Override
							public void loginFail(int errorCode, String errorMsg) {
								// A failed verification restarts the vivo login, and loginListener
								// receives no failure callback from this path.
								VivoUnionSDK.login(((Activity) platformContext));
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

    @Override
    public void pay(Context context, GameUOrder order, GameUPayListener payListener) {
	    // 用于接单
	    VivoUnionSDK.queryMissOrderResult(puid);
        super.pay(context, order, payListener);
    }

    @Override
	protected void payPlatform(Context context, GameUOrder order, String orderId, String serverData, final GameUPayListener payListener) {
		VivoPlatformSDK.payListener = payListener;
        String appId = "";
        String productName = "";
        String productDesc = "";
        String vivoSignature = "";
        String notifyUrl = "";
        String orderAmount = "";
        initVivoChannel(context);
        try {
            // Fields missing from serverData fall back to the config appid, the product name and
            // the real pay money times 100. If serverData is not valid JSON, every field stays
            // empty, because the exception is swallowed and the builder still runs.
            JSONObject orderJsonObj = new JSONObject(serverData);
            appId = orderJsonObj.optString("appId", appid);
            vivoSignature = orderJsonObj.optString("vivoSignature", "");
            productName = orderJsonObj.optString("productName", order.getProductName());
            productDesc = orderJsonObj.optString("productDesc", order.getProductName());
            notifyUrl = orderJsonObj.optString("notifyUrl", "");
            orderAmount = orderJsonObj.optString("orderAmount", "" + order.getRealPayMoney() * 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
		writeLog("开始支付："+orderAmount+", moid:"+orderId+",puid:"+puid);
        if (VivoPlatformSDK.gameData == null) {
            VivoPlatformSDK.gameData = new GameUGameData();
        }
		VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
				.setAppId(appId)           // 应用ID
				.setCpOrderNo(orderId)                  // cp的订单号
				.setExtInfo(orderId)                    // 额外信息
				.setNotifyUrl(notifyUrl)     // 支付成功后回调地址
				.setOrderAmount(orderAmount)             // 支付金额, 单位 分
				.setProductDesc(productDesc)                     // 商品描述
				.setProductName(productName)                       // 商品名称
				.setVivoSignature(vivoSignature)                       // 用于校验商品订单
                .setExtUid(puid)
				.build();
		VivoUnionSDK.payV2((Activity) context, vivoPayInfo, new VivoPayCallback() {
			@Override
			public void onVivoPayResult(int vivoRespCode, OrderResultInfo orderResultInfo) {
				// A null result means no order can be checked, so payment fails with code -1 right
				// away.
				if (orderResultInfo == null) {
					payListener.payFail(-1, "支付异常, vivoRespCode：" + vivoRespCode);
					return;
				}
				writeLog("onVivoPayResult：" + vivoRespCode + ", vivoOrderID:" + orderResultInfo.getTransNo());
				if (vivoRespCode == 0) {  // 支付成功
					// Code 0 seeds the failure counter at 0 and waits 5 seconds before the first
					// delivery attempt. paySuccess is sent only after the server confirms
					// delivery.
					orders.put(orderResultInfo.getCpOrderNumber(), 0);
					handler.sendMessageDelayed(handler.obtainMessage(EVENT_DELAY_DELIVERY, orderResultInfo), DELAY_DELIVERY_TIME);
				} else if (vivoRespCode == -1) {
					writeLog("支付取消");
					payListener.payFail(-2, "支付取消");
				} else if (vivoRespCode == -100) {
					writeLog("支付状态未知");
					// For an unknown state the server is asked at once. Its answer then follows
					// the normal delivery rules.
					checkOrder(orderResultInfo, false);
				} else {
					writeLog("支付异常");
					payListener.payFail(-1, "支付异常，code:" + vivoRespCode);
				}
			}

		});
	}

	@Override
	public void showFXRealNameView() {
        super.showFXRealNameView();
        VivoUnionSDK.fillRealNameInfo(((Activity) platformContext), new FillRealNameCallback() {
            @Override
            public void onRealNameStatus(int authenticateStatus) {
                // Statuses 0 through 5 are logged and shown as a short toast. Any other status is
                // ignored.
                switch (authenticateStatus) {
                    case 0:
                        writeLog("用户已实名制");
                        Toast.makeText(platformContext, "用户已实名制", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        writeLog("实名制成功");
                        Toast.makeText(platformContext, "实名制成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        writeLog("实名制失败");
                        Toast.makeText(platformContext, "实名制失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        writeLog("实名状态未知");
                        Toast.makeText(platformContext, "实名状态未知", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        writeLog( "apk版本不支持，请去应用商店更新vivo服务安全插件");
                        Toast.makeText(platformContext, "apk版本不支持，请去应用商店更新vivo服务安全插件", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        writeLog("非vivo手机不支持");
                        Toast.makeText(platformContext, "非vivo手机不支持", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
	}

	/**
	 * Gathers the vivo trans numbers and reports them complete, passing on the supplement flag. An
	 * empty or null list does nothing, and SDK exceptions are only printed.
	 */
	private void paySuccessNotify(List<OrderResultInfo> orderResultInfos, boolean isSupplement) {
		if (orderResultInfos == null || orderResultInfos.isEmpty()) {
			return;
		}
		List<String> transNos = new ArrayList<>();
		for (int i = 0; i < orderResultInfos.size(); i++) {
			transNos.add(orderResultInfos.get(i).getTransNo());
		}
		try {
			VivoUnionSDK.reportOrderComplete(transNos, isSupplement);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout(Context context, GameULogoutListener logoutListener) {
		super.logout(context, logoutListener);
		writeLog("logout()");
		// The switch-account listener gets logoutSuccess here as well as from the SDK logout
		// callback.
		if (switchAccountListener != null) {
			switchAccountListener.logoutSuccess();
		}
	}

	@Override
	public void reportData(GameUGameData gameData) {
		super.reportData(gameData);
        // The last reported data is stored even when null. Only data type 1003 is forwarded to
        // vivo as role info, with the level converted to a string.
        VivoPlatformSDK.gameData = gameData;
		if (gameData == null) {
		    return;
        }
	    try {
	        if (gameData.getDataType() == 1003) {
                writeLog("vivo reportData:" + gameData.toString());
                VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(gameData.getRoleId(), "" + gameData.getRoleLevel(), gameData.getRoleName(), gameData.getZoneId(), gameData.getZoneName()));
            }
        } catch(Exception e) {
	        e.printStackTrace();
        }
	}

	@Override
	public void exit(Context context, final GameUExitListener exitListener) {
		super.exit(context, exitListener);
		final VivoExitCallback exitCallback = new VivoExitCallback() {
			@Override
			public void onExitCancel() {
			}

			@Override
			public void onExitConfirm() {
                reportSDKExitEvent();
				// exitSuccess is delayed 500 ms after reportSDKExitEvent. This Handler uses the
				// calling thread's looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						exitListener.exitSuccess();
					}
				}, 500);
			}
		};
		VivoUnionSDK.exit(((Activity) context), exitCallback);
	}

	@Override
	public void onDestroy() {
		// Pending delivery rechecks are dropped before the SDK reset, so no checkOrder runs after
		// destroy. Their orders stay unconfirmed until the SDK reports them as missed orders.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		VivoUnionSDK.reset();
	}

    @Override
    public void performFeature(int type, GameUGoPageListener listener) {
        super.performFeature(type, listener);
        // Type 1 opens the vivo forum and type 3 the game center, using the global SDK context as
        // an Activity. Other types only reach the base class.
        if (type == 1) {
            VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
        } else if (type == 3) {
            VivoUnionSDK.jumpGameCenter((Activity) GameUSDK.getInstance().getContext());
        }
    }
}
