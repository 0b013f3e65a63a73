// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: the classic header: an arrow while pulling, a turning progress while refreshing.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public abstract class InternalClassics<T extends InternalClassics> extends RelativeLayout implements RefreshInternal {
    protected ImageView mArrowView;
    protected ImageView mProgressView;
    protected ArrowDrawable mArrowDrawable;
    protected ProgressDrawable mProgressDrawable;
    protected int mFinishDuration = 500;

    public InternalClassics(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getView() {
        return this;
    }

    /** The arrow points up once the pull passes the trigger. */
    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (mArrowView != null && isDragging) {
            mArrowView.setVisibility(VISIBLE);
            mArrowView.setRotation(percent >= 1f ? 180f : 0f);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        boolean working = newState == RefreshState.Refreshing || newState == RefreshState.Loading;
        if (mArrowView != null) {
            mArrowView.setVisibility(working ? GONE : VISIBLE);
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(working ? VISIBLE : GONE);
        }
        if (mProgressDrawable != null) {
            if (working) {
                mProgressDrawable.start();
            } else {
                mProgressDrawable.stop();
            }
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        if (mProgressDrawable != null) {
            mProgressDrawable.stop();
        }
        if (mProgressView != null) {
            mProgressView.setVisibility(GONE);
        }
        return mFinishDuration;
    }
}
