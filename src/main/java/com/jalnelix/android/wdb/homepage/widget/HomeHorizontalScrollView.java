/*
 * Shows a horizontally scrolling row of item views built from a data list, and loads that list in
 * stages. setDatas starts a fresh load that creates and binds only enough views to fill one screen
 * width. Each later touch scroll or fling calls loadDatas again from lastPosition to bind the
 * remaining items, up to the optional maxCount cap. Subclasses create views in createView, fill
 * them in bindView, and may append extra views through createExtraView. When scrolling comes to
 * rest, the visible item range is worked out from the first child's width and sent to an
 * OnRangeChangeListener.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeHorizontalScrollView<T, V extends View> extends LinearLayout{
    public static final String TAG=AbsFeedHorizontalScrollTestB.class.getSimpleName();
    private RollViewInterruptHelper rollHelper;
    protected MyHorizontalScrollView scrollView;
    protected LinearLayout contentLayout;
    protected Context context;
    /**
     * 真实数据项个数
     */
    protected int dataCount = 0;
    /**
     * 界面上一次滚动的位置
     */
    protected int lastScrollX = 0;

    public HomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // initView inflates with the context field, so that field is assigned first; scrollView
        // and contentLayout are looked up in the inflated layout.
        initView();
    }


    public HomeHorizontalScrollView(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_horizontal_scroll, this, true);
        scrollView = findViewById(R.id.wdb_guess_scroll);
        contentLayout = findViewById(R.id.wdb_scroll_area);
        rollHelper = new RollViewInterruptHelper(scrollView, context);

        totalWidth = 0;
        screenWidth = HomeUiUtil.getScreenWidth(context);

        scrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType, int scrollX) {
                if (contentLayout != null && contentLayout.getChildCount() != 0) {
                    if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
                        // Reported only when the resting position changed. All items are taken to
                        // share the first child's width: with scrollX 700, childWidth 300 and
                        // screenWidth 1080, startItem is 700/300 = 2 and lastItem is 1780/300 = 5.
                        if (lastScrollX != scrollX) {
                            int childWidth = contentLayout.getChildAt(0).getWidth();
                            int startItem = scrollX / childWidth;
                            int lastItem = (scrollX + screenWidth) / childWidth;
                            lastScrollX = scrollX;
                            if (rangeListener != null) {
                                rangeListener.onRangeChanged(startItem, lastItem);
                            }
                        }
                    }
                    if (scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL || scrollType == MyHorizontalScrollView.ScrollType.FLING) {
                        // This passes the list already held, so scrolling only continues the
                        // earlier load; once everything is loaded, the guard in loadDatas turns
                        // these calls into no-ops.
                        loadDatas(lastPosition, datas);
                    }
                }
            }
        });
    }

    //================ 以下操作数据的代码 ======================
    public abstract void bindView(V viewWrapper, T data, int position);

    /**
     * Called only when the layout has fewer children than position. A fresh load clears the
     * layout first, so views are created anew and bound through bindView.
     */
    public abstract V createView(Context context, int position);

    /**
     * 创建额外的Item
     *
     * @param context
     * @param position 位置索引
     * @return 视图，返回空时不再继续添加
     */
    public View createExtraView(Context context, int position) {
        return null;
    }

    /**
     * 手动控制加载了多少个item
     */
    int maxCount = -1;
    protected List<T> datas = new ArrayList<>();
    private int lastPosition;//上次显示到哪个索引
    private int totalWidth = 0;
    private int screenWidth;

    public boolean isEmpty() {
        return datas == null || datas.isEmpty() || contentLayout.getChildCount() == 0;
    }

    public void setRangeListener(OnRangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    private OnRangeChangeListener rangeListener;

    public interface OnRangeChangeListener {

        void onRangeChanged(int startItem, int lastItem);
    }

    /**
     * @param maxCount 最多显示多少条
     * @param data     数据
     */
    public void setDatasWithLimit(int maxCount, List<T> data) {
        this.maxCount = maxCount;
        setDatas(data);
    }

    public void setDatas(List<T> data) {
        // Always a fresh load: position, scroll tracking and total width are reset, and existing
        // children are removed.
        loadDatas(0, data);
    }

    private void loadDatas(int startPosition, List<T> data) {
        try {
            if (data == null || data.isEmpty()) {
                return;
            }
            // A continuation (startPosition above 0) is refused once lastPosition reaches a
            // positive maxCount or, when there is no cap, goes past the list size.
            if (startPosition > 0 && ((lastPosition >= maxCount && maxCount > 0) || (maxCount <= 0 && lastPosition > datas.size()))) {
                return;
            }
            datas = data;
            dataCount = datas.size();//真实数据项个数
            boolean isFullScreen = false;//首次加载时只填满一屏
            if (startPosition == 0) {
                lastPosition = 0;
                lastScrollX = 0;
                totalWidth = 0;
                isFullScreen = true;
                contentLayout.removeAllViews();
            }
            int dataSize = datas.size();
            // Only -1 means no cap; a maxCount of 0 sets dataSize to 0, so nothing is bound.
            if (maxCount > -1) {
                //datas 比较多的时候，选择其中一部分
                dataSize = Math.min(dataSize, maxCount);
            }
            for (int index = startPosition; index < dataSize; index++) {
                // A null entry gets no view and lowers dataCount, so positions and child slots
                // drift apart; childIndexOf maps each position to its slot.
                if (datas.get(index) == null) {
                    dataCount--;
                    continue;
                }
                View view;
                int childIndex = childIndexOf(index);
                // A child already at this item's child index is rebound rather than recreated.
                if (contentLayout.getChildCount() <= childIndex) {
                    view = createView(context, index);
                    contentLayout.addView(view);
                } else {//复用
                    view = contentLayout.getChildAt(childIndex);
                }
                bindView((V) view, datas.get(index), index);

                // Only an explicit width in the layout params counts toward totalWidth.
                int width = getViewWidth(view);
                totalWidth += width;
                lastPosition = index;
                // A fresh load stops once the row is wider than the screen. With screenWidth 1080
                // and 300px items, the total passes 1080 at index 3 (1200), and lastPosition
                // becomes 4, the first item left for a continuation.
                if (isFullScreen && totalWidth > screenWidth) {//展示超过一屏了
                    lastPosition = index + 1;
                    break;
                }
            }
            //已加载到最后一项
            if (!isFullScreen && lastPosition >= dataSize - 1) {
                // After a continuation reaches the last item, lastPosition moves one past it. With
                // maxCount 8, the final index 7 becomes 8, and the guard above then rejects
                // further calls.
                lastPosition += 1;
            }
            // Extra views are added only on continuations and only up to maxCount; the first null
            // from createExtraView ends the loop.
            if (!isFullScreen && contentLayout.getChildCount() < maxCount) {
                for (int i = contentLayout.getChildCount(); i < maxCount; i++) {
                    View extra = createExtraView(context, i);
                    if (extra == null) {
                        break;
                    }
                    contentLayout.addView(extra);
                }
            }
            //回收
            if (contentLayout.getChildCount() > datas.size()) {
                // Children beyond the list size are removed from the end: 10 children, 6 items and
                // no cap removes indexes 9 down to 6. With a positive maxCount they are removed
                // only when the child count also exceeds it.
                if (maxCount > 0 && contentLayout.getChildCount() > maxCount || maxCount <= 0) {
                    int size = datas.size();
                    int maxIndex = contentLayout.getChildCount() - 1;
                    for (int i = maxIndex; i >= size; i--) {
                        contentLayout.removeViewAt(i);//回收不在显示的item
                    }
                }
            }
            if (isFullScreen) {
                scrollView.scrollTo(0, 0);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the row keeps whatever views were added
            // before the failure.
            e.printStackTrace();
        }

    }

    /**
     * Subtracts one for each null entry before the position: for [a, null, b, c], position 3 maps
     * to child 2.
     */
    private int childIndexOf(int position) {
        int childIndex = position;
        for (int i = 0; i < position; i++) {
            if (datas.get(i) == null) {
                childIndex--;
            }
        }
        return childIndex;
    }

    private int getViewWidth(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return 0;
        }
        return layoutParams.width;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event goes to rollHelper first; its result is ignored, and normal dispatch
        // always follows.
        rollHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
