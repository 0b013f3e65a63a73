/*
 * Shows a list of items as a horizontal row of child views inside an inflated scroll view,
 * creating children only as needed. setDatas resets state, loads just enough items to fill about
 * one screen width and scrolls back to the start. Each touch or fling scroll event then calls
 * setDatasInner again from currentPosition to add the rest. When scrolling settles at a new
 * offset, callReport turns the offset into a range of item indexes and hands it to the listener
 * set by openReport. Subclasses build and bind each child through createChildView and updateView,
 * and may append trailing views through createMoreView.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.ui.internal.UiUtil;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @param <T> itemView 的model
 * @param <V> itemView
 */
public abstract class AbsFeedHorizontalScrollTestB<T, V extends View> extends LinearLayout {
    public static final String TAG = "AbsFeedHorizontalScrollTestB";
    protected Context context;
    /**
     * Set to the list size on each load, then lowered by one for every null item met in the range
     * that load walked.
     */
    protected int size = 0;//item的个数
    /**
     * Scroll offset at the last report; an idle event at this same offset sends no new report.
     */
    protected int lastCurrentX = 0; //右滑的偏移量

    protected MyHorizontalScrollView scrollView;//自定义的滚动列表
    protected LinearLayout scrolllayout;
    protected List<T> items = new ArrayList<T>();
    /**
     * -1 means no limit; any value above -1 caps how many items are loaded, so 0 loads none. It is
     * also the target child count for createMoreView.
     */
    int max = -1;
    private RollViewInterruptHelper rollViewInterruptHelper;
    /**
     * Running sum of the declared widths of children bound so far, used to stop the first load
     * once one screen is filled.
     */
    private int mSelfWidth;
    private int screenWidth;
    /**
     * Index from which the next scroll-triggered load continues.
     */
    private int currentPosition;
    private int mLayoutId = R.layout.wdb_ui_orientation_scrollview;
    private ToReportListener toReportListener;

    public AbsFeedHorizontalScrollTestB(Context context) {
        this(context, null);
    }

