/*
 * Shows a themed dialog with a title, a help link, an HTML message and up to two buttons, all
 * found by resource name through ResourceMan. Each chained setter except setCancelType only
 * records its value in a DialogParams object. setCancelType applies at once. show() lets the
 * platform build the views first, then refreshView copies the recorded values and listeners onto
 * them. Settings made after show() appear only on the next show() call, so one instance can be
 * reconfigured and shown again.
 */
package com.cynono.face.recognition.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 公共对话框
 */
public class CommonDialog extends Dialog {
    private Context context;
    private View rootView;
    private TextView tvTitle;
    private TextView tvHelp;
    private TextView tvMessage;
    private TextView tvCancel;
    private TextView tvConfirm;

    /**
     * Holds every setting between the builder calls and the next show(). It is created once per
     * dialog and never replaced, so values carry over between shows unless overwritten.
     */
    private DialogParams dialogParams;

    public CommonDialog(@NonNull Context context) {
        // Looks up the style named CommonDialogStyle by name at runtime.
        this(context, ResourceMan.getStyleId(context, "CommonDialogStyle"));
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initData(context);
    }

    private void initData(Context context) {
        this.context = context;
        this.dialogParams = new DialogParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are inflated here, and the platform runs this on the first show(). Until then the
        // TextView fields are null, so refreshView must run only after super.show().
        initView();
    }

    private void initView() {
        rootView = View.inflate(getContext(), ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_dialog_face_recognition"), null);
        setContentView(rootView);
        tvTitle = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_title"));
        tvHelp = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_help"));
        tvMessage = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_message"));
        tvCancel = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_cancel"));
        tvConfirm = rootView.findViewById(ResourceMan.getResourceId(getContext(), "tv_recognition_dialog_confirm"));
    }

    /**
     * 设置取消方式
     * @param cancelType 取消方式，true：允许点击外部或返回取消Dialog，false：不允许返回取消Dialog
     */
    public CommonDialog setCancelType(boolean cancelType) {
        // Unlike the other setters, this takes effect on the Dialog immediately, not at the next
        // show().
        setCancelable(cancelType);
        return this;
    }

    public CommonDialog setTitle(String title) {
        dialogParams.setTitle(title);
        return this;
    }

    public CommonDialog setHelpVisible(boolean isVisible) {
        dialogParams.setHelpVisible(isVisible);
        return this;
    }

    public CommonDialog setMessage(String message) {
        dialogParams.setMessage(message);
        return this;
    }

    public CommonDialog setConfirmContent(String content) {
        dialogParams.setConfirmContent(content);
        return this;
    }

    public CommonDialog setCancelContent(String content) {
        dialogParams.setCancelContent(content);
        return this;
    }

    public CommonDialog setButtonType(DialogParams.ButtonType type) {
        dialogParams.setButtonType(type);
        return this;
    }

    public CommonDialog setHelpClickListener(DialogParams.IHelpClickListener clickListener) {
        dialogParams.setHelpClickListener(clickListener);
        return this;
    }

    public CommonDialog setConfirmClickListener(DialogParams.IConfirmClickListener clickListener) {
        dialogParams.setConfirmClickListener(clickListener);
        return this;
    }

    public CommonDialog setCancelClickListener(DialogParams.ICancelClickListener clickListener) {
        dialogParams.setCancelClickListener(clickListener);
        return this;
    }

    @Override
    public void show() {
        // The order matters: on the first call super.show() triggers onCreate, which fills the
        // view fields that refreshView then writes to.
        super.show();
        refreshView();
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
       // Listeners are reattached on every show and read their listener from dialogParams at click
       // time, so a listener set later still fires. A null listener makes the tap do nothing.
       tvTitle.setText(dialogParams.getTitle());

       tvHelp.setVisibility(dialogParams.isHelpVisible() ? View.VISIBLE : View.GONE);
       tvHelp.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (dialogParams.getHelpClickListener() != null) {
                   dialogParams.getHelpClickListener().onClickListener(CommonDialog.this);
               }
           }
       });

       // An empty or null message leaves the previous text in place, so a reused dialog may keep
       // an earlier message. Non-empty text is parsed as HTML, so "<b>x</b>" shows x in bold.
       if (!TextUtils.isEmpty(dialogParams.getMessage())) {
           tvMessage.setText(Html.fromHtml(dialogParams.getMessage()));
       }

       tvConfirm.setText(dialogParams.getConfirmContent());
       tvConfirm.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (dialogParams.getConfirmClickListener() != null) {
                   dialogParams.getConfirmClickListener().onClickListener(CommonDialog.this);
               }
           }
       });

       tvCancel.setText(dialogParams.getCancelContent());
       tvCancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (dialogParams.getCancelClickListener() != null) {
                   dialogParams.getCancelClickListener().onClickListener(CommonDialog.this);
               }
           }
       });

       // With no button type set, both buttons keep their current visibility. BOTH, and any value
       // other than the two single-button types, shows both buttons.
       if (dialogParams.getButtonType() != null) {
           // 设置按钮
           if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CONFIRM) {
               // 设置仅确认按钮
               tvConfirm.setVisibility(View.VISIBLE);
               tvCancel.setVisibility(View.GONE);
           } else if (dialogParams.getButtonType() == DialogParams.ButtonType.ONLY_CANCEL) {
               // 设置仅取消按钮
               tvConfirm.setVisibility(View.GONE);
               tvCancel.setVisibility(View.VISIBLE);
           } else {
               // 设置确认、取消按钮
               tvConfirm.setVisibility(View.VISIBLE);
               tvCancel.setVisibility(View.VISIBLE);
           }
       }
    }
}
