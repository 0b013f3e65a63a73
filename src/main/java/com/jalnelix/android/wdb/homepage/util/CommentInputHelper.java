package com.jalnelix.android.wdb.homepage.util;

import android.app.Activity;
import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * The comment input of the comment lists, under the names they use: the input sheet and drafts of
 * CommentInputManager, with the outcome of a send or a reply handed back to it.
 */
public class CommentInputHelper {
    private static volatile CommentInputHelper instance;

    /**
     * Told the text the user sent from the input.
     */
    public interface ReplyCallback {
        void onReply(String text);
    }

    public static CommentInputHelper getInstance() {
        if (instance == null) {
            synchronized (CommentInputHelper.class) {
                if (instance == null) {
                    instance = new CommentInputHelper();
                }
            }
        }
        return instance;
    }

    private CommentInputManager manager() {
        return CommentInputManager.getInstance();
    }

    /**
     * Opens the input with the draft kept under the tag; the sent text goes to the callback.
     */
    public void showInput(Activity activity, final ReplyCallback callback, String draft, String hint, String tag) {
        manager().showCommentDialog(activity, new CommentInputManager.CommentSendListener() {
            @Override
            public void onCommentSend(String comment) {
                if (callback != null) {
                    callback.onReply(comment);
                }
            }
        }, draft, hint, tag);
    }

    public String getDraft(String tag) {
        return manager().getCache(tag);
    }

    public void clearDraft(String tag) {
        manager().removeCache(tag);
    }

    /**
     * The comment was posted: its draft goes.
     */
    public void onSendSuccess(String tag) {
        manager().removeCache(tag);
    }

    public void onSendFailed() {
        manager().showCommentFailedToast();
    }

    public void onSendError(ThorException cause, Context context, String tag) {
        manager().handleCommentError(cause, context, tag);
    }

    public void onReplyFailed() {
        onSendFailed();
    }

    public void handleReplyError(ThorException cause, Context context, String tag) {
        onSendError(cause, context, tag);
    }
}
