/*
 * Lays out a horizontal strip of item views inside a scroll view and fills them in steps from a
 * bound list. setDatas starts a fill at position 0, which creates or rebinds child views only
 * until their summed declared widths pass the screen width. Each touch-scroll or fling callback
 * then calls fillViews again from lastPosition to bind more items, up to maxCount when one is set.
 * Subclasses supply createView and bindView, and may add padding views through createExtraView.
 * When scrolling settles at a new offset, the listener reports which child indices sit at the left
 * and right screen edges.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.MyHorizontalScrollView;
import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Item View 从左至右横向滚动的View
 */
public abstract class AbsFeedHorizontalScrollTestB<T> extends LinearLayout {
    public static final String TAG = AbsFeedHorizontalScrollTestB.class.getSimpleName();
    /**
     * 管理所有Item View的容器
     */
    protected MyHorizontalScrollView scrollView;
    /**
     * 存放所有Item View引用的LinearLayout
     */
    protected LinearLayout contentLayout;
    /**
     *  Item 总个数
     */
    protected int itemCount = 0;

    /**
     * 上次滚动到的X坐标,用来判断是否为同一个位置
     */
    protected int lastScrollX = 0;
    /**
     * 当前绑定的数据
     */
    protected List<T> datas = new ArrayList<>();
    /**
     * Sum of the declared widths of views bound since the last fill from position 0; it is
     * compared with screenWidth only during that first fill.
     */
    private int contentWidth;
    private int screenWidth;
    /**
     * Data index where the next step of filling resumes; after the first fill it is one past the
     * last bound item, and the checks in fillViews compare it with maxCount or the list size.
     */
    private int lastPosition;
    /**
     * Receives every touch event before normal dispatch, through dispatchTouchEvent.
     */
    private RollViewInterruptHelper interruptHelper;
    protected Context context;
    private OnPageChangeListener pageChangeListener;
    /**
     * Cap on items loaded and on child views kept; -1 means no cap, and setDatasWithLimit sets it.
     */
    int maxCount = -1;

    public AbsFeedHorizontalScrollTestB(Context context) {
        this(context, null);
    }

