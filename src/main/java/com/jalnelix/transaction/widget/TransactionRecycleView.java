/*
 * A RecyclerView that turns off item change animations and reports its first and last visible
 * positions through TriggerReportRecycleView. It can attach scroll listeners for visibility
 * reporting and for pausing image loading during scrolls. Restoring saved state swallows any
 * exception instead of crashing.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.TriggerReportRecycleView;
import com.qualator.wdimage.imagelib.WdImage;

public class TransactionRecycleView extends RecyclerView implements TriggerReportRecycleView {
    public TransactionRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 关闭 item change 动画
        ItemAnimator itemAnimator = getItemAnimator();
        // With change animations off, notifyItemChanged rebinds the existing holder in place
        // instead of cross-fading two copies.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // Stays 0 when there is no layout manager or it is neither linear nor grid; an empty list
        // yields RecyclerView.NO_POSITION from the manager.
        int position = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return position;
    }

    @Override
    public int getLastVisiblePosition() {
        int position = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof GridLayoutManager) {
            position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return position;
    }

    //设置埋点scroll监听
    public void setSpoorReport(VisibleRangeListener listener) {
        // A null listener is ignored; every other call adds another scroll listener, so repeated
        // calls stack reporters.
        if (listener == null) {
            return;
        }
        ListScrollReporter reporter = new ListScrollReporter(this, listener);
        addOnScrollListener(reporter);
    }

    /**
     * 注册监听滑动中暂停和滑动静止时恢复
     */
    public void registerImagePauseListener() {

        OnScrollListener listener = new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading pauses while dragging or settling and resumes when idle. WdImage is a
                // shared instance, so this affects every image load, and each call adds another
                // listener.
                switch (newState) {
                    case SCROLL_STATE_DRAGGING:
                    case SCROLL_STATE_SETTLING:
                        WdImage.getInstance().pause();
                        break;
                    case SCROLL_STATE_IDLE:
                        WdImage.getInstance().resume();
                        break;
                }
            }
        };
        addOnScrollListener(listener);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // 忽略恢复状态时抛出的异常
        try {
            // If the saved state cannot be applied, the error is only printed and the list keeps
            // its current state.
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
