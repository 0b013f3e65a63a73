package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener once when it first shows on screen; setting a listener
 * (a new binding) arms it again.
 */
public class ExposeRelativeLayout extends RelativeLayout {

    public interface ExposeListener {
        void onExpose();
    }

    /** The same listener, under the name the module adapter uses. */
    public interface OnExposeListener extends ExposeListener {
    }

    private final Rect visibleRect = new Rect();
    private ExposeListener exposeListener;
    private boolean exposed;

    public ExposeRelativeLayout(Context context) {
        super(context);
    }

    public ExposeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnExposeListener(ExposeListener listener) {
        exposeListener = listener;
        exposed = false;
        if (isShown()) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!exposed && exposeListener != null && isShown() && getGlobalVisibleRect(visibleRect)) {
            exposed = true;
            exposeListener.onExpose();
        }
    }
}
