/*
 * App bar that adds pull-to-refresh on top of OverScrollAppBarLayout. It keeps a refresh state in
 * refreshState, using the five LOADING_STATE constants. An offset listener moves that state while
 * the user drags past or releases around a threshold height. setRefreshing starts or ends loading
 * from code. Every change goes through setRefreshState, which notifies the state listeners. The
 * first of those listeners forwards the change to the refresh view, which is a child implementing
 * RefreshStateListener. Refresh listeners are called only on entering START. The nested Behavior
 * measures a wrap_content bar without a height limit and, during START, adds the refresh height to
 * the over-scroll offset so the bar stays pulled open while loading.
 */
package com.fenvolin.qualator.buyer.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.support.design.widget.OverScrollAppBarLayout;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.Refreshable;

import java.util.ArrayList;
import java.util.List;

@CoordinatorLayout.DefaultBehavior(RefreshAppBarLayout.Behavior.class)
public class RefreshAppBarLayout extends OverScrollAppBarLayout implements Refreshable {

    /**
     * Called each time the state enters LOADING_STATE_START.
     */
    private List<com.jalnelix.android.wdb.business.ui.loadingarch.refresh.OnRefreshListener> refreshListeners = new ArrayList<>();
    /**
     * The forwarder added in setupListeners is always first; listeners added later are called
     * after it in the order they were added.
     */
    private List<RefreshStateListener> stateListeners = new ArrayList<>();
    /**
     * Cached refresh view, searched again when it is null or no longer a direct child.
     */
    private View refreshView;

    public final static int LOADING_STATE_NONE = 0;
    public final static int LOADING_STATE_TO_START = 1;
    public final static int LOADING_STATE_START = 2;
    public final static int LOADING_STATE_FINISH = 3;
    public final static int LOADING_STATE_TO_FINISH = 4;

    private int refreshState = LOADING_STATE_NONE;
    /**
     * -1 means unset; any value from 0 up replaces the refresh view's measured height as the pull
     * threshold.
     */
    private int refreshHeight = -1;

    public static class Behavior extends OverScrollAppBarLayout.Behavior {

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed,
                                      int parentHeightMeasureSpec, int heightUsed) {
            // Returning false leaves the child to CoordinatorLayout's default measuring.
            boolean handled = measureWrapContentAppBar(parent,
                    (OverScrollAppBarLayout)child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
            return handled;
        }

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public boolean measureWrapContentAppBar(CoordinatorLayout parent,
                                                OverScrollAppBarLayout child, int parentWidthMeasureSpec, int widthUsed,
                                                int parentHeightMeasureSpec, int heightUsed) {
            // Only a child whose layout height is -2 (wrap_content) under a bounded parent spec is
            // measured here, and only that case returns true.
            final int mode = View.MeasureSpec.getMode(parentHeightMeasureSpec);
            if (mode != View.MeasureSpec.UNSPECIFIED && child.getLayoutParams().height == -2) {
                // wrap_content app bar is measured without a height limit
                parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(parentHeightMeasureSpec), View.MeasureSpec.UNSPECIFIED);
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
                return true;
            }
            return false;
        }

