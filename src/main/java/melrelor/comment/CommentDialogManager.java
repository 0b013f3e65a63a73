/*
 * Shows a bottom-anchored comment composer dialog and relays what the user sends or leaves behind
 * to a CommentListener. Each show call builds a CommentConfig, dismisses any dialog still showing,
 * and creates a new CommentDialog that copies the config's draft and applies its hint,
 * editability, length cap and auto-focus. The inner dialog owns the live draft: backspace on an
 * empty input drops the reply target, sending passes the draft to onCommentSent, and closing
 * reports the trimmed text through onDraftChanged before dropping its views and listener.
 * setSendEnabled, updateText, dismissDialog and release act on the last dialog created.
 */
package melrelor.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;

import com.jalnelix.android.lib.wdaccount.utils.AppUtils;

public class CommentDialogManager {

    private static CommentDialogManager instance;

    /**
     * Most recently created dialog; only dismissDialog and release set it to null, so after the
     * user closes a dialog it can still refer to that closed one.
     */
    private CommentDialog dialog;

    private CommentDialogManager() {}

    public static CommentDialogManager getInstance(){
        if (instance == null){
            synchronized (CommentDialogManager.class){
                if (instance == null){
                    instance = new CommentDialogManager();
                }
            }
        }
        return instance;
    }

    public void showComposer(Activity activity, CommentListener callback, CommentInputState model, String text) {
        showDialog(activity, callback, CommentConfig.create(model, text));
    }

    public void showComposerWithText(Activity activity, CommentListener listener, String text) {
        showDialog(activity, listener, CommentConfig.fromText(text));
    }

    private void showDialog(Activity activity, CommentListener callback, CommentConfig config){
        // A destroyed activity can no longer host a window, so the request is dropped silently.
        if (activity.isDestroyed()) return;
        // A dialog still showing is dismissed normally, so its listener still gets onDraftChanged
        // before the new dialog replaces it.
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new CommentDialog(activity,callback, config);
        dialog.show();
    }

    /**
     * Disabling blocks both the send button and the keyboard send action, since submit checks the
     * button's enabled state.
     */
    public void setSendEnabled(boolean enabled) {
        if (dialog != null) {
            dialog.setSendEnabled(enabled);
        }
    }

    /**
     * dismissSafely detaches the listener before closing, so closing from here reports no draft,
     * unlike a dismissal by the user.
     */
    public void dismissDialog(){
        if (dialog != null){
            dialog.dismissSafely();
            dialog = null;
        }
    }

    public void release(){
        if (dialog == null) return;
        // 清理引用
        dialog.dismissSafely();
        dialog = null;
    }


    /**
     * Only updates a dialog that is showing; empty input leaves its text unchanged.
     */
    public void updateText(String text){
        if (dialog != null && dialog.isShowing()){
            dialog.setText(text);
            dialog.show();
        }
    }


    /**
     * Views exist only between onCreate and clearReferences; draft is replaced when the user
     * sends, clears the reply target or closes the dialog.
     */
    private class CommentDialog extends Dialog implements View.OnClickListener {
        private EditText input;
        private TextView sendButton;
        private TextView replyTarget;
        private CommentListener listener;
        private final CommentConfig params;
        private CommentInputState draft;

