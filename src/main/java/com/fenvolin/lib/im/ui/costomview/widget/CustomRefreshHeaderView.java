package com.fenvolin.lib.im.ui.costomview.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import me.jingbin.library.ByRecyclerView;

/**
 * 会话列表的下拉刷新头：随手指拉高，松手时超过一个头的高度就进入刷新，刷新完成后收起
 */
public class CustomRefreshHeaderView extends LinearLayout implements ByRecyclerView.BaseRefreshHeader {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    private final TextView mStatusView;
    private final int mMeasuredHeight;
    private int mState = STATE_NORMAL;

    public CustomRefreshHeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        mMeasuredHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
                context.getResources().getDisplayMetrics());
        mStatusView = new TextView(context);
        mStatusView.setTextColor(Color.parseColor("#999999"));
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(mStatusView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > mMeasuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean refreshing = false;
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refreshing = true;
        }
        if (mState == STATE_REFRESHING) {
            setVisibleHeight(mMeasuredHeight);
        } else {
            setVisibleHeight(0);
        }
        return refreshing;
    }

    @Override
    public void refreshComplete() {
        setState(STATE_NORMAL);
        setVisibleHeight(0);
    }

    @Override
    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(lp.height, 0);
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    private void setState(int state) {
        mState = state;
        if (state == STATE_REFRESHING) {
            mStatusView.setText("正在刷新...");
        } else if (state == STATE_RELEASE_TO_REFRESH) {
            mStatusView.setText("释放立即刷新");
        } else {
            mStatusView.setText("下拉刷新");
        }
    }
}
