package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The horizontal material list of the filter and beauty panels. Besides the items it shows one
 * of three states: loading, content, or an error that retries on a click.
 */
public class HorizontalPickerView2 extends RecyclerView {

    private static final int STATE_CONTENT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;

    private int state = STATE_CONTENT;
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalPickerView2(Context context) {
        this(context, null);
    }

    public HorizontalPickerView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPickerView2(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hintPaint.setColor(0xFFFFFFFF);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void showLoading() {
        setState(STATE_LOADING, null);
    }

    public void showContent() {
        setState(STATE_CONTENT, null);
    }

    /** Shows the error hint; a click on the list then runs the retry listener. */
    public void showError(OnClickListener retryListener) {
        setState(STATE_ERROR, retryListener);
    }

    public void showRetry(OnClickListener retryListener) {
        setState(STATE_ERROR, retryListener);
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    private void setState(int newState, OnClickListener retryListener) {
        state = newState;
        setOnClickListener(retryListener);
        setClickable(retryListener != null);
        setAlpha(newState == STATE_CONTENT ? 1f : 0.6f);
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        String hint = state == STATE_LOADING ? "加载中..." : state == STATE_ERROR ? "加载失败，点击重试" : null;
        if (hint != null) {
            float y = getHeight() / 2f - (hintPaint.ascent() + hintPaint.descent()) / 2f;
            c.drawText(hint, getWidth() / 2f, y, hintPaint);
        }
    }
}