        public CommentDialog(Activity activity, CommentListener callback, CommentConfig params) {
            super(activity, R.style.wdb_live_key_board_dialog);
            this.listener = callback;
            this.params = params;
            this.draft = params.getModel();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wdb_live_pull_layout_comment_pop);
            setupViews();
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            // Full width and content height, pinned to the bottom of the screen; a touch outside
            // cancels it, which also runs the dismiss listener.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dialogWindow.setAttributes(lp);
            setCanceledOnTouchOutside(true);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only for auto-focus configs: the window asks for a visible keyboard and resizes
            // above it, and the keyboard call is posted to run after focus is requested.
            if (params.isAutoFocus() && input != null) {
                Window window = getWindow();
                if (window != null) {
                    window.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                }
                input.requestFocus();
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showSoftInput(getContext(), input);
                    }
                });
            }
        }

        private void setupViews() {
            input = findViewById(R.id.edt_comment_input);
            sendButton = findViewById(R.id.tv_comment_send);
            replyTarget = findViewById(R.id.tv_reply_target);
            input.requestFocus();
            input.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // Read-only configs keep their text visible but drop the key listener and cursor so no
            // typing reaches the field; the length cap is skipped for them too.
            if (!params.isEditable()) {
                input.setKeyListener(null); // 禁止输入
                input.setCursorVisible(false); // 隐藏光标
            }
            refreshReplyTarget();
            String preText = draft.getInputText();
            if (!TextUtils.isEmpty(preText)) {
                input.setText(preText);
                // Posted so it runs after setHint below, which moves the cursor to 0; with a draft
                // of "hello" the cursor ends at 5.
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence text = input.getText();
                        if (text != null) {
                            input.setSelection(text.length());
                        }
                    }
                });
            }
            setHint(params.getText());
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Backspace on an empty input removes the reply target by replacing the draft
                    // with an empty state and hiding the label; the key is consumed.
                    if (keyCode == KeyEvent.KEYCODE_DEL &&
                            event.getAction() == KeyEvent.ACTION_DOWN &&
                            TextUtils.isEmpty(input.getText().toString()) &&
                            draft.hasReplyTarget()) {
                        draft = CommentInputState.empty();
                        refreshReplyTarget();
                        return true;
                    }
                    return false;
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable editable) {
                    // Cuts the tail past maxLength: pasting 20 characters into a fromText dialog
                    // (cap 15) keeps the first 15 and places the cursor at min(old end, 15).
                    // Setting the text again re-enters this watcher, but the length is then within
                    // the cap, so it stops.
                    int idx = input.getSelectionEnd();
                    int maxLength = params.getMaxLength();
                    if (params.isEditable() && editable != null && editable.length() > maxLength) {
                        editable.delete(maxLength, editable.length());
                        input.setText(editable);
                        input.setSelection(Math.min(idx, maxLength));
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "最多可写" + maxLength + "字");
                    }
                }
            });
            input.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });
            // Runs on every dismissal, by user or code: while a listener is attached it reports
            // the trimmed input as the draft, then drops views and listener, so the dialog is not
            // usable afterwards.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (listener != null) {
                        String text = input.getText().toString().trim();
                        draft = draft.withInputText(text);
                        listener.onDraftChanged(draft);
                    }
                    clearReferences();
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_comment_send) {
                submit();
            }
        }

        private void submit() {
            // Whitespace-only input is rejected with a toast, but accepted text is sent untrimmed.
            if (TextUtils.isEmpty(input.getText().toString().trim())) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "请先输入评论");
                return;
            }
            if (listener == null) {
                return;
            }
            // A disabled button receives no clicks, so this check mainly stops the keyboard send
            // action.
            if (!sendButton.isEnabled()) {
                return;
            }
            String sendText = input.getText().toString();
            draft = draft.withInputText(sendText);
            if (params.isDismissOnSend()) {
                // The input is cleared before dismissing, so the dismiss listener reports an empty
                // draft for text that was sent.
                input.setText("");
                dismiss(); // Trigger onDismiss for cleanup
                input.clearFocus();
            } else {
                // Stay-open configs keep the text in the field and leave sending enabled.
                setSendEnabled(true);
            }
            listener.onCommentSent(draft);
        }

        void setSendEnabled(boolean enabled) {
            if (sendButton != null) {
                sendButton.setEnabled(enabled);
            }
        }

        /**
         * Nulling the listener first stops onDismiss from reporting a draft; a dialog that is not
         * showing gets no dismiss callback, so its references are cleared here directly.
         */
        void dismissSafely() {
            this.listener = null;
            if (isShowing()) {
                dismiss();
            } else {
                clearReferences();
            }
        }

        public CommentDialog setText(String text) {
            if (TextUtils.isEmpty(text)) return this;
            input.setText(text);
            input.setSelection(text.length());
            return this;
        }

        public CommentDialog setHint(String hint) {
            if (!TextUtils.isEmpty(hint)) {
                input.setHint(hint);
                input.setSelection(0);
            }
            return this;
        }

        private void refreshReplyTarget() {
            if (replyTarget == null) {
                return;
            }
            // The label needs both a reply target and a non-empty name; otherwise it is removed
            // from the layout entirely.
            if (draft.hasReplyTarget() && !TextUtils.isEmpty(draft.getReplyUserName())) {
                replyTarget.setText("@" + draft.getReplyUserName());
                replyTarget.setVisibility(View.VISIBLE);
            } else {
                replyTarget.setVisibility(View.GONE);
            }
        }

        /**
         * Called only from the dismiss listener and dismissSafely, after which the dialog is not
         * reused.
         */
        public void clearReferences() {
            listener = null;
            sendButton = null;
            input = null;
            replyTarget = null;
            draft = CommentInputState.empty();
        }
    }
}
