/*
 * Runs an auto-advancing banner pager: startAutoPlay queues a delayed handler message, whose
 * handling calls doBroadcast, which moves one page forward and queues the next message.
 * actionDownHook stops this, actionUpHook restarts it, and detaching from the window stops it.
 * When recycling is on and the adapter has more than one page, the pager sees a wrapper reporting
 * 2500 pages mapped onto the real pages by modulo, and the wrapped page listener turns positions
 * back into real indexes. Height can be derived from width times a styled scale, and a blurred
 * snapshot can be drawn over the pages at a chosen alpha.
 */
package com.jalnelix.android.wdb.business.ui.adwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.tool.FastBlur;
import com.jalnelix.android.wdb.business.ui.R;

import java.lang.ref.WeakReference;

public class MyAutoPlayViewPager extends InterruptViewPager {

    private ViewPagerIndicator mIndicator;
    private OnAutoPlayListener mOnAutoPlayListener;
    /**
     * Delay in milliseconds between automatic page moves, used for every delayed message.
     */
    private long mTimeSpan = 3500;
    private MHandler mHandler;
    private MyOnPageChangeListener mOnPageChangeListener;
    /**
     * Set once startAutoPlay queues a message and cleared by stopAutoPlay; stops startAutoPlay
     * from queueing a second chain of messages.
     */
    private boolean isRunning = false;
    private boolean isNeedAutoLoad;
    /**
     * Read by setAdapter to choose whether to wrap, and by doBroadcast and the page listener to
     * choose between wrap-around and modulo mapping.
     */
    private boolean isRecycle;
    private UtViewPageSpoorListener utViewPageSpoorListener;
    /**
     * The caller's unwrapped adapter; getAdapter returns it, so getCount elsewhere in this class
     * gives the real page count rather than 2500.
     */
    private PagerAdapter pagerAdapter;
    private float mScale = 0.0f;//高度会依据宽度 * scale给出

    private final int FAKE_BANNER_SIZE = 2500;

