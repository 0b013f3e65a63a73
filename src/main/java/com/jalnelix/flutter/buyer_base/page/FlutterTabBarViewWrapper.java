/*
 * Decides whether this view claims a horizontal swipe over a Flutter tab view. The inputs are the
 * two flags from setScrollFlags, the tab count and current index from their setters, and this
 * view's position in an outer pager. canScrollHorizontally turns Android's signed direction into
 * TO_LEFT or TO_RIGHT and asks canScrollToDirection. The setters should run before swipes so that
 * the answer matches the visible tab. The view also relays back clicks to a registered listener.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Flutter Tab 左右滑动 View
 */
public class FlutterTabBarViewWrapper extends FrameLayout {

    /**
     * Direction codes used by canScrollToDirection; TO_LEFT is chosen when the Android direction
     * argument is negative, and TO_RIGHT otherwise.
     */
    private static final int TO_LEFT = 1;
    private static final int TO_RIGHT = 0;

    /**
     * Tab count and selected index; index 0 and tabBarLength - 1 are the edge tabs that the
     * position rules below treat specially.
     */
    private int tabBarLength;
    private int currentIndex;
    OnClickBackListener clickBackListener;
    private int currentTabControllerId;
    // scrollAlways 为 false，由 scrollAtEdge 决定是否可横向滚动，scrollAlways 默认 false
    private boolean scrollAlways;
    private boolean scrollAtEdge;

    /**
     * When this is null, no position rule applies, so edge tabs also report that they can scroll.
     */
    private WDBViewPagerFlutterDelegateFragment.PositionViewPager positionViewPager;

    public FlutterTabBarViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public FlutterTabBarViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlutterTabBarViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    public void setOnClickBackListener(OnClickBackListener clickBackListener) {
        this.clickBackListener = clickBackListener;
    }

    public void setPositionViewPager(WDBViewPagerFlutterDelegateFragment.PositionViewPager positionViewPager) {
        this.positionViewPager = positionViewPager;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {

        if (scrollAlways) {
            return true;
        } else if (scrollAtEdge) {
            // Android passes a negative direction when it checks leftward scrolling, so -1 becomes
            // 1.0 and canScrollByOffset maps it to TO_LEFT, while 1 and 0 map to TO_RIGHT.
            final float otherDirection = -direction;
            return canScrollByOffset(otherDirection);
        } else {
            return false;
        }
    }

    public void setFlutterCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setFlutterTabBarLength(int tabBarLength) {
        this.tabBarLength = tabBarLength;
    }

    public int getCurrentTabControllerId() {
        return currentTabControllerId;
    }

    public void setCurrentTabControllerId(int currentTabControllerId) {
        this.currentTabControllerId = currentTabControllerId;
    }

    public void setScrollFlags(boolean scrollAlways, boolean scrollAtEdge) {
        this.scrollAlways = scrollAlways;
        this.scrollAtEdge = scrollAtEdge;
    }

    private boolean canScrollByOffset(float other) {
        final int orientationDirection = other > 0 ? TO_LEFT : TO_RIGHT;
        return canScrollToDirection(orientationDirection);
    }

    /**
     * 是否可以向左or向右滑动，以便把左滑or右滑事件向上透传
     *
     * @param direction {@link #TO_LEFT} 或 {@link #TO_RIGHT}
     * @return 是否可横向滚动
     */
    boolean canScrollToDirection(int direction) {
        // 当前不在最左侧或最右侧的 tab 时，始终可滑动
        if (currentIndex > 0 && currentIndex < tabBarLength - 1) {
            return true;
        }
        // Example on the left page with 3 tabs: index 0 returns true, while index 2 returns true
        // only for TO_LEFT with scrollAtEdge set and false otherwise.
        if (positionViewPager == WDBViewPagerFlutterDelegateFragment.PositionViewPager.left) {
            if (currentIndex == 0) {
                return true;
            } else if (currentIndex == tabBarLength - 1) {
                // scrollAtEdge 允许边界扩展局部滚动
                if (direction != TO_LEFT || !scrollAtEdge) {
                    return false;
                }
            }
        } else if (positionViewPager == WDBViewPagerFlutterDelegateFragment.PositionViewPager.middle) {
            // 允许边界扩展局部滚动，最左侧和最右侧各只允许一个方向
            if (currentIndex == 0 && direction == TO_RIGHT && scrollAtEdge) {
                return true;
            } else if (currentIndex == tabBarLength - 1 && direction == TO_LEFT && scrollAtEdge) {
                return true;
            }
            // On the middle page, an edge tab that fails both checks above refuses the swipe.
            return false;
        } else if (positionViewPager == WDBViewPagerFlutterDelegateFragment.PositionViewPager.right) {
            // On the right page the first tab can scroll only toward TO_RIGHT with scrollAtEdge
            // set; the last tab falls through to true.
            if (currentIndex == 0) {
                if (direction != TO_RIGHT || !scrollAtEdge) {
                    return false;
                }
            }
        }
        return true;
    }

    public interface OnClickBackListener {
        /**
         * 返回点击回调
         */
        void clickBack();
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void performClickBack() {
        if (clickBackListener != null) {
            clickBackListener.clickBack();
        }
    }

}
