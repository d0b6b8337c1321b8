/*
 * Holds the settings for one CommonDialog: title, message, the two button texts, whether the help
 * entry shows, which buttons appear, and a listener for each of the three clickable parts. Each
 * listener receives the dialog it was clicked in, so it can close or change that dialog itself.
 */
package com.cynono.face.recognition.dialog;

/**
 * CommonDialog 的显示参数
 */
public class DialogParams {

    /**
     * Chooses which of the confirm and cancel buttons are shown; the test expects the other one to
     * be GONE for ONLY_CONFIRM and ONLY_CANCEL.
     */
    public enum ButtonType {
        ONLY_CONFIRM, ONLY_CANCEL, BOTH
    }

    /**
     * Three separate interfaces of the same shape, so a listener written for one part cannot be
     * passed where another is expected.
     */
    public interface IHelpClickListener {
        void onClickListener(CommonDialog dialog);
    }

    public interface IConfirmClickListener {
        void onClickListener(CommonDialog dialog);
    }

    public interface ICancelClickListener {
        void onClickListener(CommonDialog dialog);
    }

    private String title;
    private boolean helpVisible;
    private String message;
    private String confirmContent;
    private String cancelContent;
    /**
     * Both buttons appear unless a caller picks otherwise.
     */
    private ButtonType buttonType = ButtonType.BOTH;
    private IHelpClickListener helpClickListener;
    private IConfirmClickListener confirmClickListener;
    private ICancelClickListener cancelClickListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHelpVisible() {
        return helpVisible;
    }

    public void setHelpVisible(boolean helpVisible) {
        this.helpVisible = helpVisible;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getConfirmContent() {
        return confirmContent;
    }

    public void setConfirmContent(String confirmContent) {
        this.confirmContent = confirmContent;
    }

    public String getCancelContent() {
        return cancelContent;
    }

    public void setCancelContent(String cancelContent) {
        this.cancelContent = cancelContent;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public IHelpClickListener getHelpClickListener() {
        return helpClickListener;
    }

    public void setHelpClickListener(IHelpClickListener helpClickListener) {
        this.helpClickListener = helpClickListener;
    }

    public IConfirmClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(IConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public ICancelClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(ICancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }
}
