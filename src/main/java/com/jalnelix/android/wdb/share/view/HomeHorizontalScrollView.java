/*
 * Shows a horizontally scrolling strip of cards built lazily from a list. A full load through
 * setDatas clears the strip and creates cards only until their summed layout widths pass the
 * screen width. The scroll listener then calls setDatasInner again from currentPosition on each
 * touch scroll or fling to append the rest. When scrolling goes idle at a new offset, the range of
 * visible card indexes goes to the ToReportListener. Subclasses create and bind cards through
 * createChildView and updateView, and may add trailing placeholders through createMoreView.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.AbsFeedHorizontalScrollTestB;
import com.jalnelix.android.wdb.business.ui.MyHorizontalScrollView;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.lib.pulltorefresh.util.RollViewInterruptHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeHorizontalScrollView<T, V extends View> extends LinearLayout {
    public static final String TAG = AbsFeedHorizontalScrollTestB.class.getSimpleName();

    protected Context context;
    protected MyHorizontalScrollView scrollView;
    protected LinearLayout scrolllayout;
    /**
     * Reset to the list size on every pass, then lowered once for each null item that pass skips.
     */
    protected int size = 0;
    protected int lastCurrentX = 0;
    protected List<T> items = new ArrayList<T>();
    /* 已经显示的数据游标 */
    private int currentPosition;
    /**
     * Cap on how many items get cards; the default of -1 leaves the count uncapped.
     */
    int max = -1;
    /* 记录已经走过的宽度 */
    private int mSelfWidth;
    /* 屏幕宽度 */
    private int screenWidth;
    private RollViewInterruptHelper rollViewInterruptHelper;
    /* 上报回调 */
    private ToReportListener toReportListener;

    public HomeHorizontalScrollView(Context context) {
        this(context, null);
    }

    public HomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.wdb_share_horizontal_scroll, this, true);
        scrollView = findViewById(R.id.wdb_guess_scroll);
        scrolllayout = findViewById(R.id.wdb_scroll_area);
        rollViewInterruptHelper = new RollViewInterruptHelper(this.scrollView, context);
        mSelfWidth = 0;
        screenWidth = AppUtil.getScreenWidth(context);
        scrollView.setScrollViewListener(new MyHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(MyHorizontalScrollView.ScrollType how, int currentX) {
                if (scrolllayout == null || scrolllayout.getChildCount() == 0) {
                    return;
                }
                // 扫描停止,上报数据
                if (how == MyHorizontalScrollView.ScrollType.IDLE && lastCurrentX != currentX) {
                    // The first card's width stands in for every card, so the indexes assume
                    // uniform widths. Example: cards 300 wide, offset 450 and screen 1080 give
                    // index1 = 1 and index2 = 5.
                    int childWidth = scrolllayout.getChildAt(0).getWidth();
                    // 当前需要显示的卡片
                    int index1 = currentX / childWidth;
                    int index2 = (screenWidth + currentX) / childWidth;
                    // Remembering the offset stops repeated idle events at the same position from
                    // reporting twice.
                    lastCurrentX = currentX;
                    if (toReportListener != null) {
                        toReportListener.toReport(index1, index2);
                    }
                }

                if (how == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL || how == MyHorizontalScrollView.ScrollType.FLING) {
                    // 追加创建子气泡
                    setDatasInner(currentPosition, items);
                }
            }
        });
    }

    public boolean isEmpty() {
        // True when there is no data or no card has been built yet.
        return items == null || items.isEmpty() || scrolllayout.getChildCount() == 0;
    }

    public void openReport(ToReportListener listener) {
        this.toReportListener = listener;
    }

    /**
     * Called only when no child exists yet at that index. A full reload clears the strip first, so
     * cards are created anew and bound through updateView.
     */
    public abstract V createChildView(Context context, int position);

    /**
     * 添加更多气泡
     *
     * @param context
     * @param position
     * @return
     */
    public View createMoreView(Context context, int position) {
        return null;
    }

    /**
     * Binds an item to its card. It runs for new and reused cards alike, and an append pass can
     * bind a card that was already bound, so each call needs to set every field the card shows.
     */
    public abstract void updateView(V view, T entity, int position);

    /**
     * max is kept in the field, so a later setDatas(items) still honours this cap.
     */
    public void setDatas(int max, List<T> items) {
        this.max = max;
        setDatas(items);
    }

    /**
     * Reloads from index 0. A null or empty list returns before anything is cleared, which leaves
     * the old cards in place.
     */
    public void setDatas(List<T> items) {
        setDatasInner(0, items);
    }

    /**
     * 填充内容
     *
     * @param position
     * @param items
     */
    private void setDatasInner(int position, List<T> items) {
        try {
            if (items == null || items.isEmpty()) {
                return;
            }

            // 特殊情况 , 当最多显示的个数小于当前游标时
            if (position > 0 && ((currentPosition >= max && max > 0) || (max <= 0 && currentPosition > this.items.size()))) {
                return;
            }
            this.items = items;
            this.size = items.size();
            //第一页
            boolean initFlag = false;
            // A full load resets the cursor, the offset and the width sum and drops all cards, so
            // every card is created afresh.
            if (position == 0) {
                initFlag = true;
                currentPosition = 0;
                lastCurrentX = 0;
                mSelfWidth = 0;
                scrolllayout.removeAllViews();
            }
            int availCount = this.items.size();
            // Example: 10 items with max 6 give availCount 6.
            if (max > -1) {
                availCount = Math.min(availCount, max);
            }
            int childIndex = 0;
            // Null items get no card, so the child index is the count of non-null items before
            // position. Example: items [A, null, B] at position 2 give childIndex 1.
            for (int j = 0; j < position && j < this.items.size(); j++) {
                if (this.items.get(j) != null) {
                    childIndex++;
                }
            }
            for (int i = position; i < availCount; i++) {
                // 数据源不完整 ,直接忽略 ,原则不会为空 ,只是数据为null
                if (this.items.get(i) == null) {
                    size--;
                    continue;
                }
                View child;
                // An existing card at that child index is reused; a new one is created only past
                // the end of the strip.
                if (scrolllayout.getChildCount() <= childIndex) {
                    child = createChildView(context, i);
                    scrolllayout.addView(child);
                } else {
                    child = scrolllayout.getChildAt(childIndex);
                }
                childIndex++;
                updateView((V) child, this.items.get(i), i);
                // The card is not measured yet, so its width comes from layout params. A
                // MATCH_PARENT or WRAP_CONTENT width adds a negative number, so the first-page
                // cutoff only works with fixed widths.
                int itemWidth = getViewWidth(child);
                int currentW = mSelfWidth + itemWidth;
                mSelfWidth = currentW;
                currentPosition = i;
                // Example: screen 1080 and cards 300 wide: after the fourth card (i = 3) the sum
                // is 1200, which exceeds 1080, so loading stops with currentPosition 4. Append
                // passes have no cutoff and build every remaining card up to availCount.
                if (initFlag && currentW > screenWidth) { //首次加载需要控制加载个数
                    currentPosition = i + 1;
                    break;
                }
            }
            // 重置游标 ,便于追加数据
            if (!initFlag && currentPosition >= availCount - 1) {
                currentPosition += 1;
            }
            // Placeholders fill the strip up to max and stop at the first null from
            // createMoreView. The default returns null, so none are added, and a full load adds
            // none.
            if (!initFlag && scrolllayout.getChildCount() < max) {
                //增加更多气泡
                for (int j = scrolllayout.getChildCount(); j < max; j++) {
                    View more = createMoreView(context, j);
                    if (more == null) {
                        break;
                    }
                    scrolllayout.addView(more);
                }
            }
            // 移除多余卡片
            if (scrolllayout.getChildCount() > this.items.size() && (max > 0 && scrolllayout.getChildCount() > max || max <= 0)) {
                int endIndex = this.items.size();
                for (int j = scrolllayout.getChildCount() - 1; j >= endIndex; j--) {
                    scrolllayout.removeViewAt(j);
                }
            }
            // Only a full load scrolls back to the start; appends keep the current offset.
            if (initFlag) {
                scrollView.scrollTo(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Every touch event goes to the helper first. Its result is ignored, and normal dispatch
        // always follows.
        rollViewInterruptHelper.isHandledEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 上报回调
     */
    public interface ToReportListener {
        void toReport(int currentIndexStart, int currentIndexEnd);
    }
}
