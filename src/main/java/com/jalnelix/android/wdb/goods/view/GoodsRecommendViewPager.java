/*
 * Shows a ViewPager that can wrap a caller's adapter in a 2500-page virtual adapter, so swiping
 * and auto-scroll appear endless, scrolls itself on a Handler timer, and can draw a blurred
 * snapshot over the current page. setAdapter decides whether to wrap. LoopPagerAdapter maps each
 * virtual position onto a real one with a modulo, and PageChangeForwarder applies the same modulo
 * before passing page events to the indicator or any other listener. startAutoScroll queues one
 * delayed message, scrollToNext moves a page and queues the next, and stopAutoScroll or detaching
 * removes it. autoScrollPending is the shared flag that stops repeated starts from stacking
 * messages.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.wdb.business.tool.FastBlur;
import com.jalnelix.android.wdb.business.ui.adwidget.InterruptViewPager;
import com.jalnelix.android.wdb.business.ui.adwidget.ViewPagerIndicator;

import java.lang.ref.WeakReference;

public class GoodsRecommendViewPager extends InterruptViewPager {
    /**
     * Registered as the page-change listener in setIndicator and asked to relayout whenever the
     * adapter changes.
     */
    private ViewPagerIndicator indicator;

    /**
     * Only one forwarder is kept; each setOnPageChangeListener call replaces it, so the last
     * listener set wins.
     */
    private PageChangeForwarder pageChangeForwarder;
    /**
     * Notified from onPageSelected after the wrapped listener, with the same position.
     */
    private PageSelectListener pageSelectListener;
    //autoScroll
    private long autoScrollDelayMs = 3500; //3.5s
    /**
     * True while a step queued by startAutoScroll is pending; startAutoScroll returns early while
     * it is set and stopAutoScroll clears it, but scrollToNext's rescheduling does not change it.
     */
    private boolean autoScrollPending = false;
    private float scale = 0;
    private PagerAdapter adapter;
    /**
     * Number of virtual pages the looping wrapper reports; finishUpdate jumps back near the start
     * when the last one, 2499, is reached.
     */
    private final int loopCount = 500 * 5;
    /**
     * Message code 0 on this handler is the single auto-scroll step used by start, stop and
     * reschedule.
     */
    private AutoScrollHandler scrollHandler = new AutoScrollHandler(this);
    /**
     * When false, startAutoScroll does nothing.
     */
    private boolean needAutoLoad = true;
    /**
     * Looping is chosen in setAdapter, so changing this later does not rewrap an adapter already
     * set, although the forwarder's modulo mapping reads it on every event.
     */
    private boolean recycle = true;

    /**
     * Divisor applied to the snapshot's width and height before blurring; with 10, a 1080 by 600
     * view becomes 108 by 60.
     */
    int blurDownsample = 10;
    int blurRadius = 8;
    /**
     * Overlay strength as a percent, mapped to 0 to 255 in dispatchDraw; 0 turns the overlay off.
     */
    int overlayAlpha = 0;
    Bitmap blurredBitmap;
    Rect sourceRect;
    Rect targetRect;
    /**
     * Page the cached blur was captured on; a different current page makes setBitmapAlpha rebuild
     * it.
     */
    int lastPosition = 0;
    Paint alphaPaint = new Paint();

    public GoodsRecommendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Routes the indicator through setOnPageChangeListener so it gets real page indices from the
     * forwarder rather than virtual ones, then links it back to this pager. Null only clears the
     * field and leaves any earlier listener registered.
     */
    public void setIndicator(ViewPagerIndicator indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            setOnPageChangeListener(indicator);
            this.indicator.setViewPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // A null listener is ignored, so the previous forwarder stays registered.
        if (listener == null) {
            return;
        }

        pageChangeForwarder = new PageChangeForwarder(listener);
        super.setOnPageChangeListener(pageChangeForwarder);
    }

    /**
     * Wraps the adapter in LoopPagerAdapter only when looping is on and there are at least two
     * pages; a single page, or looping off, is set as is. The unwrapped adapter is stored, so
     * getAdapter and the count checks elsewhere see real page counts.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null && adapter.getCount() != 0) {
            //初始化setAdapter时一定要smoothScroll=false
            setCurrentItem(0, false);
        }

        if (recycle == true && adapter != null && adapter.getCount() > 1) {
            super.setAdapter(adapter == null ? null : new LoopPagerAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        if (indicator != null) {
            this.indicator.requestLayout();
        }
        this.adapter = adapter;
    }

    public boolean isNeedAutoLoad() {
        return needAutoLoad;
    }

    public void setNeedAutoLoad(boolean needAutoLoad) {
        this.needAutoLoad = needAutoLoad;
    }

    public boolean isRecycle() {
        return recycle;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    /**
     * Returns the adapter that was passed in, not the looping wrapper.
     */
    @Override
    public PagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns the pager's own index, which is a virtual position from 0 to 2499 when the adapter
     * is wrapped; take it modulo the real count to get the real page.
     */
    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Set the currently selected page.
     *
     * @param item         Item index to select
     * @param smoothScroll True to smoothly scroll to the new item, false to transition immediately
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Cancels the queued auto-scroll step after the base class handles the hook; actionUpHook
     * queues a fresh one, so scrolling stays paused between the two hooks.
     */
    @Override
    protected void actionDownHook() {
        super.actionDownHook();
        stopAutoScroll();
    }

    @Override
    protected void actionUpHook() {
        super.actionUpHook();
        startAutoScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the value and requests a layout only when it changes, so repeated equal calls cost
     * nothing.
     */
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    /**
     * Converts virtual positions from the pager into real page indices before passing events on,
     * so wrapped listeners see real pages while looping.
     */
    public class PageChangeForwarder implements ViewPager.OnPageChangeListener {
        private ViewPager.OnPageChangeListener wrapped;

        public PageChangeForwarder(ViewPager.OnPageChangeListener listener) {
            wrapped = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State changes carry no position, so they pass through unchanged.
            if (wrapped != null) {
                wrapped.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapter != null && adapter.getCount() != 0 && wrapped != null) {
                if (recycle) {
                    // With 4 real pages, virtual position 6 becomes 2.
                    int realPosition = position % adapter.getCount();

                    if (realPosition == adapter.getCount() + 1) {
                        wrapped.onPageScrolled(0, positionOffset, positionOffsetPixels);
                    } else {
                        wrapped.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                    }
                } else {
                    wrapped.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // With no adapter or no pages nothing is forwarded, not even to pageSelectListener.
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }

            if (wrapped != null) {
                if(recycle) {
                    // With 4 real pages, selecting virtual 2499 reports page 3.
                    position = position % adapter.getCount();
                }
                wrapped.onPageSelected(position);
                Log.i("UtPageListener", "onPageSelected:" + position);
            }

            if (pageSelectListener != null) {
                pageSelectListener.onPageSelected3(position);
            }
        }
    }

    /**
     * Reports loopCount pages to the pager and maps every position onto the caller's adapter with
     * position modulo its count; with 4 real pages, virtual pages 1, 5 and 9 all reuse real page
     * 1.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private PagerAdapter delegate;

        public LoopPagerAdapter(PagerAdapter adapter) {
            this.delegate = adapter;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The object passed is the one instantiateItem returned for that position.
            delegate.setPrimaryItem(container, position % delegate.getCount(), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            delegate.finishUpdate(container);
            // On the last virtual page, jump without animation back to virtual page count plus
            // the current real page, so the same page stays on screen. With 4 pages, 2499 shows
            // page 3 (2499 % 4), and the jump goes to 7, which also shows page 3.
            if (getCurrentItem() == (loopCount - 1)) {
                int firstItem = delegate.getCount();
                setCurrentItem(firstItem + getCurrentItem() % firstItem, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int virtualPosition = position % delegate.getCount();
            return delegate.instantiateItem(container, virtualPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final int virtualPosition = position % delegate.getCount();
            delegate.destroyItem(container, virtualPosition, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getCount() {
            return loopCount;
        }
    }

    /**
     * Holds the pager through a weak reference, so a queued message does not keep a detached pager
     * from being collected; once the pager is gone, messages are dropped.
     */
    private static class AutoScrollHandler extends Handler {
        WeakReference<GoodsRecommendViewPager> viewPagerRef;

        public AutoScrollHandler(GoodsRecommendViewPager viewPager) {
            viewPagerRef = new WeakReference<GoodsRecommendViewPager>(viewPager);
        }

        public GoodsRecommendViewPager getPager() {
            return viewPagerRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsRecommendViewPager viewPager = getPager();
            if (viewPager != null) {
                viewPager.scrollToNext();
            }
        }
    }

    /**
     * Queues one step after autoScrollDelayMs, unless auto-load is off, a step is already pending,
     * or the real adapter has fewer than two pages.
     */
    public void startAutoScroll() {
        if (needAutoLoad == false) {
            return;
        }

        if (autoScrollPending == true) {
            return;
        }

        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }

        Message msg = scrollHandler.obtainMessage(0);
        scrollHandler.sendMessageDelayed(msg, autoScrollDelayMs);
        autoScrollPending = true;
    }

    /**
     * Returns early only when auto-load is off and nothing is pending; otherwise removes every
     * queued step.
     */
    public void stopAutoScroll() {
        if (needAutoLoad == false && autoScrollPending == false) {
            return;
        }

        scrollHandler.removeMessages(0);
        autoScrollPending = false;
    }

    /**
     * Moves one virtual page forward, or back to the first page at the end when not recycling,
     * and reschedules itself, so scrolling keeps going until stopAutoScroll removes the message.
     */
    public void scrollToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }

        // When looping, the virtual index simply grows and finishUpdate handles the end; without
        // looping, 4 pages at index 3 go back to 0.
        int cur = getCurrentItem();
        setCurrentItem(!recycle && cur + 1 >= adapter.getCount() ? 0 : cur + 1, true);
        scheduleNextScroll();
    }

    /**
     * Removing first keeps at most one step queued, even if scrollToNext runs while another
     * message waits.
     */
    private void scheduleNextScroll() {
        scrollHandler.removeMessages(0);
        Message msg = scrollHandler.obtainMessage(0);
        scrollHandler.sendMessageDelayed(msg, autoScrollDelayMs);
    }

    /**
     * Removing the queued step on detach stops the handler from scrolling a pager that is off
     * screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (overlayAlpha > 0 && blurredBitmap != null) {
            // Percent to alpha: 40 gives 255 * 40 / 100 = 102.
            int alpha = (255 * overlayAlpha) / 100;
            alphaPaint.setAlpha(alpha);
            canvas.drawBitmap(blurredBitmap, sourceRect, targetRect, alphaPaint);
        }
    }

    /**
     * Sets the overlay percent and rebuilds the blurred snapshot only when none exists or the
     * current page differs from the one captured, then redraws.
     */
    public void setBitmapAlpha(int alpha) {
        overlayAlpha = alpha;
        getCurrentItem();
        if (blurredBitmap == null || lastPosition != getCurrentItem()) {
            lastPosition = getCurrentItem();
            setDrawingCacheEnabled(true);
            this.buildDrawingCache(true);
            Bitmap resource = getDrawingCache();
            //downsample to the desired width and height
            int width = resource.getWidth();
            int height = resource.getHeight();
            // Integer division, so a width of 1080 gives 108 and any remainder is dropped.
            int scaledWidth = width / blurDownsample;
            int scaledHeight = height / blurDownsample;
            Bitmap downscaledBitmap = Bitmap.createScaledBitmap(resource, scaledWidth, scaledHeight, false);
            blurredBitmap = FastBlur.blur(downscaledBitmap, blurRadius, true);
            sourceRect = new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight());
            // Places the blur over the current page's slot in the pager's scrolled content; with a
            // width of 1080, page 2 spans x 2160 to 3240.
            targetRect = new Rect(getMeasuredWidth() * lastPosition, 0, getMeasuredWidth() * (lastPosition + 1), getMeasuredHeight());//目标区域
            setDrawingCacheEnabled(false);
        }
        invalidate();
    }

    /**
     * Replaces the alpha byte of every pixel with the given percent of 255 and keeps the colour;
     * 50 gives 127, so pixels become about half transparent.
     */
    @Deprecated
    public static Bitmap applyAlpha(Bitmap srcBitmap, int alpha) {

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int[] argbPixels = new int[width * height];
        srcBitmap.getPixels(argbPixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        int changeAlpha = 255 * alpha / 100;
        for (int i = 0; i < argbPixels.length; i++) {
            int p = argbPixels[i];
            // Masking with 0x00ffffff keeps red, green and blue and drops the old alpha before the
            // new one is shifted into the top byte.
            argbPixels[i] = (changeAlpha << 24) | (p & 0x00ffffff);
        }
        return Bitmap.createBitmap(argbPixels, srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public interface PageSelectListener {
        public void onPageSelected3(int position);
    }
}
