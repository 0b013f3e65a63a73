/*
 * A ViewPager that turns pages by itself on a timer and pauses while the user touches it. A
 * PagerHandler holds the pager weakly; each message moves one page and queues the next message, so
 * one pending message keeps the cycle going until it is removed. Touch down stops the cycle, and
 * up, cancel or outside starts it again. At construction the pager's internal scroller is swapped
 * by reflection for a FixedSpeedScroller set to mScrollDuration. onInterceptTouchEvent records in
 * a static flag, shared by all instances, whether the current drag is mainly horizontal.
 */
package com.jalnelix.live.pull.widget.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 自动滚动的ViewPager
 */
public class AutoScrollViewPager extends ViewPager {


  /**
   * 是否正在横向滑动
   */
  private static boolean sIsHorizontalSwiping = false;
  /**
   * Delay in milliseconds between automatic page turns, and between a touch release and the next
   * turn.
   */
  private int mInterval = 5000;    // 自动滚动的时间间隔
  private int mScrollDuration = 800;  // 滚动速度
  /**
   * Only the value 1 steps to the next index; any other value steps to the previous one.
   */
  private int mDirection = 1;  // 滚动方向 0表示往左,1往右

  private boolean mTouchPauseEnabled = true;  // 触动滚动时暂停自动滚动

  private boolean mAutoScrolling; // 是否自动滚动中
  /**
   * Set only when a touch stopped a running cycle, so that the release restarts only what the
   * touch stopped.
   */
  private boolean mPausedByTouch; // 触控后暂停

  private boolean mLoopEnabled;   // 使用普通的PagerAdapter 是否循环滚动


  private FixedSpeedScroller mFixedScroller;
  private PagerHandler mHandler;

  /**
   * 自动翻页的Handler
   */
  private static class PagerHandler extends Handler {

    /**
     * The weak reference keeps queued messages from holding the pager alive; once it is collected,
     * messages are dropped and the cycle ends.
     */
    private WeakReference<AutoScrollViewPager> mPagerRef;

    public PagerHandler(AutoScrollViewPager pager) {
      mPagerRef = new WeakReference<>(pager);
    }

    @Override
    public void handleMessage(Message msg) {
      AutoScrollViewPager pager = mPagerRef.get();
      if (pager != null) {
        // 翻页
        pager.scrollToNextPage();
        // 延迟翻页
        pager.scheduleNext(pager.mInterval);
      }
    }
  }

  private SimpleOnPageChangeListener mPageChangeListener = new AutoScrollPageListener(this);

  public AutoScrollViewPager(Context context) {
    super(context);
    init(context, null);
  }

  public AutoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    mHandler = new PagerHandler(this);

    initScroller();
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    super.setAdapter(adapter);
    if (adapter != null && adapter instanceof BasePagerAdapter && adapter.getCount() > 1) {
      // 如果是无限循环模式,设置ViewPager的起始项是中间
      int imidPos = (adapter.getCount() - 2) / 2;
      // Picks a start index in the middle that is a multiple of the real count. For example, with
      // 1002 items and 3 real pages, imidPos is 500, realPagePos is 500 - 2 = 498, and the pager
      // starts at 499.
      int realPagePos = imidPos - imidPos % ((BasePagerAdapter) adapter).getRealCount();
      setCurrentItem(realPagePos + 1);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    addOnPageChangeListener(mPageChangeListener);
    // Detaching removed any pending message, so a running cycle is queued again on reattach.
    if (mAutoScrolling) {
      scheduleNext(mInterval);
    }
  }

  private void scrollToNextPage() {
    PagerAdapter adapter = getAdapter();
    int count, nextPage;
    int current = getCurrentItem();
    // With no adapter, or one page or fewer, nothing moves.
    if (adapter != null && (count = adapter.getCount()) > 1) {
      if (mDirection == 1) {
        nextPage = current + 1;
      } else {
        nextPage = current - 1;
      }
      //如果是普通的PagerAdapter 并且开启循环模式
      if (!(getAdapter() instanceof BasePagerAdapter) && mLoopEnabled) {
        if (nextPage < 0) {
          setCurrentItem(count - 1, true);
        } else if (nextPage == count) {
          setCurrentItem(0, true);
        } else {
          setCurrentItem(nextPage, true);
        }
      } else {
        setCurrentItem(nextPage, true);
      }
    }
  }

