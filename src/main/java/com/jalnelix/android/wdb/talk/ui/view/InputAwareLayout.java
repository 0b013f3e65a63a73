package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Switches the chat's input between the soft keyboard and one attached panel (emotions,
 * extensions) shown in the keyboard's place; at most one of them is up at a time.
 */
public class InputAwareLayout extends KeyboardAwareLinearLayout {

    private View currentInput;

    public InputAwareLayout(Context context) {
        super(context);
    }

    public InputAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The attached panel now shown, or null while the keyboard or nothing is up.
     */
    public View getCurrentInput() {
        return currentInput;
    }

    public void showPanel(EditText editText, View panel) {
        hideSoftKeyboard(editText);
        if (currentInput != null && currentInput != panel) {
            currentInput.setVisibility(View.GONE);
        }
        currentInput = panel;
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the attached panel. Without instant the panel is hidden on the next frame, after a
     * keyboard that is opening has taken its place.
     */
    public void hideAttachedInput(boolean instant) {
        final View panel = currentInput;
        currentInput = null;
        if (panel == null) {
            return;
        }
        if (instant) {
            panel.setVisibility(View.GONE);
        } else {
            post(() -> panel.setVisibility(View.GONE));
        }
    }

    public void showSoftKeyboard(EditText editText) {
        hideAttachedInput(false);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    public void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