    public AbsFeedHorizontalScrollTestB(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.wdb_ui_orientation_scrollview);
    }

    public AbsFeedHorizontalScrollTestB(Context context, AttributeSet attrs, int layoutId) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        // Must be set before initView, which inflates this layout.
        this.mLayoutId = layoutId;
        initView();
        // Runs after initView because the listener attaches to the scroll view that inflation
        // looks up.
        initListener();
    }


    public void removeAll() {
        scrolllayout.removeAllViews();
    }

    /**
     * 加载布局
     */
    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(mLayoutId, this, true);
        scrollView = findViewById(R.id.wdb_guess_scroll);
        scrolllayout = findViewById(R.id.wdb_scroll_area);
    }

    /*监听 scrollView 的滚动*/
    private void initListener() {
        rollViewInterruptHelper = new RollViewInterruptHelper(scrollView, context);
        mSelfWidth = 0;
        screenWidth = UiUtil.getScreenWidth(context);
        scrollView.addScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType, int x) {
                // Ignoring events before any child exists also keeps callReport from reading a
                // missing first child.
                if (scrolllayout == null || scrolllayout.getChildCount() == 0) {
                    return;
                }
                if (scrollType == MyHorizontalScrollView.ScrollType.IDLE && lastCurrentX != x) {
                    AbsFeedHorizontalScrollTestB.this.callReport();
                }
                if (scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL || scrollType == MyHorizontalScrollView.ScrollType.FLING) {
                    // Each touch or fling step retries loading the remaining items; setDatasInner
                    // returns early once everything is loaded.
                    setDatasInner(currentPosition, items);
                }
            }
        });
    }

    public interface ToReportListener {
        void toReport(int min, int max);
    }

    public void callReport() {
        int currentX = scrollView.getCurrentX();

        //计算 已经scroll出去的位置
        int min = 0, max = 0;
        // The first child's width stands in for every item, so the range assumes equal widths.
        // Example: width 400, offset 500 and screen 1080 give min 1 and max 1580/400 = 3.
        int w = scrolllayout.getChildAt(0).getWidth();
        if (w > 0) {
            min = currentX / w;
            max = (currentX + screenWidth) / w;
        }

        lastCurrentX = currentX;

        if (toReportListener != null) {
            toReportListener.toReport(min, max);
        }
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty() || scrolllayout.getChildCount() == 0;
    }

    public void openReport(ToReportListener toReportListener) {
        //打开上报
        this.toReportListener = toReportListener;
    }

    /**
     * 加载数据
     *
     * @param max 最大展示个数
     * @param t
     */
    public void setDatas(int max, List<T> t) {
        this.max = max;
        setDatas(t);
    }

    /**
     * 加载数据
     *
     * @param t
     */
    public void setDatas(List<T> t) {
        setDatasInner(0, t);
    }

    private void setDatasInner(int start, List<T> list) {
        try {
            if (list == null || list.isEmpty()) {
                return;
            }

            if (start > 0) {
                // Continues only while currentPosition is below a positive max, or, with no max,
                // while it is at most the list size; otherwise this scroll retry does nothing.
                if (((currentPosition < max && max > 0) || (max <= 0 && currentPosition <= items.size()))) {
                } else {//滚动后，数据刷新过
                    return;
                }
            }

            //记录所有的items
            this.items = list;
            this.size = items.size();

            //加载已经初始化了的
            boolean isInit = start == 0;
            int len = items.size();
            if (max > -1) {
                len = Math.min(len, max);
            }
            if (isInit) {
                currentPosition = 0;
                lastCurrentX = 0;
                mSelfWidth = 0;
            }

            int childIndex = 0;
            // Counts non-null items before start so the child index lines up, since null items
            // never get a child view.
            for (int j = 0; j < start && j < items.size(); j++) {
                if (items.get(j) != null) {
                    childIndex++;
                }
            }
            for (int i = start; i < len; i++) {
                if (items.get(i) == null) {
                    size--;
                    continue;
                }
                View view = null;
                // Reuses an existing child at this index and creates one only when the row is too
                // short.
                if (scrolllayout.getChildCount() <= childIndex) {
                    //没有view 就新增一个view
                    view = createChildView(context, i);
                    scrolllayout.addView(view);
                } else {
                    view = scrolllayout.getChildAt(childIndex);
                }
                childIndex++;

                updateView((V) view, items.get(i), i);

                int w = getViewWidth(view);
                mSelfWidth += w;
                currentPosition = i;
                //判断是否超过一屏
                if (isInit && (mSelfWidth > screenWidth)) {
                    currentPosition = i + 1;
                    break;
                }
            }

            //加载更多view
            if (isInit && mSelfWidth >= screenWidth) {//如果第一屏展示了多个view，初始化展示后，展示个数就是view个数
                ;
            } else {
                // After a full pass, moving currentPosition one further lets the start > 0 guard
                // soon reject later retries.
                if (currentPosition < (len - 1)) {
                } else {
                    currentPosition = currentPosition + 1;
                }
            }

            int oldCount = scrolllayout.getChildCount();
            // Trailing views are added up to max only on a later load or when the first screen is
            // not full; the first null from createMoreView ends the loop.
            if (oldCount < max && (!isInit || mSelfWidth < screenWidth)) {
                for (int i = oldCount; i < max; i++) {
                    View view = createMoreView(context, i);
                    if (view != null) {
                        scrolllayout.addView(view);
                    } else {
                        break;
                    }
                }
            }

            // Drops children beyond the list size left from a longer earlier list, but with a
            // positive max only while the child count exceeds max.
            if (scrolllayout.getChildCount() > items.size()
                    && ((max > 0 && scrolllayout.getChildCount() > max) || (max <= 0))) {
                int start1 = items.size();
                for (int i = scrolllayout.getChildCount() - 1; i >= start1; i--) {
                    scrolllayout.removeViewAt(i);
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
     * Reads the declared layout width, not a measured one, so it is known before layout;
     * MATCH_PARENT or WRAP_CONTENT give negative numbers.
     */
    private int getViewWidth(View view) {
        int w = 0;
        if (view == null) {
            return w;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return w;
        }

        w = layoutParams.width;
        return w;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the helper first and its result is ignored, so normal dispatch
        // always follows.
        rollViewInterruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     *使用具体的排版实例化view
     * @param context
     * @param position 当前位置
     * @return view
     */
    public abstract V createChildView(Context context, int position);

    /**
     *使用具体的排版实例化view
     */
    public View createMoreView(Context context, int position) {
        // Returning null adds no trailing views, since the caller's loop stops at the first null.
        return null;
    }

    /**
     * 更新view
     *
     * @param view
     * @param item
     */
    public abstract void updateView(V view, T item, int position);
}
