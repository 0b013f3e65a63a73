/*
 * A ViewGroup that lays its visible children out as full-size pages, stacked vertically or side by
 * side, and moves between them by a damped drag that snaps to a page on release. onLayout records
 * the visible children and the largest scroll offset. onInterceptTouchEvent takes a gesture only
 * past the touch slop, and only when the current page cannot scroll further in that direction.
 * onTouchEvent drags and, on up or cancel, calls the snap method, whose Scroller run computeScroll
 * drives frame by frame. Interception stays off until setForbidScroll(false), and only the
 * vertical snap reports page changes.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class StickyScrollLayout extends ViewGroup {

    /**
     * Sets both the drag damping and the snap threshold: a higher value gives less scroll per
     * finger movement and a smaller distance needed to change page.
     */
    private float scrollFactor = 0.4f;
    private int measuredWidth;
    private int measuredHeight;
    private Scroller scroller;
    private int touchSlop;
    private float lastY;
    private float downY;
    /**
     * Target of the latest Scroller run, copied in computeScroll, so it holds the resting offset
     * of the current page that snapVertical measures the drag from; finalX does the same
     * horizontally.
     */
    private int finalY;
    private float downX;
    private float lastX;
    private int finalX;

    /**
     * Visible children in child order, rebuilt on every layout; an index here is a page number, as
     * used by currentPage.
     */
    private List<View> childViews = new ArrayList<>();
    private int maxScrollY;
    private int maxScrollX;
    private int currentPage;
    private int orientation = LinearLayout.VERTICAL;
    private OnPageSelectListener pageSelectCallback;
    /**
     * Optional view, set from outside, that replaces the current page child in the can-scroll test
     * during interception.
     */
    private View currentView;
    /**
     * Once a vertical drag hits the top or the last page, the rest of the gesture is ignored; it
     * is reset on ACTION_DOWN in onInterceptTouchEvent.
     */
    boolean edgeReached = false;
    boolean forbidScroll = true;
    /**
     * When true, the next vertical page change reports page 0 instead of the computed page and
     * then clears the flag.
     */
    boolean pendingReset = false;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createLayoutParams(p);
    }

    public StickyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    public StickyScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller();
    }

    private void initScroller() {
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setOrientation(int mode) {
        orientation = mode;
    }

    /**
     * Values outside 0 to 1 are ignored; 1 makes the drag factor (1 - 1) * 10 zero, so dragging no
     * longer moves the content.
     */
    public void setScrollFactor(float factor) {
        if(factor < 0 || factor > 1) {
            return;
        }
        scrollFactor = factor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super.onMeasure sets this view's own size from the specs; the children are then measured
        // against the same specs with margins, and the size is cached for layout and snapping.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i< childCount; i++) {

            View view = getChildAt(i);

            if(view == null || view.getVisibility() == View.GONE) {
                continue ;
            }

            measureChildWithMargins(view, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }

        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Cleared first so repeated layout passes do not add the same children again.
        childViews.clear();

        if(orientation == LinearLayout.HORIZONTAL) {
            layoutHorizontal();
        } else {
            layoutVertical();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = true;

        // While scrolling is forbidden the default ViewGroup interception applies, so children
        // keep the gesture.
        if (forbidScroll) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downX = ev.getRawX();
                edgeReached = false;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getRawY();
                lastX = ev.getRawX();

                // Intercept only when the current child can no longer scroll in the drag direction.
                if(orientation == LinearLayout.HORIZONTAL) {
                    int dx = (int) (lastX - downX);
                    if(Math.abs(dx) > touchSlop) {

                        if(currentView != null) {
                            // dx > 0 means the finger moved right, so this asks whether the child
                            // can still scroll toward its start (-1); the gesture is taken only
                            // when it cannot.
                            return !currentView.canScrollHorizontally(dx > 0 ? -1 : 1);
                        } else {
                            return getCurrentView() != null && !getCurrentView().canScrollHorizontally(dx > 0 ? -1 : 1);
                        }
                    }
                } else {

                    int dy = (int) (lastY - downY);

                    if(Math.abs(dy) > touchSlop) {

                        if(currentView != null) {
                            return !currentView.canScrollVertically(dy > 0 ? -1 : 1);
                        } else {
                            return getCurrentView() != null && !getCurrentView().canScrollVertically(dy > 0 ? -1 : 1);
                        }
                    }
                }

                break;

            default:
               break;
        }

        // ACTION_DOWN and moves still within the slop reach here, so the start of a gesture is
        // left to the children.
        ret = super.onInterceptTouchEvent(ev);

        return ret;
    }

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Drag moves the content with damping, and release or cancel snaps to a page. lastX and lastY
     * are set at ACTION_DOWN here, or during interception when a child took the down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Both snap methods return true, so the end of the gesture is always consumed here.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                if (orientation == LinearLayout.HORIZONTAL) {
                    return snapHorizontal();
                } else {
                    return snapVertical();
                }

            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                lastX = event.getRawX();
                // Claiming the down while scrolling is allowed makes this view receive the rest of
                // a gesture that no child took.
                return !forbidScroll;

            case MotionEvent.ACTION_MOVE:
                // Damped drag: the scroll distance grows with the square root of the finger movement.
                if(orientation == LinearLayout.HORIZONTAL) {
                    int dx = (int) (lastX - event.getRawX());

                    if(dx >= 0) {

                        // With the default factor 0.4, a 16 px finger move scrolls sqrt(16) * 6 =
                        // 24 px. The horizontal drag has no edge limits; snapHorizontal pulls it
                        // back within range.
                        scrollBy((int) (Math.sqrt(dx) * ((1 - scrollFactor) * 10)), 0);
                    } else {
                        scrollBy(-(int) (Math.sqrt(-dx) * ((1 - scrollFactor) * 10)), 0);
                    }

                    lastX = event.getRawX();
                } else {
                    int dy = (int) (lastY - event.getRawY());

                    int d;
                    if(dy >= 0) {
                        d = (int) (Math.sqrt(dy) * ((1 - scrollFactor) * 10));
                    } else {
                        d = -(int) (Math.sqrt(-dy) * ((1 - scrollFactor) * 10));
                    }

                    // Stops the drag above the first page or below the last one; lastY is not
                    // updated, and edgeReached then freezes the drag until the next down.
                    if (getScrollY() <= 0 && d < 0) {
                        edgeReached = true;
                        return true;
                    }

                    if (getScrollY() >= maxScrollY && d > 0) {
                        edgeReached = true;
                        return true;
                    }

                    if (edgeReached) {
                        return true;
                    }

                    scrollBy(0, d);

                    lastY = event.getRawY();
                }

                break;
            default:
                 break;
        }

        // ret is still true, so events that reach this point are also passed to View.onTouchEvent.
        if(ret) {
            ret = super.onTouchEvent(event);
        }

        return ret;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs each frame while a snap animates; the final offsets are kept so the next snap
        // measures its drag from the page it settled on.
        if (scroller.computeScrollOffset()) {
            finalX = scroller.getFinalX();
            finalY = scroller.getFinalY();
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    protected LayoutParams createDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    protected LayoutParams createLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Only this class's LayoutParams pass, which keeps the MarginLayoutParams casts in the layout
     * methods valid; other params are converted through generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Child i fills page i, offset by i * measuredWidth, with the page width minus margins and
     * padding and its own measured height. maxScrollX is (n - 1) * width, e.g. 3 pages of 1080
     * give 2160; with no visible child it is -measuredWidth.
     */
    private void layoutHorizontal() {
        int childCount = getChildCount();

        int i = 0;

        for (int j = 0; j < childCount; ++j) {

            View view = getChildAt(j);

            if(view == null || view.getVisibility() == View.GONE) {
                continue ;
            }

            childViews.add(view);

            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            int childLeft = getPaddingLeft() + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;

            int childHeight = view.getMeasuredHeight();
            int childWidth = measuredWidth - lp.leftMargin - lp.rightMargin - getPaddingLeft() - getPaddingRight();

            view.layout(childLeft + (i * measuredWidth), childTop, childLeft + childWidth + (i * measuredWidth), childTop + childHeight);
            ++i;
        }

        maxScrollX = (--i) * measuredWidth;
    }

    /**
     * Like layoutHorizontal on the other axis: child i starts at i * measuredHeight and fills the
     * page height minus margins and padding, and maxScrollY is (n - 1) * height.
     */
    private void layoutVertical() {
        int childCount = getChildCount();

        int i = 0;

        for (int j = 0; j < childCount; ++j) {

            View view = getChildAt(j);

            if(view == null || view.getVisibility() == View.GONE) {
                continue ;
            }

            childViews.add(view);

            MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();

            int childLeft = getPaddingLeft() + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;

            int childWidth = view.getMeasuredWidth();
            int childHeight = measuredHeight - lp.topMargin - lp.bottomMargin - getPaddingBottom() - getPaddingTop();

            view.layout(childLeft, childTop + (i * measuredHeight), childLeft + childWidth, childTop + childHeight + (i * measuredHeight));
            ++i;
        }

        maxScrollY = (--i) * measuredHeight;
    }

    /**
     * Past either end it scrolls back to that end and sets the page. In between, the drag since
     * the last resting offset is compared with width / (factor * 10 + 1), e.g. 1080 / 5 = 216 with
     * the default factor. A 300 px forward drag scrolls the remaining 780 px to the next page, and
     * a smaller drag scrolls back by -dy.
     */
    private boolean snapHorizontal() {
        if (getScrollX() <= 0) {
            scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
            invalidate();
            currentPage = 0;
        } else if (getScrollX() >= maxScrollX) {
            scroller.startScroll(getScrollX(), 0, maxScrollX - getScrollX(), 0);
            invalidate();
            currentPage = childViews.size() - 1;
        } else {
            int dy = getScrollX() - finalX;

            if (Math.abs(dy) >= (measuredWidth / (scrollFactor * 10 + 1)) && dy != 0) {
                if(dy > 0) {

                    int dd = measuredWidth - dy;

                    ++currentPage;

                    scroller.startScroll(getScrollX(), 0, dd, 0);
                } else {

                    int dd = (-measuredWidth) + Math.abs(dy);

                    --currentPage;
                    scroller.startScroll(getScrollX(), 0, dd, 0);
                }
            }else {

                scroller.startScroll(getScrollX(), 0, -dy, 0);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Same rule as snapHorizontal, with the threshold height / (factor * 10 + 3), e.g. 1920 / 7,
     * about 274 px. Only a page change in the middle range calls the listener; the end clamps set
     * currentPage without reporting it.
     */
    private boolean snapVertical() {
        if (getScrollY() <= 0) {
            scroller.startScroll(0, getScrollY(),0, -getScrollY());
            invalidate();
            currentPage = 0;
        } else if (getScrollY() >= maxScrollY) {
            scroller.startScroll(0, getScrollY(), 0, maxScrollY - getScrollY());
            invalidate();
            currentPage = childViews.size() - 1;
        } else {
            int dy = getScrollY() - finalY;

            if (Math.abs(dy) >= (measuredHeight / (scrollFactor * 10 + 3)) && dy != 0) {
                int dd;
                if(dy > 0) {

                    dd = measuredHeight - dy;

                    ++currentPage;

                } else {

                    dd = (-measuredHeight) + Math.abs(dy);

                    --currentPage;
                }

                if (pendingReset) {
                    currentPage = 0;
                    pendingReset = false;
                }

                if (pageSelectCallback != null) {
                    pageSelectCallback.onPageSelected(currentPage);
                }

                scroller.startScroll(0, getScrollY(), 0, dd);
            }else {

                scroller.startScroll(0, getScrollY(), 0, -dy);
            }
            invalidate();
        }
        return true;
    }

    public void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    private View getCurrentView() {
        // Returns null before the first layout or when currentPage is out of range, so
        // interception then takes nothing.
        if(!childViews.isEmpty() && currentPage >= 0 && currentPage < childViews.size()) {
            return childViews.get(currentPage);
        }

        return null;
    }

    public void setPageSelectCallback(OnPageSelectListener callback) {
        this.pageSelectCallback = callback;
    }

    public interface OnPageSelectListener{

        void onPageSelected(int page);
    }

    /**
     * Margin-only params that every child gets, so the layout methods can read margins by casting.
     */
    public static final class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
