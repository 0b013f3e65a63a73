/*
 * Provides a `DialogFragment` entry point for publishing a feed post, delegating the work to
 * `FeedPublishHelper`. The `openPublish*` overloads pass nulls down to `openPublishWithParams`,
 * which configures the helper and finishes the calling activity with no transition when `publish`
 * returns true. The dismiss overrides make sure the `DismissCallback` is told about a dismissal
 * even when no `Dialog` exists.
 */
package com.jalnelix.android.wdb.follow.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.follow.R;

import java.util.Map;

/**
 * 发布动态的入口对话框
 */
public class FeedSendDialogNew extends DialogFragment {

    public interface DismissCallback {
        void onDismissed();
    }

    private DismissCallback dismissCallback;

    private  FeedPublishHelper publishHelper;

    public static FeedSendDialogNew newInstance() {
        return new FeedSendDialogNew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in `onCreate`, before the dialog is created, for it to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.wdb_follow_trans_dialog_style);
    }

    public void openPublish(Context context) {
        openPublishWithTag(context, null);
    }

    public void openPublishWithTag(Context context, String tag) {
        openPublishFromFollow(context, tag, null);
    }

    public void openPublishFromFollow(Context context, String tag, String fromFollow) {
        openPublishWithParams(context, tag, fromFollow, null);
    }

    public void openPublishWithParams(Context context, String tag, String fromFollow, Map<String, String> params) {

        // A new helper is made on each call, so any tag or `fromFollow` from an earlier call is
        // not carried over.
        publishHelper = new FeedPublishHelper(context);
        if (tag != null) {
            publishHelper.setTag(tag);
        }
        if (fromFollow != null) {
            publishHelper.setFromFollow(fromFollow);
        }
        // The context is cast to `FragmentActivity`, so passing any other `Context` throws
        // `ClassCastException` when `publish` returns true.
        if (publishHelper.publish(params)) { //返回 true 时结束所在页面
            ((FragmentActivity)context).overridePendingTransition(0, 0);
            ((FragmentActivity)context).finish();
        }
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    @Override
    public void dismiss() {
        // With a live dialog, `super.dismiss()` ends in `onDismiss`, which notifies the callback;
        // the callback is called here only when there is no dialog, so it fires once per
        // dismissal.
        boolean notifiedByOnDismiss = getDialog() != null;
        super.dismiss();
        if (dismissCallback != null && !notifiedByOnDismiss) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The same rule as in `dismiss()` applies here for the state-loss variant.
        boolean notifiedByOnDismiss = getDialog() != null;
        super.dismissAllowingStateLoss();
        if (dismissCallback != null && !notifiedByOnDismiss) {
            dismissCallback.onDismissed();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissCallback != null) {
            dismissCallback.onDismissed();
        }
    }
}