    public MyAutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new MHandler(this);
        isNeedAutoLoad = true;
        isRecycle = true;
        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.wdb_ui_MyAutoPlayViewPager);
            // A scale of 0 leaves onMeasure on its other branches.
            mScale = t.getFloat(R.styleable.wdb_ui_MyAutoPlayViewPager_wdb_ui_parent_scare, 0.0f);
            t.recycle();
        }
        // Clears the ViewGroup default that skips drawing the view itself.
        setWillNotDraw(false);
    }

    public void setIndicator(ViewPagerIndicator indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            // The indicator is registered through the wrapping listener, so it receives real page
            // indexes.
            setOnPageChangeListener(mIndicator);
            mIndicator.setViewPager(this);
            mIndicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A null listener is ignored and the previous wrapper stays registered.
        if (listener != null) {
            mOnPageChangeListener = new MyOnPageChangeListener(listener);
            super.setOnPageChangeListener(mOnPageChangeListener);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Moves to item 0 on the adapter still installed, before it is replaced.
        if (adapter != null && adapter.getCount() != 0) {
            setCurrentItem(0, false);
        }
        // A single-page or empty adapter is never wrapped, so it is not made scrollable through
        // 2500 copies.
        if (isRecycle && adapter != null && adapter.getCount() > 1) {
            super.setAdapter(adapter == null ? null : new DelegateAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        if (mIndicator != null) {
            mIndicator.requestLayout();
        }
        pagerAdapter = adapter;
    }

    public boolean isNeedAutoLoad() {
        return isNeedAutoLoad;
    }

    public void setNeedAutoLoad(boolean needAutoLoad) {
        isNeedAutoLoad = needAutoLoad;
    }

    public boolean isRecycle() {
        return isRecycle;
    }

    public void setRecycle(boolean recycle) {
        isRecycle = recycle;
    }

    public UtViewPageSpoorListener getUtViewPageSpoorListener() {
        return utViewPageSpoorListener;
    }

    public void setUtViewPageSpoorListener(UtViewPageSpoorListener utViewPageSpoorListener) {
        this.utViewPageSpoorListener = utViewPageSpoorListener;
    }

    public MyOnPageChangeListener getmOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public PagerAdapter getAdapter() {
        return pagerAdapter;
    }

    public int getCurrentItem() {
        return super.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * A finger going down cancels the pending move so the page does not jump under the user.
     */
    @Override
    protected void actionDownHook() {
        super.actionDownHook();
        stopAutoPlay();
    }

    @Override
    protected void actionUpHook() {
        super.actionUpHook();
        startAutoPlay();
    }

    /**
     * Three cases: with a positive scale and a bounded width, height is exactly width times scale
     * rounded, e.g. 1080 and 0.5 give 540; otherwise a height that is not exact becomes exactly
     * the width's size, giving a square; an exact height passes through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (mScale > 0.0f && (widthSpecMode == View.MeasureSpec.EXACTLY || widthSpecMode == View.MeasureSpec.AT_MOST)) {
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize = (int) (widthSpecSize * mScale + 0.5f);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (heightSpecMode != View.MeasureSpec.EXACTLY) {
            int heightSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScale(float scale) {
        // Relayout is requested only on a real change.
        if (mScale != scale) {
            mScale = scale;
            requestLayout();
        }
    }

    /**
     * Needs auto-load on, no chain already running and more than one real page; otherwise nothing
     * is queued and isRunning stays false.
     */
    public void startAutoPlay() {
        if (!isNeedAutoLoad) {
            return;
        }
        //if already running
        if (isRunning) {
            return;
        }
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            Message msg = mHandler.obtainMessage(0);
            mHandler.sendMessageDelayed(msg, mTimeSpan);
            isRunning = true;
        }
    }

    /**
     * When auto-load is off and auto-play is not running this does nothing.
     */
    public void stopAutoPlay() {
        if (!isNeedAutoLoad && !isRunning) {
            return;
        }
        // Dropping message 0 means the handler will not call doBroadcast until auto-play is
        // started again.
        mHandler.removeMessages(0);
        isRunning = false;
    }

    /**
     * Called from the handler. In recycle mode the index just grows, since the wrapper has 2500
     * pages and finishUpdate jumps back near the start; otherwise it wraps, e.g. with 3 pages item
     * 2 becomes 0. The auto-play listener receives the pager's index, which in recycle mode is the
     * wrapper's index, not the modulo.
     */
    public void doBroadcast() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            // no need broadcast at all
            return;
        }

        // auto scroll view pager to next one
        int currentItem = getCurrentItem();
        currentItem += 1;
        if (!isRecycle && currentItem >= adapter.getCount()) {
            currentItem = 0;
        }
        setCurrentItem(currentItem, true);
        // Rescheduling here keeps the chain going without startAutoPlay.
        scheduleNextBroadcast();
        if (mOnAutoPlayListener != null) {
            mOnAutoPlayListener.onAutoPlay(currentItem);
        }
    }

    private void scheduleNextBroadcast() {
        // Removing first keeps at most one move pending.
        mHandler.removeMessages(0);
        Message msg = mHandler.obtainMessage(0);
        mHandler.sendMessageDelayed(msg, mTimeSpan);
    }

    /**
     * Holds the pager weakly, so a queued message does not keep the view reachable; once it is
     * collected, messages are dropped.
     */
    private static class MHandler extends Handler {
        WeakReference<MyAutoPlayViewPager> classInstance;

        public MHandler(MyAutoPlayViewPager classInstance) {
            this.classInstance = new WeakReference<MyAutoPlayViewPager>(classInstance);
        }

        public MyAutoPlayViewPager getClassInstance() {
            return classInstance.get();
        }

        @Override
        public void handleMessage(Message msg) {
            MyAutoPlayViewPager cls = getClassInstance();
            if (cls != null) {
                cls.doBroadcast();
            }
        }
    }

    public interface OnAutoPlayListener {
        void onAutoPlay(int position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    public void setmOnAutoPlayListener(OnAutoPlayListener mOnAutoPlayListener) {
        this.mOnAutoPlayListener = mOnAutoPlayListener;
    }

    /**
     * Shows 2500 positions and forwards each to the real adapter at position modulo its count,
     * e.g. with 4 pages position 9 maps to page 1.
     */
    private class DelegateAdapter extends PagerAdapter {

        private PagerAdapter internalAdapter;

        public DelegateAdapter(PagerAdapter adapter) {
            super();
            internalAdapter = adapter;
        }

        @Override
        public int getCount() {
            return FAKE_BANNER_SIZE;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            internalAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            internalAdapter.setPrimaryItem(container, position % internalAdapter.getCount(), object);
        }

        /**
         * At the last fake page, jumps without animation to the real count plus the current real
         * page, which shows the same real page. For 4 pages: 2499 % 4 = 3 and 7 % 4 = 3.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            internalAdapter.finishUpdate(container);
            int currentIndex = getCurrentItem();
            if (currentIndex == FAKE_BANNER_SIZE - 1) {
                int mFakeViewPagerItem1 = internalAdapter.getCount();
                setCurrentItem(mFakeViewPagerItem1 + currentIndex % mFakeViewPagerItem1, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int truePosition = position % internalAdapter.getCount();
            return internalAdapter.instantiateItem(container, truePosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int turePosition = position % internalAdapter.getCount();
            internalAdapter.destroyItem(container, turePosition, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page objects come from the real adapter, so the identity check is passed straight
            // through.
            return internalAdapter.isViewFromObject(view, object);
        }
    }

    /**
     * Forwards page events to the supplied listener, converting positions with the real adapter's
     * count when recycling is on.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private ViewPager.OnPageChangeListener listener;

        public MyOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
            listener = onPageChangeListener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // With no adapter or zero pages no event is forwarded, which also keeps the modulo
            // from dividing by zero.
            if (pagerAdapter != null && pagerAdapter.getCount() != 0 && listener != null) {
                if (isRecycle) {
                    //回调的position置为相应的图片数组的位置
                    int truelyPosition = position % pagerAdapter.getCount();
                    if (truelyPosition == pagerAdapter.getCount() + 1) {
                        listener.onPageScrolled(0, positionOffset, positionOffsetPixels);
                    } else {
                        listener.onPageScrolled(truelyPosition, positionOffset, positionOffsetPixels);
                    }
                } else {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pagerAdapter != null && pagerAdapter.getCount() != 0) {
                int realPosition = position;
                if (listener != null) {
                    if (isRecycle) {
                        // The modulo runs only when a listener is set, so with no listener the
                        // tracking listener receives the pager's raw position.
                        realPosition = position % pagerAdapter.getCount();
                    }
                    listener.onPageSelected(realPosition);
                    Log.i("UtPageListener", "onPageSelected:" + realPosition);
                }
                if (utViewPageSpoorListener != null) {
                    utViewPageSpoorListener.commmitPage(realPosition);
                }
            }
        }
    }

    public interface UtViewPageSpoorListener {
        void commmitPage(int position);
    }

    /**
     * Snapshot is shrunk by this factor before blurring, e.g. 1080x540 becomes 108x54.
     */
    int scaleRatio = 10;
    int blurRadius = 8;
    Bitmap blurBitmap;
    Paint paint = new Paint();
    Rect mSrcRect;
    Rect mDestRect;
    /**
     * Overlay strength as a percent, 0 to 100; 0 hides the overlay.
     */
    int alpha = 0;
    /**
     * Page index the cached blur was built for.
     */
    int currentItem = 0;


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlay is drawn after the pages so it covers them.
        super.dispatchDraw(canvas);
        if (this.alpha > 0 && blurBitmap != null) {
            // Percent to 0–255, e.g. 50 becomes 127.
            paint.setAlpha(alpha * 255 / 100);
            canvas.drawBitmap(blurBitmap, mSrcRect, mDestRect, paint);
        }
    }

    /**
     * Rebuilds the blurred snapshot only when none exists or the page changed, then redraws. The
     * snapshot comes from the drawing cache, is shrunk by scaleRatio, blurred, and stretched back
     * into a rectangle shifted one measured width per page index, so it sits over that page in the
     * scrolled content.
     */
    public void setBitmapAlpha(int alpha) {
        this.alpha = alpha;
        getCurrentItem();
        if (blurBitmap == null || currentItem != getCurrentItem()) {
            currentItem = getCurrentItem();
            this.setDrawingCacheEnabled(true);
            this.buildDrawingCache(true);
            Bitmap tmpBitmap = this.getDrawingCache();
            Bitmap result = Bitmap.createScaledBitmap(tmpBitmap, tmpBitmap.getWidth() / scaleRatio, tmpBitmap.getHeight() / scaleRatio, false);
            blurBitmap = FastBlur.blur(result, blurRadius, true);
            mSrcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            mDestRect = new Rect(getMeasuredWidth() * currentItem, 0, getMeasuredWidth() * (currentItem + 1), getMeasuredHeight());
            // The drawing cache is only needed for the snapshot, so it is turned off again.
            this.setDrawingCacheEnabled(false);
        }
        this.invalidate();
    }

    @SuppressWarnings("UnusedDeclaration")
    @Deprecated
    public static Bitmap getAlphaBitmap(Bitmap orgBitmap, int alpha) {
        int[] argb = new int[orgBitmap.getWidth() * orgBitmap.getHeight()];
        orgBitmap.getPixels(argb, 0, orgBitmap.getWidth(), 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight());
        int realAlpha = alpha * 255 / 100;
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (realAlpha << 24) | (argb[i] & 0x00FFFFFF);
        }
        return Bitmap.createBitmap(argb, orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
