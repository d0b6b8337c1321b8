/*
 * Drives the vivo channel's Platform through GameUSDK under Robolectric and checks what it does in
 * three places: what it leaves in VivoUnionSDK's static fields, the requests recorded by the local
 * SdkServerStub, and the answers the game's listeners add to results. Each test starts the server
 * and initialises the SDK first, so results already holds "init" when the test body begins, and
 * tearDown destroys the platform before stopping the server. Delays are driven by moving the main
 * looper's clock forward with idle. Replies that come back asynchronously are waited for with
 * await.
 */
package com.game.usdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.game.usdk.GameUSDK;
import com.game.usdk.GameUSDKCheckList;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.server.SdkServerStub;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VivoPlatformSDKTest {
    /**
     * Listener answers in arrival order; a copy-on-write list lets await read it while answers are
     * still being added.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final SdkServerStub server = new SdkServerStub();
    private Activity activity;
    private Platform platform;

    /**
     * The game's listeners: each answer is recorded.
     */
    private class Game implements GameUInitListener, GameULoginListener, GameUPayListener, GameULogoutListener, GameUExitListener {
        public void initSuccess() {
            results.add("init");
        }

        public void loginSuccess(GameUser user) {
            results.add("login " + user.getUid());
        }

        public void loginFail(int errorCode, String errorMsg) {
            results.add("loginFail " + errorCode + " " + errorMsg);
        }

        public void paySuccess() {
            results.add("paid");
        }

        public void payFail(int errorCode, String errorMsg) {
            results.add("payFail " + errorCode + " " + errorMsg);
        }

        public void logoutSuccess() {
            results.add("logout");
        }

        public void exitSuccess() {
            results.add("exit");
        }
    }

    private final Game game = new Game();

    /**
     * A game whose assets lack config_sdk.properties.
     */
    public static class UnconfiguredActivity extends Activity {
        /**
         * Returns the system resources' assets instead of the app's, so the SDK's config lookup
         * finds nothing.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The game object receives every callback, so tests index results from 1: results.get(1)
        // is the first answer after "init".
        GameUSDK.getInstance().init(activity, "1001", game);
        platform = GameUSDK.getInstance().getPlatform();
    }

    @After
    public void tearDown() {
        // Destroying the platform drops its pending checks (see the lifecycle test), so no timer
        // fires after the server stops.
        platform.onDestroy();
        server.stop();
    }

    private static void idle(long millis) {
        // Moves the looper's clock forward by millis and runs every task that falls due; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the server's replies have come back and done.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1000 times, 10 ms apart (about 10 s of real time), and runs whatever
        // replies posted to the main looper; the assert then fails the test if done still does not
        // hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private long events(String eventId) {
        // Requests without an event_id give null, which eventId.equals never matches.
        return server.requests.stream().filter(request -> eventId.equals(request.get("event_id"))).count();
    }

    private void pay(int vivoRespCode) throws InterruptedException {
        // Cleared so the wait below ends only once this payment has reached VivoUnionSDK.payV2,
        // not a previous one.
        VivoUnionSDK.payInfo = null;
        // Used for this one payment only; VivoUnionSDK falls back to -1 after it.
        VivoUnionSDK.setNextPayResult(vivoRespCode);
        GameUOrder order = new GameUOrder();
        order.setProductName("60钻石");
        // The server multiplies money by 100, so 6 arrives as orderAmount "600".
        order.setRealPayMoney(6);
        platform.pay(activity, order, game);
        await(() -> VivoUnionSDK.payInfo != null);
    }

    private void login() throws InterruptedException {
        platform.login(activity, game);
        // The login answer comes about 1.5 s of looper time after the call.
        idle(1500);
        await(() -> results.stream().anyMatch(result -> result.startsWith("login ")));
    }

    @Test
    public void initRegistersWithVivo() {
        assertEquals(Collections.singletonList("init"), results);
        assertNotNull(VivoUnionSDK.accountCallback);
        assertNotNull(VivoUnionSDK.missOrderEventHandler);
        assertTrue(VivoUnionSDK.privacyAgreed);
    }

    @Test
    public void initWithoutAppIdStops() {
        VivoUnionSDK.reset();
        results.clear();
        GameUSDK.getInstance().init(Robolectric.buildActivity(UnconfiguredActivity.class).setup().get(), "1001", game);
        assertTrue(results.isEmpty());
        assertNull(VivoUnionSDK.accountCallback);
    }

    @Test
    public void loginVerifiesTheVivoTokenThenQueriesMissedOrders() throws InterruptedException {
        // Leaves a paid order that has not been reported complete, for the login's missed-order
        // query to find.
        pay(0);
        platform.login(activity, game);
        idle(1400);
        // At 1400 ms the token has not yet gone to verify; the next 100 ms crosses the delay.
        assertEquals(0, server.count("/verify"));
        idle(100);
        await(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("login "));
        // ptoken carries the token from VivoUnionSDK.login; the server would refuse an empty one.
        assertTrue(server.requests.stream().anyMatch(request -> request.get("path").endsWith("/verify") && !request.get("ptoken").isEmpty()));
        // The missed order from pay(0) is reported complete only through the query that login
        // starts.
        await(() -> VivoUnionSDK.completedOrders.size() == 1);
    }

    @Test
    public void cancelledLoginIsAskedAgain() throws InterruptedException {
        // The cancelled sign-in gives loginFail -2, then the platform asks vivo again by itself;
        // 500 plus 1500 ms of clock bring the second login.
        VivoUnionSDK.cancelNextLogin();
        platform.login(activity, game);
        idle(1500);
        assertEquals("loginFail -2 取消登录", results.get(1));
        idle(500);
        idle(1500);
        await(() -> results.size() == 3);
        assertTrue(results.get(2).startsWith("login "));
    }

    @Test
    public void refusedVerifySignsInAgain() throws InterruptedException {
        login();
        // The empty token makes verify answer code 1, and the platform signs in again: three
        // verifies, for the first login, the refused one and the new one.
        VivoUnionSDK.accountCallback.onVivoAccountLogin("success", VivoUnionSDK.OPEN_ID, "");
        await(() -> results.size() == 3);
        assertTrue(results.get(2).startsWith("login "));
        assertEquals(3, server.count("/verify"));
    }

    @Test
    public void paidOrderIsDeliveredAfterFiveSeconds() throws InterruptedException {
        pay(0);
        assertEquals("600", VivoUnionSDK.payInfo.orderAmount);
        assertEquals("105000001", VivoUnionSDK.payInfo.appId);
        // No delivery check before 5 s of looper time have passed.
        assertEquals(0, server.count("/pay_to_game/"));
        idle(5000);
        await(() -> results.contains("paid") && events("6081") == 1);
        assertEquals(1, server.count("/pay_to_game/"));
        // One 6080 event per delivery check; five refused checks give five.
        assertEquals(1, events("6080"));
        assertEquals(1, VivoUnionSDK.completedOrders.size());
    }

    @Test
    public void unpaidUnknownAndOtherAnswers() throws InterruptedException {
        // -1 gives payFail -2 and -100 still ends in "paid"; another code such as -3 gives payFail
        // -1 with the code in the message.
        pay(-1);
        assertEquals("payFail -2 支付取消", results.get(1));
        pay(-100);
        await(() -> results.contains("paid"));
        pay(-3);
        assertEquals("payFail -1 支付异常，code:-3", results.get(3));
    }

    @Test
    public void fifthRefusedDeliveryFailsThePayment() throws InterruptedException {
        pay(0);
        // Emptying the order set makes every delivery check refused, since the server accepts only
        // orders it made.
        server.orders.clear();
        // Each refusal schedules the next check 5 s on; run the clock on until the payment fails.
        for (int i = 0; i < 500 && results.size() < 2; i++) {
            Thread.sleep(10);
            idle(5000);
        }
        assertEquals("payFail -1 支付失败", results.get(1));
        idle(5000);
        // A further 5 s brings no sixth check: the platform gives up after five refusals.
        assertEquals(5, server.count("/pay_to_game/"));
        assertEquals(5, events("6080"));
        // The failed order is never reported complete to vivo.
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());
    }

    @Test
    public void missedOrdersAreSupplemented() throws InterruptedException {
        pay(0);
        pay(0);
        // The second pay queried the first, still missed, order first.
        await(() -> VivoUnionSDK.completedOrders.size() == 1);
        server.orders.clear();
        VivoUnionSDK.queryMissOrderResult(VivoUnionSDK.OPEN_ID);
        await(() -> events("6081") == 2);
        assertEquals(1, VivoUnionSDK.completedOrders.size());
        // Neither payment reached its 5 s check, and the supplemented orders did not call the
        // game's pay listener.
        assertEquals(Collections.singletonList("init"), results);
    }

    @Test
    public void missedOrderRetriedAfterANetworkErrorIsNoNewPayment() throws Exception {
        pay(0);
        // With the server down, the supplement's requests fail; the wait counts two failure lines
        // logged under the GameUSDK tag.
        server.stop();
        VivoUnionSDK.queryMissOrderResult(VivoUnionSDK.OPEN_ID);
        idle(5000);
        await(() -> ShadowLog.getLogsForTag("GameUSDK").stream().filter(log -> log.msg.contains("失败：")).count() == 2);
        server.start();
        // After the restart, the retry 5 s on succeeds.
        idle(5000);
        await(() -> events("6081") == 2);
        // Only the first payment's delivery called paySuccess; the retried supplement added no
        // second "paid".
        assertEquals(Arrays.asList("init", "paid"), results);
    }

    @Test
    public void realNameStatusIsShown() {
        platform.showFXRealNameView();
        // VivoUnionSDK answers real-name status 5, which the platform shows as this toast.
        assertEquals("非vivo手机不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutFromGameAndFromVivo() {
        platform.logout(activity, game);
        // A logout from vivo's account callback also reaches the game's logout listener, giving
        // the second "logout".
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        assertEquals(Arrays.asList("init", "logout", "logout"), results);
    }

    @Test
    public void onlyRoleDataGoesToVivo() {
        GameUGameData data = new GameUGameData();
        // Type 1002 reaches vivo as no role info; 1003 does, with level 12 turned into the string
        // "12".
        data.setDataType(1002);
        platform.reportData(data);
        assertNull(VivoUnionSDK.roleInfo);
        data.setDataType(1003);
        data.setRoleId("r1");
        data.setRoleLevel(12);
        data.setZoneName("一区");
        platform.reportData(data);
        assertEquals("r1", VivoUnionSDK.roleInfo.roleId);
        assertEquals("12", VivoUnionSDK.roleInfo.roleLevel);
        assertEquals("一区", VivoUnionSDK.roleInfo.serviceAreaName);
    }

    @Test
    public void exitNeedsConfirmation() throws InterruptedException {
        platform.exit(activity, game);
        // Cancelling leaves the game running, with no listener call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(500);
        platform.exit(activity, game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Confirmed exit waits 500 ms on the looper: nothing at 400 ms, "exit" at 500 ms, then one
        // /event request.
        idle(400);
        assertEquals(Collections.singletonList("init"), results);
        idle(100);
        assertEquals(Arrays.asList("init", "exit"), results);
        await(() -> server.count("/event") == 1);
    }

    @Test
    public void forumAndGameCenter() {
        // Feature 1 jumps to the forum; 3 opens the game center with the activity.
        platform.performFeature(1, null);
        assertEquals(VivoConstants.JumpType.FORUM, VivoUnionSDK.jumpTarget);
        platform.performFeature(3, null);
        assertEquals(activity, VivoUnionSDK.jumpTarget);
    }

    @Test
    public void lifecycleTurnsDebugOnAndDestroyDropsPendingChecks() throws InterruptedException {
        platform.onCreate(activity, null);
        // onCreate switches the SDK's debug flag on.
        assertTrue(GameUSDKCheckList.isDebug);
        pay(0);
        // Destroy unregisters vivo's account callback and drops the payment's pending 5 s check,
        // so no delivery request is sent.
        platform.onDestroy();
        assertNull(VivoUnionSDK.accountCallback);
        idle(5000);
        assertEquals(0, server.count("/pay_to_game/"));
    }
}
