package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout that notices the soft keyboard opening and closing from how much of the window
 * it covers, and remembers the last keyboard height for panels shown in the keyboard's place.
 */
public class KeyboardAwareLinearLayout extends LinearLayout {

    private final Rect visibleRect = new Rect();
    private final List<OnKeyboardShownListener> shownListeners = new ArrayList<>();
    private final List<OnKeyboardHiddenListener> hiddenListeners = new ArrayList<>();
    private final int minKeyboardHeight;
    private int keyboardHeight;
    private boolean keyboardOpen;

    public KeyboardAwareLinearLayout(Context context) {
        this(context, null);
    }

    public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        minKeyboardHeight = (int) (100 * density);
        keyboardHeight = (int) (260 * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateKeyboardState();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateKeyboardState() {
        if (!isAttachedToWindow()) {
            return;
        }
        getWindowVisibleDisplayFrame(visibleRect);
        int covered = getRootView().getHeight() - visibleRect.bottom;
        if (covered > minKeyboardHeight) {
            keyboardHeight = covered;
            if (!keyboardOpen) {
                keyboardOpen = true;
                for (OnKeyboardShownListener listener : new ArrayList<>(shownListeners)) {
                    listener.onKeyboardShown();
                }
            }
        } else if (keyboardOpen) {
            keyboardOpen = false;
            for (OnKeyboardHiddenListener listener : new ArrayList<>(hiddenListeners)) {
                listener.onKeyboardHidden();
            }
        }
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }
}