        @Override
        public int getOverScrollOffset(CoordinatorLayout layout, OverScrollAppBarLayout child) {
            int offset;
            if (child instanceof RefreshAppBarLayout) {
                RefreshAppBarLayout refreshAppBarLayout = (RefreshAppBarLayout) child;
                int customHeight = refreshAppBarLayout.getRefreshMeasureHeight();
                offset = super.getOverScrollOffset(layout, child) + (refreshAppBarLayout.refreshState == LOADING_STATE_START ? customHeight : 0);
            } else {
                offset = super.getOverScrollOffset(layout, child);
            }
            return offset;
        }
    }

    public RefreshAppBarLayout(@NonNull Context context) {
        super(context);

        setupListeners();
    }

    public RefreshAppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setupListeners();
    }

    public RefreshAppBarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupListeners();
    }

    public int getRefreshState() {
        return refreshState;
    }

    public void setRefreshHeight(int height) {
        refreshHeight = height;
    }

    public int getRefreshHeight() {
        return refreshHeight;
    }

    /**
     * True when the upward offset reaches the height minus the close height. For example, height
     * 300, close height 100 and offset -200 give 200 >= 200, so the result is true.
     */
    public boolean isOverScrollPastClose() {
        final OverScrollAppBarLayout.Behavior behavior = getBehavior();
        return behavior != null && -behavior.getOffset() >= getHeight() - getCloseHeight();
    }

    /**
     * Explicit height first, then the refresh view's measured height, then 0 when there is no
     * refresh view. The result is the threshold used by the offset listener and the Behavior.
     */
    public int getRefreshMeasureHeight() {
        if (refreshHeight >= 0) {
            return refreshHeight;
        }
        findRefreshView();
        if (refreshView == null) {
            return 0;
        } else {
            return refreshView.getMeasuredHeight();
        }
    }

    public void addRefreshStateListener(RefreshStateListener stateListener) {
        stateListeners.add(stateListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        System.out.println("measure");
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
                                           int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        System.out.println("measure child");
    }

    @Override
    public void addOnRefreshListener(com.jalnelix.android.wdb.business.ui.loadingarch.refresh.OnRefreshListener refreshListener) {
        refreshListeners.add(refreshListener);
    }

    /**
     * Other combinations do nothing: true while already loading, or false while not loading.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        final OverScrollAppBarLayout.Behavior behavior = getBehavior();
        if (refreshState == LOADING_STATE_START && !refreshing) {//手动退出加载状态，判断是否要加回弹动画
            setRefreshState(LOADING_STATE_FINISH);
            if (behavior != null) {
                // Starts the behavior's animation so the bar returns after loading ends.
                behavior.getAnimation().start();
            }
        } else if (refreshing && refreshState != LOADING_STATE_START) {//手动进入loading状态
            setRefreshState(LOADING_STATE_START);
            if (behavior != null) {
                // Forces the offset to 0 and reads it back before comparing it with the loading
                // height.
                behavior.forceOffset(0f);
                float offset = behavior.getOffset();
                int bindOverScrollOffset = behavior.getBindOverScrollOffset();
                if (offset < bindOverScrollOffset) {//当前显示的内容小于loading布局的高度，需要加一个回弹动画
                    float flingFriction = behavior.getAnimation().getFlingFriction();
                    float velocity = -4.2f * flingFriction;
                    // Velocity grows with the missing distance. For example, friction 1, offset 0
                    // and bind offset 120 give -4.2 × 1 × (0 − 120) = 504.
                    velocity *= (offset - bindOverScrollOffset);
                    behavior.getAnimation().setStartVelocity(velocity);
                    behavior.getAnimation().start();
                }
            }
        }
    }

    /**
     * Runs in every constructor, so the forwarding listener is registered before any caller can
     * add its own.
     */
    private void setupListeners() {
        addRefreshStateListener(new RefreshStateListener() {
            @Override
            public void onRefreshStateChanged(RefreshAppBarLayout refreshAppBarLayout, int oldState, int newState) {
                findRefreshView();
                if (refreshView != null) {
                    ((RefreshStateListener) refreshView).onRefreshStateChanged(refreshAppBarLayout, oldState, newState);
                }
            }
        });
        addOnOffsetChangeListener(new OnOffsetChangeListener() {
            @Override
            public void onOffsetChange(OverScrollAppBarLayout appBarLayout, int preOffset, int offset, int verticalOffset, int totalScrollRange) {
                findRefreshView();
                switch (refreshState) {
                    case LOADING_STATE_NONE:
                        if (isInNestedOrTouch() && offset > getRefreshMeasureHeight()) {//下拉过程中，需要执行refresh动画
                            setRefreshState(LOADING_STATE_TO_START);
                        }
                        break;
                    case LOADING_STATE_TO_START:
                        if (!isInNestedOrTouch()) {//手指抬起
                            if (offset > getRefreshMeasureHeight()) {//放手时已经显示完整过，执行加载动画
                                setRefreshState(LOADING_STATE_START);
                            } else {
                                //重置
                                setRefreshState(LOADING_STATE_TO_FINISH);
                            }
                        } else {//下拉过程中，如果收回高度小于刷新高度，则停止刷新状态
                            if (offset < getRefreshMeasureHeight()) {
                                setRefreshState(LOADING_STATE_NONE);
                            }
                        }
                        break;
                    case LOADING_STATE_START:
                        //正在加载中
                        break;
                    case LOADING_STATE_FINISH:
                    case LOADING_STATE_TO_FINISH:
                        // A new touch or a fully closed bar (offset 0) ends the finishing phase.
                        if (isInNestedOrTouch() || offset == 0) {//下拉过程中，或刷新已经完成
                            setRefreshState(LOADING_STATE_NONE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The loop runs from the last child to the first and overwrites on each match, so the
     * lowest-index child implementing RefreshStateListener is the one kept.
     */
    private View findRefreshView() {
        if (refreshView == null || refreshView.getParent() != this) {
            refreshView = null;
            //初始化
            for (int i=getChildCount()-1; i>=0; i--) {
                View child = getChildAt(i);
                if (child instanceof  RefreshStateListener) {
                    refreshView = child;
                }
            }
        }
        return refreshView;
    }

    private void notifyRefreshListeners() {
        for (com.jalnelix.android.wdb.business.ui.loadingarch.refresh.OnRefreshListener refreshListener : refreshListeners) {
            refreshListener.onRefresh(RefreshAppBarLayout.this);
        }
    }

    /**
     * Setting the current state again is ignored. State listeners are notified before refresh
     * listeners, and refresh listeners run on entering START whether it came from a release or
     * from setRefreshing.
     */
    private void setRefreshState(int refreshState) {
        if (refreshState != this.refreshState) {
            int oldState = this.refreshState;
            this.refreshState = refreshState;
            for (RefreshStateListener stateListener : stateListeners) {
                stateListener.onRefreshStateChanged(this, oldState, refreshState);
            }
            if (refreshState == LOADING_STATE_START) {//进入加载状态时通知刷新监听
                notifyRefreshListeners();
            }
        }
    }

    /**
     * Receives the old and new state on every change of the layout's refresh state.
     */
    public interface RefreshStateListener {
        public void onRefreshStateChanged(RefreshAppBarLayout refreshAppBarLayout, int oldState, int newState);
    }
}
