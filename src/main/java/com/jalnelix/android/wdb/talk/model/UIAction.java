package com.jalnelix.android.wdb.talk.model;

/**
 * What the chat page is asked to show: a toast, the join-group dialog, a dialog (with a page to
 * open), a toast then a page, or a notice dialog with its two buttons. The view model fills in the
 * text and page before posting it.
 */
public enum UIAction {
    TOAST(1),
    SHOW_ENTER_GROUP_DIALOG(2),
    NORMAL_DIALOG(3),
    TOAST_AND_NAV(4),
    NOTICE_DIALOG(5);

    private final int code;
    private String message;
    private String url;
    private String leftBtnText;
    private String rightBtnText;

    UIAction(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String url() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLeftBtnText() {
        return leftBtnText;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public String getRightBtnText() {
        return rightBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }
}
