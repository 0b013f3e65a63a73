/*
 * Shows a bottom-anchored comment input dialog from a single shared manager, keeps unsent drafts
 * per tag in an LRU cache, and turns comment failures into toasts. showCommentDialog builds a
 * CommentInputDialog, stores it in commentDialog and shows it. The dialog hands text to a
 * CommentSendListener on the keyboard send action or the send button. On dismiss it writes its
 * text into the cache under its tag, drops its view and listener references, and clears
 * commentDialog if it is still the current one. The inner dialog reads the outer emojis,
 * maxLength, commentEnabled and cache directly, so it only works through the singleton.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.view.KeyBoardStatusEditText;

public class CommentInputManager {
    /**
     * Holds only the dialog most recently built by showCommentDialog; reset by that dialog's
     * dismiss listener or by releaseCommentDialog.
     */
    private CommentInputDialog commentDialog;

    /**
     * Outer field reassigned by every dialog's initViews, so it refers to the latest dialog's bar.
     */
    private LinearLayout emojiBar;
    /**
     * Eight fixed strings set in the constructor; initViews turns each into one equally weighted
     * tap target in the bar.
     */
    private String[] emojis = new String[8];

    /**
     * Limit counted in UTF-16 chars, enforced in afterTextChanged by deleting the tail.
     */
    private int maxLength = 200;

    private boolean commentEnabled = true;

    /**
     * Private so that getInstance is the only way to get the manager and its shared cache.
     */
    private CommentInputManager() {
        emojis[0] = "\uD83C\uDF37";
        emojis[1] = "\uD83D\uDE0D";
        emojis[2] = "\uD83D\uDE03";
        emojis[3] = "\uD83D\uDE13";
        emojis[4] = "\uD83D\uDE2D";
        emojis[5] = "\uD83D\uDC4F";
        emojis[6] = "\uD83D\uDC4D";
        emojis[7] = "\uD83C\uDF7A";
    }

    private boolean loading;

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Drafts keyed by tag; holding more than 50 entries evicts the least recently used one.
     */
    private LruCache<String, String> cache = new LruCache<>(50);

    /**
     * An empty or null key is ignored, so a dialog without a tag never stores its draft.
     */
    public void putCache(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        cache.put(key, value);
    }

    /**
     * An empty key gives "" while a key that is absent gives null, so callers must handle both.
     */
    public String getCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return cache.get(key);
    }

    /**
     * Same empty-key rule as getCache; otherwise returns the removed draft or null.
     */
    public String removeCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        return cache.remove(key);
    }

    private static CommentInputManager instance;

    /**
     * Lazy creation; the second null check under the class lock stops two threads that both saw
     * null from building two managers.
     */
    public static CommentInputManager getInstance() {
        if (null == instance) {
            synchronized (CommentInputManager.class) {
                if (null == instance) {
                    instance = new CommentInputManager();
                }
            }
        }
        return instance;
    }

    public interface CommentSendListener {
        /**
         * Receives the full input text untrimmed; whitespace-only input never reaches it.
         */
        void onCommentSend(String comment);
    }

    /**
     * Does nothing for a null activity or, from API 17 on where isDestroyed exists, a destroyed
     * one. A dialog already in commentDialog is replaced without being dismissed.
     */
    public void showCommentDialog(Activity activity, CommentSendListener listener, String localCache, String hint, String tag) {
        if (null == activity) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && activity.isDestroyed()) {
            return;
        }
        commentDialog = new CommentInputDialog(activity, listener, localCache, hint, tag);
        commentDialog.show();
    }

    /**
     * Dismissing fires the dialog's dismiss listener, which saves the draft and clears
     * commentDialog.
     */
    public void dismissCommentDialog(Activity activity) {
        if (null == activity) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && activity.isDestroyed()) {
            return;
        }
        if (commentDialog == null) {
            return;
        }
        commentDialog.dismiss();
    }

    /**
     * Drops the dialog's listener and view references and forgets it, without dismissing it.
     */
    public void releaseCommentDialog() {
        if (commentDialog == null) {
            return;
        }
        commentDialog.clearReferences();
        commentDialog = null;
    }

    /**
     * Reshows the last dialog; an empty text leaves its current input unchanged because
     * setInputText ignores it.
     */
    public void showCommentDialogWithText(String text) {
        if (commentDialog != null) {
            commentDialog.setInputText(text);
            commentDialog.show();
        }
    }

    /**
     * A null cause gives the generic failure toast. Code 1612 shows the description, or a fixed
     * fallback when it is empty. Any other code shows a toast built from the exception when it has
     * a description, else the generic one.
     */
    public void handleCommentError(ThorException cause, Context context, String localCache) {
        if (cause == null) {
            showCommentFailedToast();
        } else {
            if (1612 == cause.getCode()) {
                String validMsg = TextUtils.isEmpty(cause.getDescription()) ?
                        "由于对方隐私设置，无法评论" : cause.getDescription();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), validMsg);
            } else {
                if (!TextUtils.isEmpty(cause.getDescription())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), cause);
                } else {
                    showCommentFailedToast();
                }
            }
        }
    }

    public void showCommentFailedToast() {
        ToastManager.appDefaultToast(AppUtil.getAppContext(), "评论失败,请稍后重试");
    }

    /**
     * Non-static so it can read the outer emojis, maxLength, commentEnabled and draft cache.
     */
    private class CommentInputDialog extends Dialog implements View.OnClickListener {

        private KeyBoardStatusEditText inputEdit;
        private TextView sendButton;
        private CommentSendListener listener;
        private String hint;
        private String tag;
        private String localCache;

        public void setListener(CommentSendListener listener) {
            this.listener = listener;
        }

        public CommentInputDialog(Context context, CommentSendListener listener, String localCache, String hint, String tag) {
            super(context, R.style.wdb_homepage_KeyBoradDialog);
            this.listener = listener;
            this.localCache = localCache;
            this.hint = hint;
            this.tag = tag;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setContentView must come before initViews and bindListeners, whose findViewById
            // calls would otherwise return null.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wdb_homepage_dg_feed_cmment_input_view);

            initViews();
            bindListeners();

            Window window = getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width, 200 dp converted to pixels for the current density, anchored at the
            // bottom with a 50% dim behind.
            p.height = AppUtil.DensityUtil.dip2px(getContext(), 200f);
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            window.setDimAmount(0.5f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(p);

            setCanceledOnTouchOutside(true);
        }

        private void initViews() {
            inputEdit = findViewById(R.id.edt_comment_input);
            sendButton = findViewById(R.id.tv_comment_send);
            inputEdit.setOnClickListener(this);
            sendButton.setOnClickListener(this);
            // Prefills a saved draft and puts the cursor after it.
            if (!TextUtils.isEmpty(localCache)) {
                inputEdit.setText(localCache);
                inputEdit.setSelection(localCache.length());
            }
            setInputText(localCache);
            setHintText(hint);

            emojiBar = findViewById(R.id.emoji_select_bar);
            LinearLayout.LayoutParams layoutParams = null;
            // Width 0 with weight 1 makes the eight emoji views share the bar's width equally.
            for (String emoji : emojis) {
                TextView emojiView = new TextView(getContext());
                emojiView.setText(emoji);
                emojiView.setGravity(Gravity.CENTER);
                emojiView.setTextSize(22);
                layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                layoutParams.gravity = Gravity.CENTER;

                // Tapping an emoji appends it three times to the input
                emojiView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new text goes through afterTextChanged, so appending past maxLength
                        // is cut back there.
                        String origText = inputEdit.getText().toString();
                        String addText = origText + ((TextView) v).getText() + ((TextView) v).getText() + ((TextView) v).getText();
                        inputEdit.setText(addText);
                        inputEdit.setSelection(inputEdit.getText().length());
                    }
                });
                emojiBar.addView(emojiView, layoutParams);
            }
        }

        private void bindListeners() {
            // Any touch on this area closes the dialog; returning false lets the event continue to
            // other handlers.
            findViewById(R.id.touch_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });

            inputEdit.setListener(new KeyBoardStatusEditText.OnKeyBoardHideListener() {
                @Override
                public void onKeyBoardHide() {
                    dismiss();
                }
            });
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // The send button is visible only while there is at least one char.
                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                    }
                    int selectEnd = inputEdit.getSelectionEnd();
                    if (s.length() > maxLength) {
                        // If the last kept char is the high half of a surrogate pair, cutting one
                        // earlier keeps the pair whole: with 201 chars and a high surrogate at
                        // index 199, cut is 199 and 199 chars remain.
                        int cut = Character.isHighSurrogate(s.charAt(maxLength - 1)) ? maxLength - 1 : maxLength;
                        s.delete(cut, s.length());
                        // Setting the text again re-enters this method, but the length is now at
                        // most maxLength, so it does not trim again.
                        inputEdit.setText(s);
                        inputEdit.setSelection(Math.min(selectEnd, cut));
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "最多可写" + maxLength + "字");
                    }
                }
            });
            // After 50 ms the soft keyboard is toggled and the cursor moved to the end; the null
            // check covers clearReferences having run in between.
            inputEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WindowSoftInputManager.toggleSoftInput(CommentInputDialog.this.getContext());
                    if (inputEdit == null || inputEdit.getText() == null) {
                        return;
                    }
                    inputEdit.setSelection(inputEdit.getText().length());
                }
            }, 50);
            inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean doCommit = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        // Whitespace-only text returns false, leaving the action unconsumed and
                        // the dialog open.
                        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                            return doCommit;
                        }
                        doCommit = true;
                        if (listener != null) {
                            listener.onCommentSend(inputEdit.getText().toString());
                        }
                        if (CommentInputDialog.this.isShowing()) {
                            CommentInputDialog.this.dismiss();
                        }
                    }
                    return doCommit;
                }
            });
            // Saves the draft before clearReferences, which nulls inputEdit. The identity check
            // keeps a newer dialog in commentDialog from being cleared.
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    putCache(tag, inputEdit.getText().toString());
                    enableComment();
                    clearReferences();
                    if (commentDialog == CommentInputDialog.this) {
                        commentDialog = null;
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // With no listener, nothing happens and the dialog stays open.
            if (v.getId() == R.id.tv_comment_send) {
                if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    return;
                }
                if (listener != null) {
                    // The text is read after dismiss(), which depends on the dismiss listener,
                    // which nulls inputEdit, not having run yet.
                    this.dismiss();
                    listener.onCommentSend(inputEdit.getText().toString());
                    inputEdit.clearFocus();
                }
            } else if (v.getId() == R.id.edt_comment_input) {
                if (!isCommentEnabled()) {
                    enableComment();
                }
            }
        }

        /**
         * Null or empty text is ignored; otherwise the cursor goes to the end.
         */
        public CommentInputDialog setInputText(String text) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            inputEdit.setText(text);
            inputEdit.setSelection(text.length());
            return this;
        }

        /**
         * Sets the hint only when one is given, and moves the cursor to the start.
         */
        public CommentInputDialog setHintText(String hint) {
            if (!TextUtils.isEmpty(hint)) {
                inputEdit.setHint(hint);
                inputEdit.setSelection(0);
            }
            return this;
        }

        private boolean isCommentEnabled() {
            return commentEnabled;
        }

        private void enableComment() {
            commentEnabled = true;
        }

        /**
         * Called by the dismiss listener and releaseCommentDialog; afterwards inputEdit and
         * sendButton are null.
         */
        public void clearReferences() {
            listener = null;
            sendButton = null;
            inputEdit = null;
        }
    }
}
