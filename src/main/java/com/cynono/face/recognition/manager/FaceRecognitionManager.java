/*
 * Drives a face-recognition prompt flow through a lazily created singleton that caches one
 * CommonDialog per step and holds a host-supplied callback. In showRecognitionDialog, confirm
 * reports to the callback and starts RecognitionMainActivity with the user's details. Cancel opens
 * the exit dialog, which either returns to the prompt or asks the host to log out. The delay and
 * recognition dialogs dismiss each other before showing, and both offer a help link whose text is
 * fetched through the callback and cached. Each report and request is skipped while no callback is
 * set.
 */
package com.cynono.face.recognition.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.cynono.face.recognition.activity.RecognitionMainActivity;
import com.cynono.face.recognition.dialog.CommonDialog;
import com.cynono.face.recognition.dialog.DialogParams;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import java.util.HashMap;

/**
 * 人脸识别实名入口管理类
 */
public class FaceRecognitionManager {
    /**
     * 人脸识别高低延迟dialog
     */
    private CommonDialog recognitionDelayDialog;
    /**
     * 人脸识别确认dialog
     */
    private CommonDialog recognitionDialog;
    /**
     * 人脸识别exit dialog
     */
    private CommonDialog exitDialog;
    /**
     * 帮助对话框
     */
    private CommonDialog helpDialog;

    /**
     * 是否人脸识别流程中
     */
    private boolean isFaceVerifyProcessing = false;

    /**
     * 防止重复请求帮助信息
     */
    private String helpContent;

    /**
     * Private so that only the holder class creates the single instance.
     */
    private FaceRecognitionManager() {

    }

    public static FaceRecognitionManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class on the first getInstance() call, so the instance is
     * created lazily and exactly once, even across threads.
     */
    private static class Holder {
        private static final FaceRecognitionManager INSTANCE = new FaceRecognitionManager();
    }

    /**
     * 初始化人脸识别回调
     * @param faceRecognitionCallback 回调
     */
    public void setFaceRecognitionCallback(IFaceRecognitionCallback faceRecognitionCallback) {
        this.faceRecognitionCallback = faceRecognitionCallback;
    }

    /**
     * 是否人脸识别流程中
     * @param isFaceVerifyProcessing true:人脸识别流程中, false:人脸识别流程结束
     */
    public void setFaceVerifyProcessing(boolean isFaceVerifyProcessing) {
        // Only stored here for others to read; none of this class's dialog methods check or change
        // it.
        this.isFaceVerifyProcessing = isFaceVerifyProcessing;
    }

    public boolean isFaceVerifyProcessing() {
        return isFaceVerifyProcessing;
    }