    /**
     * Inflation happens here, so scrollView and contentLayout are set before any setDatas call
     * reaches fillViews.
     */
    public AbsFeedHorizontalScrollTestB(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Attaching to this view lets the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.wdb_abs_orientation_scrollview, this, true);
        scrollView = findViewById(R.id.wdb_guess_scroll);
        contentLayout = findViewById(R.id.wdb_scroll_area);
        interruptHelper = new RollViewInterruptHelper(scrollView, context);
        contentWidth = 0;
        // Read once; it serves both as the cutoff for the first fill and in the edge-index
        // calculation below.
        screenWidth = AppUtil.getScreenWidth(context);
        scrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(final MyHorizontalScrollView.ScrollType scrollType, final int scrollX) {
                // The code below reads child 0, so there must be at least one child.
                if (contentLayout == null || contentLayout.getChildCount() == 0) {
                    return;
                }
                // Only a settle at a new offset is reported, and child 0's width stands for every
                // child. Example: width 300, screenWidth 1080, scrollX 450 gives firstPage 1 and
                // secondPage (450+1080)/300 = 5.
                if (scrollType == MyHorizontalScrollView.ScrollType.IDLE && lastScrollX != scrollX) {
                    int width = contentLayout.getChildAt(0).getWidth();
                    int firstPage = scrollX / width;
                    int secondPage = (scrollX + screenWidth) / width;
                    lastScrollX = scrollX;
                    if (pageChangeListener != null) {
                        pageChangeListener.onPageChanged(firstPage, secondPage);
                    }
                }
                // Each touch-scroll or fling event resumes filling from lastPosition with the
                // current list; fillViews returns early once its limit checks fail.
                if (scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL || scrollType == MyHorizontalScrollView.ScrollType.FLING) {
                    fillViews(lastPosition, datas);
                }
            }
        });
    }

    public boolean isEmpty() {
        return (datas == null || datas.isEmpty() || contentLayout.getChildCount() == 0);
    }

    public interface OnPageChangeListener {
        void onPageChanged(int from, int to);
    }

    public void setPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * maxCount is stored first because fillViews reads it.
     */
    public void setDatasWithLimit(int maxCount, List<T> datas) {
        this.maxCount = maxCount;
        setDatas(datas);
    }

    public void setDatas(List<T> datas) {
        fillViews(0, datas);
    }

    private void fillViews(int startPosition, List<T> datas) {
        try {
            if (datas == null || datas.isEmpty()) {
                return;
            }
            // When a cap is set, filling continues only while lastPosition < maxCount; with no
            // cap, only while lastPosition <= list size. Example: maxCount 6 and lastPosition 6
            // return here.
            if (startPosition > 0) {
                // 已加载位置小于最大数量(不限数量时不超过总数量)才继续加载,否则直接返回
                if (!((lastPosition < maxCount || maxCount <= 0) && (maxCount > 0 || lastPosition <= this.datas.size()))) {
                    return;
                }
            }

            this.datas = datas;
            itemCount = this.datas.size();
            boolean isInit = false;
            // Position 0 marks a first fill, which resets scroll, progress and width so the screen
            // cutoff counts from zero.
            if (startPosition == 0) {
                isInit = true;
                lastScrollX = 0;
                lastPosition = 0;
                contentWidth = 0;
            }

            // Example: 10 items with maxCount 4 load at most 4; maxCount -1 leaves all 10.
            int toLoadSize = this.datas.size();
            if(maxCount > -1) {
                toLoadSize = Math.min(toLoadSize, maxCount);
            }
            int childIndex = 0;
            // Null items get no child view, so the child index is the count of non-null items
            // before startPosition.
            for (int j = 0; j < startPosition && j < this.datas.size(); j++) {
                if (this.datas.get(j) != null) {
                    childIndex++;
                }
            }
            for (int i = startPosition; i < toLoadSize; i++) {
                // Null entries are skipped and not counted in itemCount.
                if (this.datas.get(i) == null) {
                    itemCount--;
                    continue;
                }
                View view;
                // Views are created only past the current child count. Lower child indices rebind
                // the view already at that index.
                if (contentLayout.getChildCount() <= childIndex) {
                    view = createView(context, i);
                    contentLayout.addView(view);
                } else {
                    view = contentLayout.getChildAt(childIndex);
                }
                childIndex++;
                bindView(view, this.datas.get(i), i);
                contentWidth += getViewWidth(view);
                lastPosition = i;
                // The first fill stops at the item that pushes the total past the screen. With
                // widths of 400 and a 1080 screen, items 0 to 2 are bound (total 1200) and
                // lastPosition becomes 3.
                if (isInit) {
                    if (contentWidth > screenWidth) {
                        lastPosition++;
                        break;
                    }
                }
            }
            // A later fill that reached the last loadable index moves lastPosition one past it.
            // Example: toLoadSize 5 and lastPosition 4 give 5.
            if (!isInit && lastPosition >= --toLoadSize) {
                lastPosition++;
            }

            // After a later fill, padding views are added up to maxCount until createExtraView
            // returns null; with maxCount -1 this loop never runs.
            if (!isInit && contentLayout.getChildCount() < maxCount) {
                for (int i = contentLayout.getChildCount(); i < maxCount; i++) {
                    View view = createExtraView(context, i);
                    if (view == null) {
                        break;
                    } else {
                        contentLayout.addView(view);
                    }
                }
            }

            // Children beyond the list size are trimmed when there is no cap, or when the child
            // count also exceeds maxCount. Example: list of 3, 5 children and no cap remove
            // indices 4 and 3.
            if (contentLayout.getChildCount() > this.datas.size() && ((maxCount > 0 && contentLayout.getChildCount() > maxCount) || maxCount <= 0)) {
                int size = this.datas.size();
                for (int i = contentLayout.getChildCount() - 1; i >= size; i--) {
                    contentLayout.removeViewAt(i);
                }
            }

            if (isInit) {
                scrollView.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the declared layout width, not a measured one; the first-fill cutoff depends on these
     * values.
     */
    private int getViewWidth(View view) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null) {
                return params.width;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper's result is ignored, and dispatch always continues normally.
        interruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 创建任意个View
     */
    public View createExtraView(Context context, int position) {
        return null;
    }


    /**
     * Called only when no child exists yet at the target child index; position is the data index.
     */
    public abstract View createView(Context context, int position);

    /**
     * Called for both new and reused views, and the item at lastPosition is bound again when a
     * later fill resumes there.
     */
    public abstract void bindView(View view, T entity, int position);
}
