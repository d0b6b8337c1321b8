package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the vivo union SDK, the channel's sign-in and billing service, which no registry
 * serves: only the members the vivo channel calls. Sign-in answers at once with this device's open
 * id and a fresh token. Billing answers unpaid (-1) unless a test's own call set the next answer;
 * a paid order stays missed until it is reported complete, and queryMissOrderResult hands the
 * missed ones to the registered handler. Real-name answers 5 (not a vivo phone). exit shows a
 * plain confirm/cancel dialog. The rest keeps what it is given, in public fields a test can read.
 */
public class VivoUnionSDK {
    public static final String OPEN_ID = UUID.randomUUID().toString();

    public static VivoAccountCallback accountCallback;
    public static MissOrderEventHandler missOrderEventHandler;
    public static boolean privacyAgreed;
    public static VivoPayInfo payInfo;
    public static VivoRoleInfo roleInfo;
    public static Object jumpTarget;
    public static final List<String> completedOrders = new ArrayList<>();

    private static final List<OrderResultInfo> missedOrders = new ArrayList<>();
    private static boolean cancelNextLogin;
    private static int nextPayResult = -1;
    private static int transCount;

    /**
     * For a test's own call only: the next sign-in is cancelled by the user.
     */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
    }

    /**
     * For a test's own call only: the next payment answers this code instead of unpaid (-1).
     */
    public static void setNextPayResult(int vivoRespCode) {
        nextPayResult = vivoRespCode;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed = true;
    }

    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult("");
    }

    public static void login(Activity activity) {
        if (cancelNextLogin) {
            cancelNextLogin = false;
            accountCallback.onVivoAccountLoginCancel();
        } else {
            accountCallback.onVivoAccountLogin("success", OPEN_ID, UUID.randomUUID().toString());
        }
    }

    public static void queryMissOrderResult(String openId) {
        if (missOrderEventHandler != null && !missedOrders.isEmpty()) {
            missOrderEventHandler.process(new ArrayList<>(missedOrders));
        }
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        payInfo = info;
        int code = nextPayResult;
        nextPayResult = -1;
        OrderResultInfo result = new OrderResultInfo(info.cpOrderNo, "vivo" + (++transCount));
        if (code == 0) {
            missedOrders.add(result);
        }
        callback.onVivoPayResult(code, result);
    }

    public static void reportOrderComplete(List<String> transNos, boolean isSupplement) {
        completedOrders.addAll(transNos);
        missedOrders.removeIf(order -> transNos.contains(order.getTransNo()));
    }

    public static void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
        callback.onRealNameStatus(5);
    }

    public static void reportRoleInfo(VivoRoleInfo info) {
        roleInfo = info;
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("取消", (dialog, which) -> callback.onExitCancel())
                .show();
    }

    public static void jumpTo(VivoConstants.JumpType type) {
        jumpTarget = type;
    }

    public static void jumpGameCenter(Activity activity) {
        jumpTarget = activity;
    }

    /**
     * Forgets everything it was given and every order.
     */
    public static void reset() {
        accountCallback = null;
        missOrderEventHandler = null;
        privacyAgreed = false;
        payInfo = null;
        roleInfo = null;
        jumpTarget = null;
        completedOrders.clear();
        missedOrders.clear();
        cancelNextLogin = false;
        nextPayResult = -1;
    }
}
