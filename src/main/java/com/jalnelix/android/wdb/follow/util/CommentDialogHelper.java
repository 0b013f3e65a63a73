package com.jalnelix.android.wdb.follow.util;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.homepage.util.CommentInputManager;

/**
 * The dynamic detail's comment input: the input sheet and the drafts kept per feed or comment
 * (CommentInputManager), and the outcome of a send handed back to it.
 */
public final class CommentDialogHelper {

    private static volatile CommentDialogHelper instance;

    /**
     * Told the text the user submitted.
     */
    public interface CommentInputCallback {
        void onSubmit(String content);
    }

    private CommentDialogHelper() {
    }

    public static CommentDialogHelper getInstance() {
        if (instance == null) {
            synchronized (CommentDialogHelper.class) {
                if (instance == null) {
                    instance = new CommentDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the input with the draft kept under tag and the hint; the sent text goes to the
     * callback.
     */
    public void showInputDialog(Activity activity, final CommentInputCallback callback, String draft, String hint, String tag) {
        CommentInputManager.getInstance().showCommentDialog(activity, new CommentInputManager.CommentSendListener() {
            @Override
            public void onCommentSend(String comment) {
                if (callback != null) {
                    callback.onSubmit(comment);
                }
            }
        }, draft, hint, tag);
    }

    public String getDraft(String tag) {
        return CommentInputManager.getInstance().getCache(tag);
    }

    public void clearDraft(String tag) {
        CommentInputManager.getInstance().removeCache(tag);
    }

    public void onSendFailed() {
        CommentInputManager.getInstance().showCommentFailedToast();
    }

    public void handleSendError(ThorException cause, Context context, String tag) {
        CommentInputManager.getInstance().handleCommentError(cause, context, tag);
    }
}
