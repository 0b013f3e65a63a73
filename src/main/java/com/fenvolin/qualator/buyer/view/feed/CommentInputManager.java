package com.fenvolin.qualator.buyer.view.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;

/**
 * The feed comment pages' input: one bottom sheet at a time (the comment input layout), the drafts
 * kept per feed or comment, and whether the viewer may comment on the feed shown.
 */
public class CommentInputManager {

    public interface CommentInputListener {
        void onSubmit(String msg);

        void onSaveDraft(String draft);
    }

    private static CommentInputManager instance;

    private final LruCache<String, String> drafts = new LruCache<>(50);
    private boolean authComment = true;
    private Dialog dialog;
    private EditText input;
    private boolean sent;

    public static synchronized CommentInputManager getInstance() {
        if (instance == null) {
            instance = new CommentInputManager();
        }
        return instance;
    }

    public void setAuthComment(boolean authComment) {
        this.authComment = authComment;
    }

    public boolean hasAuthComment() {
        return authComment;
    }

    /** A viewer who may not comment: a guest is led to log in, anyone else is told why. */
    public void openAuthorInput(String authorShopId, String authorName, Activity activity) {
        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPage(activity);
        } else {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "由于对方隐私设置，无法评论");
        }
    }

    /** Opens the sheet with the draft and the hint; a send goes to onSubmit, a close without one to onSaveDraft. */
    public void showInputDialog(Activity activity, final CommentInputListener listener, String draft, String hint) {
        hideInput();
        sent = false;
        dialog = new Dialog(activity, R.style.wdb_homepage_KeyBoradDialog);
        dialog.setContentView(R.layout.wdb_homepage_dg_feed_cmment_input_view);
        input = dialog.findViewById(R.id.edt_comment_input);
        input.setHint(hint);
        if (!TextUtils.isEmpty(draft)) {
            input.setText(draft);
            input.setSelection(draft.length());
        }
        dialog.findViewById(R.id.tv_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = input.getText().toString();
                if (TextUtils.isEmpty(msg.trim())) {
                    return;
                }
                sent = true;
                dialog.dismiss();
                listener.onSubmit(msg);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!sent) {
                    listener.onSaveDraft(input.getText().toString());
                }
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    /** A send the server did not take: the sheet opens again with the text sent. */
    public void resetInput() {
        if (dialog != null && !dialog.isShowing()) {
            sent = false;
            dialog.show();
        }
    }

    public void showError(Status status) {
        ToastManager.appDefaultToast(AppUtil.getAppContext(), status);
        resetInput();
    }

    public void hideInput() {
        if (dialog != null && dialog.isShowing()) {
            WindowSoftInputManager.closeSoftInput(input.getContext(), input);
            dialog.dismiss();
        }
    }

    public String getDraft(String key) {
        return TextUtils.isEmpty(key) ? null : drafts.get(key);
    }

    public void saveDraft(String key, String draft) {
        if (!TextUtils.isEmpty(key)) {
            drafts.put(key, draft);
        }
    }

    public void clearDraft(String key) {
        if (!TextUtils.isEmpty(key)) {
            drafts.remove(key);
        }
    }
}
