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

    /** The feed cards' name for the same listener. */
    public interface ExpandStateListener extends OnExpandStateChangeListener {
    }

    private boolean collapsed = true;
    private int trimLines = COLLAPSED_LINES;
    /** Once opened, the text stays open: a tap no longer folds it. */
    private boolean expandOnce;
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
                if (expandOnce && !collapsed) {
                    return;
                }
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

    /** Opens folded text, folds open text (as a tap does), telling the listener. */
    public void toggleExpand() {
        performClick();
    }

    public void setTrimLines(int lines) {
        this.trimLines = lines;
        applyState();
    }

    public void setExpandOnce(boolean expandOnce) {
        this.expandOnce = expandOnce;
    }

    /** The view that draws the text: this one. */
    public android.widget.TextView getTextView() {
        return this;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    private void applyState() {
        setMaxLines(collapsed ? trimLines : Integer.MAX_VALUE);
        setEllipsize(collapsed ? android.text.TextUtils.TruncateAt.END : null);
    }
}
