/*
 * Shows a bottom comment popup over an activity, dims the activity while it is up, and reports
 * sent text and leftover drafts to a CommentListener. show builds the view and popup and wires
 * sending, a length cap and dismissal, then posts the actual display to the decor view, so the
 * popup is returned before it appears. The popup field holds the latest popup until it closes; the
 * dismiss and detach listeners clear it only when it still holds their own content view, so an
 * older popup closing cannot erase a newer one.
 */
package melrelor.comment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.CommentInputState;

/**
 * Desc: 评论浮层
 *
 */

public class CommentPopup {

    private static CommentPopup instance;

    /**
     * Cap on input length in characters, applied by the text watcher; no shown method changes it.
     */
    private int maxLength = 100;

    private PopupWindow popup;

    private CommentPopup() {}

    public static CommentPopup getInstance() {
        if (instance == null) {
            synchronized (CommentPopup.class) {
                instance = new CommentPopup();
            }
        }
        return instance;
    }

    /**
     * Returns null only when activity is null; a previous popup is not closed here, only replaced
     * in the field.
     */
    public PopupWindow show(final Activity activity, String text, String hint, final CommentListener listener) {
        if (activity == null) return null;

        final View contentView = LayoutInflater.from(activity).inflate(R.layout.wdb_live_pull_layout_comment_pop, null);
        // Focusable so the input can take the keyboard; with outside touches enabled, a tap
        // outside dismisses it.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        // Returns false so every touch still reaches the popup's normal handling.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        final EditText input = contentView.findViewById(R.id.edt_comment_input);
        TextView sure = contentView.findViewById(R.id.tv_comment_send);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button path clears the input and dismisses before notifying, so
                // onDraftChanged reports an empty draft; with no listener the tap does nothing.
                if (TextUtils.isEmpty(input.getText().toString().trim())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "请先输入评论");
                    return;
                }
                if (listener != null) {
                    CommentInputState model = CommentInputState.createFromText(input.getText().toString());
                    input.setText("");
                    popup.dismiss();
                    listener.onCommentSent(model);
                    input.clearFocus();
                }
            }
        });
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            input.setSelection(text.length());
        }
        // The cursor stays at the end of any text set above. With text "abc" and any hint, the
        // cursor starts at 3.
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
            input.setSelection(input.length());
        }
        // Trims anything past maxLength: pasting 120 characters keeps the first 100 and puts the
        // cursor at min(old end, 100); the repeated setText re-enters the watcher within the cap,
        // so it stops.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                int idx = input.getSelectionEnd();
                if (editable != null && editable.length() > maxLength) {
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
                WindowSoftInputManager.toggleSoftInput(activity);
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Keyboard send with blank text returns false so the action is not consumed.
                    if (TextUtils.isEmpty(input.getText().toString().trim())) {
                        return false;
                    }
                    if (listener != null) {
                        // Unlike the button, this path notifies before clearing and dismissing,
                        // and clears and dismisses even with no listener.
                        CommentInputState inputModel = CommentInputState.createFromText(input.getText().toString());
                        listener.onCommentSent(inputModel);
                    }
                    input.setText("");
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // After a send the input was already cleared, so the draft reported here is empty;
                // then the keyboard closes and full opacity returns.
                if (listener != null) {
                    CommentInputState state = CommentInputState.createFromText(input.getText().toString());
                    // Leaving the popup reports the remaining draft.
                    listener.onDraftChanged(state);
                }
                WindowSoftInputManager.closeSoftInput(activity, contentView);
                setWindowAlpha(activity, 1.0f);
                // Cleared only if the field still holds this popup, so a newer popup from a later
                // show keeps its reference.
                if (popup != null && popup.getContentView() == contentView) {
                    popup = null;
                }
            }
        });
        // A destroyed activity removes the popup's window without calling onDismiss.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (popup != null && popup.getContentView() == contentView) {
                    popup = null;
                }
            }
        });
        // If dismiss ran or a newer show replaced the popup before this post runs, nothing is
        // shown.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (popup == null || popup.getContentView() != contentView) {
                    return;
                }
                popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                // Dims the activity to half opacity; onDismiss sets it back to 1.
                setWindowAlpha(activity, 0.5f);
            }
        });
        return popup;
    }
    /**
     * Nulls the field even if the popup was not showing, in which case no dismiss callback runs.
     */
    public void dismiss() {
        if (popup == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    public boolean isShowing() {
        if (popup == null) {
            return false;
        }
        return popup.isShowing();
    }

    /**
     * Changes the opacity of the whole activity window, not the popup.
     */
    public void setWindowAlpha(Activity activity, float alpha) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }
}
