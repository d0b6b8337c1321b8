/*
 * Robolectric tests of the face-recognition flow as the game sees it: the manager's confirmation,
 * exit, interruption and help dialogs, CommonDialog's button handling, and
 * RecognitionMainActivity. A fake game callback records every call as a short string in calls and
 * answers certify and result requests at once, so tests can assert the exact order of calls.
 * Dialogs are reached through Robolectric's latest-dialog shadow, and views are found by resource
 * name, the same way the production code finds them.
 */
package com.cynono.face.recognition.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;
import com.gamesdk.baselibs.utils.ResourceMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionManagerTest {
    /**
     * Entries like "certify acc01" or "event 18001", in the order the game callback was called.
     */
    private final List<String> calls = new ArrayList<>();
    private final FaceRecognitionManager manager = FaceRecognitionManager.getInstance();
    /**
     * The last callback passed to requestHelp, left unanswered so a test can later answer it with
     * success or failure.
     */
    private ICallback<String> helpReply;
    /**
     * Answer given to requestCertifyId; a test sets it to null to make that request fail.
     */
    private String certifyId = "cert-1";
    private Activity activity;

    /**
     * The game's part: records each call and answers the recognition requests at once.
     */
    private final FaceRecognitionManager.IFaceRecognitionCallback game = new FaceRecognitionManager.IFaceRecognitionCallback() {
        public void agreementClick(int agreementType) {
            calls.add("agreement " + agreementType);
        }

        public void recognitionBack() {
            calls.add("back");
        }

        public void logoutClick() {
            calls.add("logout");
        }

        public void serviceClick(Context context) {
            calls.add("service");
        }

        // Fails with a fixed message when certifyId is null and otherwise succeeds synchronously,
        // so the whole chain runs inside one performClick.
        public void requestCertifyId(Context context, String account, String playerId, String serverId, ICallback<String> callback) {
            calls.add("certify " + account);
            if (certifyId == null) {
                callback.onFail("认证服务繁忙");
            } else {
                callback.onSuccess(certifyId);
            }
        }

        public void requestRecognitionResult(Context context, String account, String playerId, String serverId, String verifyToken,
                                             String certifyId, ICallback<RecognitionResult> callback) {
            calls.add("result " + verifyToken + " " + certifyId);
            // Always a pass, so after a scan the fake only ever reaches the screen's success path.
            callback.onSuccess(new RecognitionResult(true, "认证通过"));
        }

        public void dataReport(int result) {
            calls.add("dataReport " + result);
        }

        public void requestHelp(Context context, ICallback<String> callback) {
            calls.add("help");
            helpReply = callback;
        }

        public void eventReport(int eventId, HashMap<String, String> kvMap) {
            calls.add("event " + eventId);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The manager is a singleton for the whole JVM: start each test as a freshly started game.
        for (Field field : FaceRecognitionManager.class.getDeclaredFields()) {
            if (!field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(manager, null);
            }
        }
        manager.setFaceRecognitionCallback(game);
        manager.setFaceVerifyProcessing(false);
        // A plain activity that owns the dialogs; the recognition screen is built separately from
        // the intent these dialogs start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static TextView view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceMan.getResourceId(dialog.getContext(), name));
    }

    private static TextView view(Activity activity, String name) {
        return activity.findViewById(ResourceMan.getResourceId(activity, name));
    }

    /**
     * Each newly shown dialog becomes the latest, so this must be called after the click that
     * opens the wanted dialog.
     */
    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Goes through the real confirmation dialog instead of building the intent by hand, so the
     * screen tests read exactly the extras the manager puts in.
     */
    private Intent startRecognition() {
        manager.showRecognitionDialog(activity, "acc01", "张三", "110101199001011234");
        view(latest(), "tv_recognition_dialog_confirm").performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void confirmationDialogStartsRecognition() {
        manager.showRecognitionDialog(activity, "acc01", "张三", "110101199001011234");
        Dialog dialog = latest();
        assertEquals("实名认证", view(dialog, "tv_recognition_dialog_title").getText().toString());
        assertTrue(view(dialog, "tv_recognition_dialog_message").getText().toString().contains("人脸识别"));
        assertEquals(View.VISIBLE, view(dialog, "tv_recognition_dialog_help").getVisibility());
        assertEquals("暂不认证", view(dialog, "tv_recognition_dialog_cancel").getText().toString());
        // Not cancelable, so back cannot dismiss it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());

        view(dialog, "tv_recognition_dialog_confirm").performClick();
        assertFalse(dialog.isShowing());
        // Showing reports 18001; confirming adds a data report of 1 and then event 18003.
        assertEquals(Arrays.asList("event 18001", "dataReport 1", "event 18003"), calls);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognitionMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("acc01", intent.getStringExtra("USER_ACCOUNT_KEY"));
        assertEquals("张三", intent.getStringExtra("USER_NAME_KEY"));
        assertEquals("110101199001011234", intent.getStringExtra("USER_ID_CARD_KEY"));
    }

    @Test
    public void suspendAsksBeforeLogout() {
        manager.showRecognitionDialog(activity, "acc01", "张三", "110101199001011234");
        Dialog confirmation = latest();
        // Cancel on the confirmation hides it and opens the exit question instead.
        view(confirmation, "tv_recognition_dialog_cancel").performClick();
        Dialog exit = latest();
        assertEquals("确定退出吗？", view(exit, "tv_recognition_dialog_title").getText().toString());
        assertFalse(confirmation.isShowing());

        // Cancel on the exit question brings back the same confirmation dialog, not a new one.
        view(exit, "tv_recognition_dialog_cancel").performClick();
        assertFalse(exit.isShowing());
        assertTrue(confirmation.isShowing());

        view(confirmation, "tv_recognition_dialog_cancel").performClick();
        view(exit, "tv_recognition_dialog_confirm").performClick();
        assertFalse(exit.isShowing());
        // Cancel was clicked twice on the confirmation, yet the list holds one 18002 and no second
        // 18001; confirming the exit produces the logout call.
        assertEquals(Arrays.asList("event 18001", "event 18002", "logout"), calls);
    }

    @Test
    public void dialogsFollowTheActivityThatShowsThem() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        manager.showRecognitionDialog(first.get(), "acc01", "张三", "110101199001011234");
        view(latest(), "tv_recognition_dialog_cancel").performClick();
        // Destroying the first owner checks that later dialogs are built on the activity passed
        // in, not on one remembered from before.
        first.destroy();
        manager.showRecognitionDialog(activity, "acc01", "张三", "110101199001011234");
        // A dialog wraps its activity in a ContextWrapper, so the base context names the owner.
        assertSame(activity, ((ContextWrapper) latest().getContext()).getBaseContext());
        view(latest(), "tv_recognition_dialog_cancel").performClick();
        // The exit dialog opened from the new confirmation belongs to the new activity as well.
        assertSame(activity, ((ContextWrapper) latest().getContext()).getBaseContext());
    }

    @Test
    public void interruptionNoticeClosesConfirmation() {
        manager.showRecognitionDialog(activity, "acc01", "张三", "110101199001011234");
        Dialog confirmation = latest();
        // Opening the interruption notice while the confirmation shows must close the
        // confirmation.
        manager.showRecognitionDelayDialog(activity);
        Dialog notice = latest();
        assertFalse(confirmation.isShowing());
        assertTrue(view(notice, "tv_recognition_dialog_message").getText().toString().contains("中断"));
        // The notice keeps only its cancel button, labelled as an acknowledgement.
        assertEquals(View.GONE, view(notice, "tv_recognition_dialog_confirm").getVisibility());
        assertEquals("我知道了", view(notice, "tv_recognition_dialog_cancel").getText().toString());

        view(notice, "tv_recognition_dialog_cancel").performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void helpIsAskedUntilItHasContent() {
        manager.showRecognitionDelayDialog(activity);
        TextView help = view(latest(), "tv_recognition_dialog_help");
        help.performClick();
        // After an empty answer, the next click asks the game again.
        helpReply.onSuccess("");
        help.performClick();
        helpReply.onSuccess("<b>请在光线充足处</b>认证");
        Dialog helpDialog = latest();
        assertEquals("常见问题", view(helpDialog, "tv_recognition_dialog_title").getText().toString());
        // The reply is HTML; the dialog shows its text with the tags removed, compared after
        // trimming.
        assertEquals("请在光线充足处认证", view(helpDialog, "tv_recognition_dialog_message").getText().toString().trim());

        view(helpDialog, "tv_recognition_dialog_confirm").performClick();
        assertFalse(helpDialog.isShowing());
        help.performClick();
        // Once content has arrived, a click reopens the same dialog without a new request, so help
        // is asked twice in total.
        assertTrue(helpDialog.isShowing());
        assertEquals(2, calls.stream().filter("help"::equals).count());
    }

    @Test
    public void helpShowsTheErrorOfAFailedRequest() {
        manager.showRecognitionDelayDialog(activity);
        view(latest(), "tv_recognition_dialog_help").performClick();
        helpReply.onFail("网络异常");
        // The failure text appears as the message of the newest dialog.
        assertEquals("网络异常", view(latest(), "tv_recognition_dialog_message").getText().toString());
    }

    @Test
    public void dialogAppliesButtonTypeAndKeepsMessageOnEmpty() {
        // One dialog instance is shown three times to check that each show applies the button type
        // set just before it.
        CommonDialog dialog = new CommonDialog(activity).setMessage("第一条");
        dialog.setButtonType(DialogParams.ButtonType.ONLY_CONFIRM).show();
        assertEquals(View.VISIBLE, view(dialog, "tv_recognition_dialog_confirm").getVisibility());
        assertEquals(View.GONE, view(dialog, "tv_recognition_dialog_cancel").getVisibility());
        dialog.setButtonType(DialogParams.ButtonType.ONLY_CANCEL).setMessage("").show();
        assertEquals(View.GONE, view(dialog, "tv_recognition_dialog_confirm").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "tv_recognition_dialog_cancel").getVisibility());
        // Setting an empty message left the earlier text in place.
        assertEquals("第一条", view(dialog, "tv_recognition_dialog_message").getText().toString());
        dialog.setButtonType(DialogParams.ButtonType.BOTH).show();
        assertEquals(View.VISIBLE, view(dialog, "tv_recognition_dialog_confirm").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "tv_recognition_dialog_cancel").getVisibility());
    }

    @Test
    public void recognitionScreenRunsTheRealNameFlow() {
        // Built from the intent the confirm click started, so its extras are the real ones.
        ActivityController<RecognitionMainActivity> controller = Robolectric.buildActivity(RecognitionMainActivity.class, startRecognition()).setup();
        RecognitionMainActivity screen = controller.get();
        assertEquals("姓名：张三", view(screen, "tv_recognition_name").getText().toString());
        assertEquals("身份证号：110101199001011234", view(screen, "tv_recognition_id_card").getText().toString());
        // The flag is true while the screen is alive and false again once it is destroyed.
        assertTrue(manager.isFaceVerifyProcessing());

        view(screen, "tv_recognition_start").performClick();
        assertTrue(calls.contains("certify acc01"));
        // The scan is expected to give the token verify-cert-1 for certify id cert-1, and that
        // token goes to the result request together with the id.
        assertTrue(calls.contains("result verify-cert-1 cert-1"));
        assertEquals("认证通过", view(screen, "tv_recognition_result").getText().toString());
        // A passing result closes the screen.
        assertTrue(screen.isFinishing());
        controller.destroy();
        assertFalse(manager.isFaceVerifyProcessing());
    }

    @Test
    public void recognitionScreenShowsAFailedRequestAndStays() {
        // Makes the certify request fail before any scan.
        certifyId = null;
        RecognitionMainActivity screen = Robolectric.buildActivity(RecognitionMainActivity.class, startRecognition()).setup().get();
        view(screen, "tv_recognition_start").performClick();
        assertEquals("认证服务繁忙", view(screen, "tv_recognition_result").getText().toString());
        // A failed step leaves the screen open with the error shown.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recognitionScreenLinksReachTheGame() {
        RecognitionMainActivity screen = Robolectric.buildActivity(RecognitionMainActivity.class, startRecognition()).setup().get();
        // Drops the calls made while opening the screen, so only the four clicks are compared.
        calls.clear();
        view(screen, "tv_recognition_agreement").performClick();
        view(screen, "tv_recognition_privacy").performClick();
        view(screen, "tv_recognition_service").performClick();
        view(screen, "tv_recognition_back").performClick();
        // The agreement links send 0 and 1; back reports to the game and then closes the screen.
        assertEquals(Arrays.asList("agreement 0", "agreement 1", "service", "back"), calls);
        assertTrue(screen.isFinishing());
    }
}
