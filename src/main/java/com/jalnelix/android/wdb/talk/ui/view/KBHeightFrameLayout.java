package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A panel shown in the soft keyboard's place: it takes the last keyboard height that the
 * enclosing KeyboardAwareLinearLayout saw, so switching between them does not move the chat.
 */
public class KBHeightFrameLayout extends FrameLayout {

    public KBHeightFrameLayout(Context context) {
        super(context);
    }

    public KBHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof KeyboardAwareLinearLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            int height = ((KeyboardAwareLinearLayout) parent).getKeyboardHeight();
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
