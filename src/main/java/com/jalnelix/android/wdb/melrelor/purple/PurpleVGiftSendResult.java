package com.jalnelix.android.wdb.melrelor.purple;

/**
 * The outcome of one send in the gift panel, as PurpleVGiftSender decides it: what the panel must
 * do next and the text to show. Only a confirmed send (SENT) shows its toast.
 */
public final class PurpleVGiftSendResult {
    public enum Action {
        SENDING,
        SENT,
        FAILED,
        LOGIN_REQUIRED,
        OPEN_MEMBERSHIP,
        RESULT_UNCONFIRMED,
        DISABLED,
        ALREADY_SENDING
    }

    private final Action action;
    private final String message;
    private final boolean showToast;

    private PurpleVGiftSendResult(Action action, String message, boolean showToast) {
        this.action = action;
        this.message = message;
        this.showToast = showToast;
    }

    public static PurpleVGiftSendResult of(Action action, String message) {
        return new PurpleVGiftSendResult(action, message, false);
    }

    public static PurpleVGiftSendResult success(String message) {
        return new PurpleVGiftSendResult(Action.SENT, message, true);
    }

    public Action getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowToast() {
        return showToast;
    }
}
