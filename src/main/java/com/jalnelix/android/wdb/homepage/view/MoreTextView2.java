package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that shows a few lines when collapsed and all of it when expanded; a tap switches
 * between the two and tells the listener.
 */
public class MoreTextView2 extends AppCompatTextView {
    public static final int COLLAPSED_LINES = 2;

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(boolean collapsed);
    }

    private boolean collapsed = true;
    private OnExpandStateChangeListener expandStateChangeListener;

    public MoreTextView2(Context context) {
        this(context, null);
    }

    public MoreTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!collapsed);
                if (expandStateChangeListener != null) {
                    expandStateChangeListener.onExpandStateChanged(collapsed);
                }
            }
        });
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.expandStateChangeListener = listener;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        applyState();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    private void applyState() {
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        setEllipsize(collapsed ? android.text.TextUtils.TruncateAt.END : null);
    }
}
