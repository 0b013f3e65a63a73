package com.fenvolin.qualator.buyer.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker: shows visibleItems rows of its adapter with the current item in the middle,
 * turns with drags and flings, and comes to rest on a whole item.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter adapter;
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private Drawable centerDrawable;

    private final LinearLayout itemsLayout;
    private final List<View> itemViews = new ArrayList<>();
    private int itemHeight;

    /** Scroll offset in pixels from the current item, positive when moved up. */
    private int scrollingOffset;
    private boolean scrolling;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private int lastScrollY;
    private final int touchSlop;
    private final int minFlingVelocity;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            justify();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        itemHeight = (int) (DEFAULT_ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /** The drawable resource behind the items. */
    public void setWheelBackground(int resource) {
        try {
            setBackgroundResource(resource);
        } catch (RuntimeException e) {
            setBackground(null);
        }
    }

    /** The drawable resource drawn over the middle row, marking the current item. */
    public void setWheelForeground(int resource) {
        try {
            centerDrawable = getContext().getResources().getDrawable(resource, getContext().getTheme());
        } catch (RuntimeException e) {
            centerDrawable = null;
        }
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        currentItem = 0;
        scrollingOffset = 0;
        rebuildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item at index, clamped to the adapter's items; listeners hear of a change. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            scrollingOffset = 0;
            for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    private void rebuildItems() {
        itemsLayout.removeAllViews();
        List<View> old = new ArrayList<>(itemViews);
        itemViews.clear();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            View convert = i < old.size() ? old.get(i) : null;
            View view = adapter.getItem(i, convert, itemsLayout);
            itemViews.add(view);
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (!itemViews.isEmpty() && itemViews.get(0).getMeasuredHeight() > 0) {
            itemHeight = itemViews.get(0).getMeasuredHeight();
        }
        int height = itemHeight * visibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = itemsLayout.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter != null && !itemViews.isEmpty()) {
            canvas.save();
            float top = getHeight() / 2f - itemHeight / 2f - currentItem * itemHeight - scrollingOffset;
            canvas.translate(0, top);
            itemsLayout.draw(canvas);
            canvas.restore();
        }
        if (centerDrawable != null) {
            int center = getHeight() / 2;
            centerDrawable.setBounds(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2);
            centerDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(flingStep);
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastTouchY - event.getY();
                if (!scrolling && Math.abs(dy) < touchSlop) {
                    break;
                }
                startScrolling();
                doScroll((int) dy);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolling && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    scroller.fling(0, 0, 0, (int) -velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    postOnAnimation(flingStep);
                } else if (scrolling) {
                    justify();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap above or below the middle row moves one item that way
                    int rows = (int) ((event.getY() - getHeight() / 2f) / itemHeight + (event.getY() > getHeight() / 2f ? 0.5f : -0.5f));
                    if (rows != 0) {
                        setCurrentItem(currentItem + rows);
                    }
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Moves the items by delta pixels, stepping the current item over whole rows. */
    private void doScroll(int delta) {
        scrollingOffset += delta;
        int count = adapter.getItemsCount();
        int steps = scrollingOffset / itemHeight;
        int target = Math.max(0, Math.min(currentItem + steps, count - 1));
        steps = target - currentItem;
        scrollingOffset -= steps * itemHeight;
        if (target == 0) {
            scrollingOffset = Math.max(scrollingOffset, -itemHeight / 2);
        }
        if (target == count - 1) {
            scrollingOffset = Math.min(scrollingOffset, itemHeight / 2);
        }
        if (target != currentItem) {
            int offset = scrollingOffset;
            setCurrentItem(target);
            scrollingOffset = offset;
        }
        invalidate();
    }

    /** Comes to rest on the nearest whole item. */
    private void justify() {
        removeCallbacks(flingStep);
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            int direction = scrollingOffset > 0 ? 1 : -1;
            int offset = scrollingOffset - direction * itemHeight;
            setCurrentItem(currentItem + direction);
            scrollingOffset = offset;
        }
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