    /**
     * 显示识别高低延迟刷新
     * @param context context
     */
    public void showRecognitionDelayDialog(Context context) {
        // Hides the recognition prompt so only the delay notice is on screen. Dismissing a dialog
        // that is not showing has no effect.
        if (recognitionDialog != null) {
            recognitionDialog.dismiss();
        }
        if (!isCreatedWith(recognitionDelayDialog, context)) {
            // Each cached dialog is reused only for the context it was created with. Another
            // context gets a new dialog, so none shows on an earlier, maybe destroyed, activity.
            recognitionDelayDialog = new CommonDialog(context);
        }
        // Cancelability is not set here, so a new dialog stays cancelable by back or outside tap.
        // The single button is the cancel button, and it only closes this dialog.
        recognitionDelayDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_title")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_interrupt_remind")))
                .setHelpVisible(true)
                .setHelpClickListener(new DialogParams.IHelpClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        // The listener captures this call's context, so help opens on the same
                        // context as the dialog that launched it.
                        handleHelpDialog(context);
                    }
                })
                .setButtonType(DialogParams.ButtonType.ONLY_CANCEL)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_know")))
                .setCancelClickListener(new DialogParams.ICancelClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        recognitionDelayDialog.dismiss();
                    }
                }).show();
    }

    /**
     * 显示人脸识别确认dialog
     * @param context context
     * @param account 用户账号
     * @param name 用户姓名
     * @param idCard 用户身份证号
     */
    public void showRecognitionDialog(Context context, String account, String name, String idCard) {
        // The reverse of showRecognitionDelayDialog: the delay notice is closed before this prompt
        // appears.
        if (recognitionDelayDialog != null) {
            recognitionDelayDialog.dismiss();
        }
        if (!isCreatedWith(recognitionDialog, context)) {
            recognitionDialog = new CommonDialog(context);
        }
        // setCancelType(false) blocks back and outside taps, so the user must use one of the two
        // buttons. Each call replaces the listeners, binding them to the new account, name and
        // idCard.
        recognitionDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_title")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_recognition_remind")))
                .setHelpVisible(true)
                .setCancelType(false)
                .setHelpClickListener(new DialogParams.IHelpClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        handleHelpDialog(context);
                    }
                })
                .setButtonType(DialogParams.ButtonType.BOTH)
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_start")))
                .setConfirmClickListener(new DialogParams.IConfirmClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        // Dismissed first, then dataReport(1) and event 18003 go to the callback
                        // before the launch. The interface documents 1 as meaning real-name is
                        // needed.
                        recognitionDialog.dismiss();
                        if (getInstance().getFaceRecognitionCallback() != null) {
                            getInstance().getFaceRecognitionCallback().dataReport(1); // 数据上报
                        }
                        // 事件埋点
                        if (getInstance().getFaceRecognitionCallback() != null) {
                            getInstance().getFaceRecognitionCallback().eventReport(18003, null);
                        }
                        // 启动人脸识别
                        launchRecognition(context, account, name, idCard);
                    }
                })
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_suspend")))
                .setCancelClickListener(new DialogParams.ICancelClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        recognitionDialog.dismiss();
                        // Suspending does not end the flow: the exit dialog lets the user come
                        // back to this prompt.
                        showExitDialog(context);
                    }
                }).show();
        // 事件埋点
        if (getInstance().getFaceRecognitionCallback() != null) {
            getInstance().getFaceRecognitionCallback().eventReport(18001, null);
        }
    }

    /**
     * 显示退出dialog
     * @param context context
     */
    public void showExitDialog(Context context) {
        if (!isCreatedWith(exitDialog, context)) {
            exitDialog = new CommonDialog(context);
        }
        // No button type is set here, so the visible buttons follow whatever this dialog's
        // DialogParams already holds. Cancelability is turned off so the user must pick a button.
        exitDialog.setTitle(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_exit_enquire")))
                .setMessage(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_exit_message")))
                .setCancelType(false)
                .setHelpVisible(false)
                .setCancelContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_think_again")))
                .setCancelClickListener(new DialogParams.ICancelClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        // Returns to the cached recognition dialog with the listeners from its
                        // last setup. Nothing reappears if no recognition dialog was ever created.
                        exitDialog.dismiss();
                        if (recognitionDialog != null) {
                            recognitionDialog.show();
                        }
                    }
                })
                .setConfirmContent(context.getResources().getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_confirm")))
                .setConfirmClickListener(new DialogParams.IConfirmClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        exitDialog.dismiss();
                        // 事件埋点
                        if (getInstance().getFaceRecognitionCallback() != null) {
                            // Event 18002 goes out first, then the host runs its logout. Both are
                            // skipped without a callback.
                            getInstance().getFaceRecognitionCallback().eventReport(18002, null);
                        }
                        if (getInstance().getFaceRecognitionCallback() != null) {
                            getInstance().getFaceRecognitionCallback().logoutClick(); // 游戏接入方处理退出登录流程
                        }
                    }
                }).show();
    }

    /**
     * 处理help dialog
     * @param context context
     */
    private void handleHelpDialog(Context context) {
        // A non-empty reply is cached for the manager's lifetime, so later taps reuse it without a
        // new request. The error text from onFail is shown once and not kept, and a null or empty
        // reply is requested again on the next tap. With no callback set, the tap does nothing.
        if (TextUtils.isEmpty(helpContent)) {
            if (getInstance().getFaceRecognitionCallback() != null) {
                getInstance().getFaceRecognitionCallback().requestHelp(context, new ICallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Cached only on success. The field must be set before the call because
                        // showHelpDialog reads its message from the field.
                        helpContent = data;
                        showHelpDialog(context);
                    }

                    @Override
                    public void onFail(String errMsg) {
                        // showHelpDialog takes its message from the field rather than a parameter,
                        // which is why the error is stored briefly and then cleared.
                        helpContent = errMsg;
                        showHelpDialog(context);
                        helpContent = null;
                    }
                });
            }
        } else {
            showHelpDialog(context);
        }
    }

    /**
     * 显示help dialog
     * @param context context
     */
    private void showHelpDialog(Context context) {
        if (!isCreatedWith(helpDialog, context)) {
            helpDialog = new CommonDialog(context);
        }
        // The message comes from helpContent at call time. The help link is hidden so the help
        // dialog cannot reopen itself.
        helpDialog.setTitle(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_common_question_title")))
                .setMessage(helpContent)
                .setConfirmContent(context.getString(ResourceMan.getStringId(context, "sq_h5_sdk_face_recognition_dialog_know")))
                .setButtonType(DialogParams.ButtonType.ONLY_CONFIRM)
                .setHelpVisible(false)
                .setConfirmClickListener(new DialogParams.IConfirmClickListener() {
                    @Override
                    public void onClickListener(CommonDialog dialog) {
                        // Uses the dialog passed to the listener, which is this helpDialog
                        // instance.
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 缓存的dialog是否由该context创建
     */
    private static boolean isCreatedWith(CommonDialog dialog, Context context) {
        // A themed Dialog wraps the context it was given, so its own getContext() returns the
        // wrapper. The base context is compared by identity, so a second instance of the same
        // activity yields false and gets a new dialog.
        return dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == context;
    }

    /**
     * 启动人脸识别
     * @param context context
     * @param account 用户账号
     * @param name 用户姓名
     * @param idCard 用户身份证号
     */
    private void launchRecognition(Context context, String account, String name, String idCard) {
        // Passes the three user values as string extras under fixed keys, and the caller's context
        // starts the activity.
        Intent intent = new Intent(context, RecognitionMainActivity.class);
        intent.putExtra("USER_ACCOUNT_KEY", account);
        intent.putExtra("USER_NAME_KEY", name);
        intent.putExtra("USER_ID_CARD_KEY", idCard);
        context.startActivity(intent);
    }

    // 人脸识别回调接口
    private IFaceRecognitionCallback faceRecognitionCallback;

    public IFaceRecognitionCallback getFaceRecognitionCallback() {
        return faceRecognitionCallback;
    }

    /**
     * Of these methods, this class calls only dataReport, eventReport, logoutClick and
     * requestHelp.
     */
    public interface IFaceRecognitionCallback {
        /**
         * 实名认证服务与隐私声明
         * @param agreementType 0：服务，1：隐私
         */
        void agreementClick(int agreementType);

        /**
         * 返回按钮点击后执行的处理操作，接入方自行处理
         */
        void recognitionBack();

        /**
         * 注销游戏点击
         */
        void logoutClick();

        /**
         * 服务热线点击后执行的电话拨打操作，接入方自行处理
         * @param context context
         */
        void serviceClick(Context context);

        /**
         * 请求人脸识别需要的CertifyId
         * @param context context
         * @param gameAccountId 游戏账号id
         * @param gamePlayerId 游戏角色id
         * @param gameServerId 游戏区服id
         * @param iCallback 接口回调
         */
        void requestCertifyId(Context context, String gameAccountId, String gamePlayerId, String gameServerId, @NonNull ICallback<String> iCallback);

        /**
         * 获取人脸识别最终验证结果
         * @param context context
         * @param gameAccountId 游戏账号id
         * @param gamePlayerId 游戏角色id
         * @param gameServerId 游戏区服id
         * @param verifyToken verifyToken
         * @param certifyId certifyId
         * @param iCallback 接口回调
         */
        void requestRecognitionResult(Context context, String gameAccountId, String gamePlayerId, String gameServerId, String verifyToken, String certifyId, @NonNull ICallback<RecognitionResult> iCallback);

        /**
         * 上报是否需要实名信息
         * @param result 是否需要实名：0：不需要实名，1：需要实名
         */
        void dataReport(int result);

        /**
         * 请求是否需要实名帮助信息
         * @param context context
         * @param iCallback 接口回调
         */
        void requestHelp(Context context, ICallback<String> iCallback);

        /**
         * 事件上报
         * @param eventId eventId
         * @param kvMap kvMap
         */
        void eventReport(int eventId, HashMap<String, String> kvMap);
    }
}