  private void initScroller() {
    // 使用反射方法更改切页的动画速度
    try {
      // The field names must match ViewPager's private fields. On any failure the stack trace is
      // printed, the default scroller stays, and mFixedScroller remains null.
      Field mScroller = ViewPager.class.getDeclaredField("mScroller");
      mScroller.setAccessible(true);
      Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
      sInterpolator.setAccessible(true);

      // sInterpolator is static, so it is read with a null target and reused to keep the default
      // easing.
      mFixedScroller = new FixedSpeedScroller(
          getContext(),
          (Interpolator) sInterpolator.get(null)
      );
      mFixedScroller.setDuration(mScrollDuration);
      mScroller.set(this, mFixedScroller);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 开始自动滚动
   */
  public void startAutoScroll() {
    // An adapter must be set before this call, because getAdapter() is dereferenced without a
    // check.
    int count = getAdapter().getCount();
    if (count > 1) {
      mAutoScrolling = true;
      // 延迟启动
      scheduleNext(mInterval);
    }
  }

  /**
   * 停止自动滚动
   */
  public void stopAutoScroll() {
    mAutoScrolling = false;
    mHandler.removeMessages(1);
  }

  /**
   * 延迟指定毫秒后开始下一次滚动
   */
  private void scheduleNext(long delayInMillis) {
    // Removing first keeps at most one turn pending, so repeated calls restart the delay instead
    // of stacking turns.
    mHandler.removeMessages(1);
    mHandler.sendEmptyMessageDelayed(1, delayInMillis);
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = MotionEventCompat.getActionMasked(ev);
    if (mTouchPauseEnabled) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // Only a running cycle is paused here, so touches do not start scrolling that was never
          // turned on.
          if (mAutoScrolling) {
            mPausedByTouch = true;
            stopAutoScroll();
          }
          break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
        case MotionEvent.ACTION_UP:
          if (mPausedByTouch) {
            mPausedByTouch = false;
            startAutoScroll();
          }
          break;
        default:
          break;
      }
    }
    // Every event still reaches the normal dispatch, so pausing never swallows touches.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // This pairs with the add in onAttachedToWindow, so reattaching does not register the listener
    // twice.
    removeOnPageChangeListener(mPageChangeListener);
    mHandler.removeMessages(1);
  }

  public void setInterval(int interval) {
    this.mInterval = interval;
    initScroller();
  }

  /**
   * 设置滚动方向
   *
   * @param direction 方向 0:left 1: right 默认为1
   */
  public void setDirection(int direction) {
    this.mDirection = direction;
  }

  /**
   * 是否触摸时启用暂停
   *
   * @param enabled 默认true
   */
  public void setTouchPauseEnabled(boolean enabled) {
    mTouchPauseEnabled = enabled;
  }

  /**
   * 设置普通PagerAdapter是否支持无限循环
   */
  public void setLoopEnabled(boolean enabled) {
    this.mLoopEnabled = enabled;
  }


  /**
   * 设置滚动速度
   *
   * @param duration 转动速度(毫秒)
   */
  public void setScrollDuration(int duration) {
    this.mScrollDuration = duration;
  }

  /**
   * The flag is static, so it reflects the last pager touched in the process.
   */
  public static boolean isHorizontalSwiping() {
    return sIsHorizontalSwiping;
  }


  // 按下时的位置
  private float mLastTouchX;
  private float mLastTouchY;

  // 判断是否在横向拖动
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    int action = MotionEventCompat.getActionMasked(ev);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates are used so that later moves compare in the same space.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        mLastTouchX = x;
        mLastTouchY = y;
        sIsHorizontalSwiping = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // A move counts as horizontal when its x distance from the down point is larger than its y
        // distance. The pager then intercepts the gesture from its children.
        if (!sIsHorizontalSwiping
            && Math.abs(mLastTouchX - ev.getRawX()) > Math.abs(mLastTouchY - ev.getRawY())) {
          sIsHorizontalSwiping = true;
          return true;
        }
        // 非横向拖动时继续执行下面的重置
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_OUTSIDE:
        sIsHorizontalSwiping = false;
        break;
      default:
        break;
    }
    return super.onInterceptTouchEvent(ev);
  }
}
