/*
 * Shows a bottom-anchored comment input dialog for a feed, keeps unsent drafts per feed id, and
 * turns comment errors into toasts. showCommentDialog first runs a check through deferUntilReady;
 * when that returns false no dialog is built, and the check's handler may reopen it later. The
 * manager holds one CommentInputDialog in its dialog field. That dialog's dismiss listener saves
 * the text into commentCache under the feed id, and getCachedComment lets callers pass the draft
 * back as preCommentText. Sending hands the text to a CommentSendListener and closes the dialog.
 */
package com.jalnelix.android.wdb.follow.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class CommentManager {

    private static CommentManager instance;
    /**
     * Counted in UTF-16 chars, not code points, so an emoji uses two of the 200.
     */
    private final int maxLength = 200;//200字限制
    /**
     * Drafts keyed by feed id; holds at most 50 and evicts the least recently used draft when a
     * 51st feed is added.
     */
    private final LruCache<String, String> commentCache = new LruCache<>(50);
    /**
     * Latest dialog built by showCommentDialog; set back to null by dismissCommentDialog or by
     * that dialog's own dismiss listener.
     */
    private CommentInputDialog dialog;
    private boolean commentEnabled = true;
    private boolean inputBlocked;

    private CommentManager() {
    }

    /**
     * Created lazily on the first call; the lock is taken only while instance is still null.
     */
    public static CommentManager getInstance() {
        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

    public boolean isInputBlocked() {
        return inputBlocked;
    }

    public void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
    }

    /**
     * An empty or null feed id is ignored, so drafts are only kept for identified feeds.
     */
    public void putCachedComment(String feedId, String comment) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }
        commentCache.put(feedId, comment);
    }

    /**
     * Returns an empty string for an empty id, but null when the id has no draft or it was
     * evicted, so callers must handle both.
     */
    public String getCachedComment(String feedId) {
        if (TextUtils.isEmpty(feedId)) {
            return "";
        }
        return commentCache.get(feedId);
    }

    /**
     * Returns the draft as it removes it, so a caller can take it exactly once; same empty-string
     * and null results as getCachedComment.
     */
    public String removeCachedComment(String feedId) {
        if (TextUtils.isEmpty(feedId)) {
            return "";
        }
        return commentCache.remove(feedId);
    }

    /**
     * Runs FollowCommonUtil.checkLogin with the app context and a handler bound to the calling
     * thread's looper; its boolean result decides whether showCommentDialog goes on. If the
     * handler later gets a message, it calls showCommentDialog again with the same arguments, so
     * the whole check runs once more before any dialog appears.
     */
    private boolean deferUntilReady(final Activity activity, final CommentSendListener listener, final String preCommentText, final String hint, final String feedId) {
        return FollowCommonUtil.checkLogin(AppUtil.getAppContext(), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Activity.isDestroyed exists only above API 17, so older devices skip this guard;
                // a dead activity must not host a dialog window.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && (activity.isDestroyed() || activity.isFinishing())) {
                    return;
                }

                showCommentDialog(activity, listener, preCommentText, hint, feedId);
            }

        });
    }

    public void showCommentDialog(Activity activity, final CommentSendListener listener, final String preCommentText, final String hint, final String feedId) {

        if (activity == null) {
            return;
        }

        // A false result means the dialog is deferred or refused, and nothing is shown now.
        if (!deferUntilReady(activity, listener, preCommentText, hint, feedId)) {
            return;
        }

        // Same API-level guard; a destroyed activity cannot have a dialog window added to it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && activity.isDestroyed()) {
            return;
        }
        // The arguments are only stored here and applied in onCreate, when show() first builds the
        // views.
        dialog = new CommentInputDialog(activity, listener, preCommentText, hint, feedId);
        dialog.show();
    }

    /**
     * Dismisses the dialog if it is showing, releases its listener and views and forgets it.
     */
    public void dismissCommentDialog() {
        if (dialog == null) {
            return;
        }
        // isShowing is checked so a dialog that is already closed is not dismissed again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.clearReferences();
        dialog = null;
    }

    /**
     * Replaces the text of the current dialog and shows it again; does nothing when no dialog is
     * held. An empty text leaves the old input as it is, see setInputText.
     */
    public void updateDialogText(String text) {
        if (dialog != null) {
            dialog.setInputText(text);
            dialog.show();
        }
    }

    /**
     * Only the common button gets a listener here; it opens a chat through openImChat using sid
     * and title.
     */
    public void showNoPermissionDialog(final String sid, final String title, Context context) {
        CommonDialog.newInstance()
                .setTitleText("无权限")
                .setBodyText("抱歉，只有买过的熟客才能评论，你可以直接联系店主")
                .setLeftButtonText("取消评论")
                .setCommonButtonText("联系店主")
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImChat(sid, title);
                    }
                })
                .showDialog(context);
    }

    /**
     * Routes with the app context rather than an activity, passing the title under key_title and
     * the shop id under sid.
     */
    public void openImChat(String sid, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("key_title", title);
        params.put("sid", sid);
        WDBRoute.imChatDetail(AppUtil.getAppContext(), params, null);
    }

    /**
     * Branches in order: a null exception gets the generic failure toast; code 1612 shows its
     * description or, when that is empty, a fixed fallback text; any other exception with a
     * description is handed to ToastManager as is; everything else gets the generic toast.
     */
    public void handleCommentError(ThorException thorException, Context context, String shopId) {
        if (thorException == null) {
            showCommentFailedToast();
        } else if (1612 == thorException.getCode()) {
            String desc = thorException.getDescription();
            if (TextUtils.isEmpty(desc)) {
                desc = "由于对方隐私设置，无法评论";
            }
            ToastManager.appDefaultToast(AppUtil.getAppContext(), desc);
        } else if (!TextUtils.isEmpty(thorException.getDescription())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), thorException);
        } else {
            showCommentFailedToast();
        }
    }

    public void showCommentFailedToast() {
        ToastManager.appDefaultToast(AppUtil.getAppContext(),"评论失败,请稍后重试");
    }

    /**
     * Receives the raw, untrimmed text; whitespace-only input never reaches it.
     */
    public interface CommentSendListener {
        void onSend(String commentText);
    }

    /**
     * Inner class, so it reads the manager's maxLength, commentEnabled and draft cache, and can
     * clear the manager's dialog field.
     */
    private class CommentInputDialog extends Dialog implements View.OnClickListener {

        private CommentSendListener listener;
        private EditText inputView;
        private TextView sendButton;
        private final String preCommentText;
        private final String hint;
        private final String feedId;

        public CommentInputDialog(Context context, CommentSendListener listener, String preCommentText, String hint, String feedId) {
            // Views exist only after onCreate, so the constructor just stores its arguments.
            super(context, R.style.wdb_follow_KeyBoradDialog);
            this.listener = listener;
            this.preCommentText = preCommentText;
            this.hint = hint;
            this.feedId = feedId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wdb_follow_dg_feed_cmment_input_view);
            initViews();
            // Window settings come after setContentView: full width, height of its content, pinned
            // to the bottom and centred.
            Window window = getWindow();
            WindowManager.LayoutParams lp;
            lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(lp);
            setCanceledOnTouchOutside(true);
        }

        public void setListener(CommentSendListener listener) {
            this.listener = listener;
        }

        private void initViews() {
            inputView = findViewById(R.id.edt_comment_input);
            sendButton = findViewById(R.id.tv_comment_send);
            inputView.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            if (!TextUtils.isEmpty(preCommentText)) {
                inputView.setText(preCommentText);
                inputView.setSelection(preCommentText.length());
            }

            setInputText(preCommentText);
            // A hint is set only when it is non-empty; otherwise this code sets none.
            setHintText(hint);

            inputView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button is visible only while the text is non-empty, so an empty
                    // field cannot be sent from it.
                    if (s.length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                    }
                    int index = inputView.getSelectionEnd();
                    // Example: 205 chars pasted with a high surrogate at index 199 give cut 199,
                    // keeping 199 chars so the emoji pair is not split; otherwise cut is 200. The
                    // setText below fires this watcher again, but then the length is at most 200
                    // and nothing is cut. The cursor goes to its old place or the cut, whichever
                    // is smaller.
                    if (s != null && s.length() > maxLength) {
                        int cut = Character.isHighSurrogate(s.charAt(maxLength - 1)) ? maxLength - 1 : maxLength;
                        s.delete(cut, s.length());
                        inputView.setText(s);
                        inputView.setSelection(Math.min(index, cut));
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "最多可写" + maxLength + "字");
                    }
                }
            });

            // Posted so it runs after the view is attached; the keyboard is toggled and the cursor
            // moves to the end of any preset text.
            inputView.post(new Runnable() {

                @Override
                public void run() {
                    WindowSoftInputManager.toggleSoftInput(getContext());
                    if (inputView.getText() != null) {
                        inputView.setSelection(inputView.getText().length());
                    }
                }
            });

            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    //这里做文本输出监听
                    if (actionId == EditorInfo.IME_ACTION_SEND) {//点击键盘的发送按钮：发送评论并关闭弹窗
                        // Whitespace-only text is refused, and returning false leaves the action
                        // to the IME; the listener gets the untrimmed text. A send returns true so
                        // the action is consumed.
                        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                            return false;
                        }
                        if (listener != null) {
                            listener.onSend(inputView.getText().toString());
                        }
                        if (isShowing()) {
                            dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Saves whatever text is left as this feed's draft whenever the dialog closes,
                    // including after a send, so a caller that wants no draft must call
                    // removeCachedComment.
                    if (!FollowCommonUtil.isStringEmpty(feedId) && inputView != null && !FollowCommonUtil.isNull(inputView.getText())) {
                        putCachedComment(feedId, inputView.getText().toString());
                    }

                    enableComment();
                    clearReferences();
                    // Clears the manager's field only if it still points at this dialog, so a
                    // newer dialog from a later showCommentDialog is kept.
                    if (CommentManager.this.dialog == CommentInputDialog.this) {
                        CommentManager.this.dialog = null;
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Same whitespace rule as the IME send. Without a listener the tap does nothing and
            // the dialog stays open; with one, the dialog is dismissed before onSend gets the
            // text.
            if (v.getId() == R.id.tv_comment_send) {
                if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                    return;
                }
                if (listener != null) {
                    dismiss();
                    listener.onSend(inputView.getText().toString());
                    inputView.clearFocus();
                }
            } else if (v.getId() == R.id.edt_comment_input) {
                // Tapping the input sets commentEnabled back to true if it was cleared.
                if (!isCommentEnabled()) {
                    enableComment();
                }
            }
        }

        /**
         * Empty or null leaves the field untouched; otherwise the cursor goes to the end and the
         * send button is shown. inputView must already exist, so this works only after onCreate.
         * Returns this for chaining.
         */
        public CommentInputDialog setInputText(String text) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            inputView.setText(text);
            inputView.setSelection(text.length());
            if (this.sendButton != null) {
                this.sendButton.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public CommentInputDialog setHintText(String text) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            inputView.setHint(text);
            // setSelection(0) puts the cursor at the start of the text.
            inputView.setSelection(0);
            return this;
        }

        private boolean isCommentEnabled() {
            return commentEnabled;
        }

        private void enableComment() {
            commentEnabled = true;
        }

        /**
         * Drops the listener and views so the closed dialog no longer holds them; the watcher, the
         * click handler and setInputText all expect these views, so the dialog is not reused after
         * this.
         */
        public void clearReferences() {
            listener = null;
            sendButton = null;
            inputView = null;
        }
    }

}
