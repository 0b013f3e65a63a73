package com.fenvolin.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The number pad of the password pages: digits 1-9 and 0 and a delete key, typed into whichever
 * field is set as its listener, so no system keyboard opens. Shown or hidden by the page.
 */
public class KeyBoardView extends LinearLayout {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
    private static final int DELETE_INDEX = 11;

    private OnKeyBoardClickListener listener;

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            key.setGravity(Gravity.CENTER);
            final int index = i;
            if (KEYS[i].length() == 0) {
                key.setEnabled(false);
            } else {
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(index);
                    }
                });
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onKey(int index) {
        if (listener == null) {
            return;
        }
        if (index == DELETE_INDEX) {
            listener.onDeleteClick();
        } else {
            listener.onKeyClick(KEYS[index]);
        }
    }

    /** Keys go to this listener from now on, replacing the previous one. */
    public void setOnKeyBoardClickListener(OnKeyBoardClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showKeyboard() {
        show();
    }

    public void hideKeyboard() {
        hide();
    }

    public boolean isKeyboardShowing() {
        return isShowing();
    }

    /** Receives the pad's keys. */
    public interface OnKeyBoardClickListener {
        void onKeyClick(String key);

        void onDeleteClick();
    }
}
