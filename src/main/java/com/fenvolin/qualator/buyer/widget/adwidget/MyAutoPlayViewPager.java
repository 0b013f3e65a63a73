/*
 * An auto-advancing banner pager that can loop endlessly and size its height from its width. When
 * looping is on and there are at least two pages, the caller's adapter is wrapped in
 * LoopPagerAdapter, which exposes loopCount virtual positions mapped onto the real pages by
 * modulo. getAdapter and PageChangeWrapper hide this by reporting real counts and real positions.
 * Auto-play is a delayed handler message that advances one page and reposts itself; touch down
 * cancels it and touch up restarts it through the hooks inherited from InterruptViewPager. A
 * blurred snapshot of the current page can also be faded over the content.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.WeakUiHandler;
import com.jalnelix.android.wdb.business.tool.FastBlur;

public class MyAutoPlayViewPager extends InterruptViewPager {

    /**
     * Delay in milliseconds between advances, used both for the first message and for every
     * reposted one.
     */
    private long autoPlayInterval = 3500;
    private AutoPlayHandler autoPlayHandler;
    /**
     * Stays true from startAutoPlay until stopAutoPlay, even while the handler keeps reposting, so
     * repeated start calls do not queue extra messages.
     */
    private boolean autoPlayPending = false;
    /**
     * Height-to-width ratio; a value of 0 or less turns off ratio sizing in onMeasure.
     */
    private float scale = 0;
    private PageIndicator indicator;
    private PagerAdapter originalAdapter;
    private PageSpoorListener utViewPageSpoorListener;
    /**
     * Fixed count that LoopPagerAdapter reports, whatever the number of real pages.
     */
    private final int loopCount = 2500;
    private PageChangeWrapper pageChangeWrapper;

    public MyAutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoPlayHandler = new AutoPlayHandler(this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyAutoPlayViewPager);
            // Reads the first attribute of the MyAutoPlayViewPager styleable as the ratio,
            // defaulting to 0.
            scale = a.getFloat(0, 0);
            a.recycle();
        }
        setWillNotDraw(false);
    }

    public void setIndicator(PageIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            // The indicator is registered through the overridden setter, so it receives real
            // positions from PageChangeWrapper rather than virtual loop positions.
            this.setOnPageChangeListener(this.indicator);
            this.indicator.setViewPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener l) {
        // Null is ignored, so the current wrapper stays in place; every non-null listener is
        // wrapped so that loop positions are translated.
        if (l != null) {
            pageChangeWrapper = new PageChangeWrapper(l);
            super.setOnPageChangeListener(pageChangeWrapper);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (adapter != null) {
            //set 0 when per init
            if (adapter.getCount() != 0) {
                setCurrentItem(0, false);
            }
        }
        // Looping needs at least two pages; a single-page adapter is attached directly, so the
        // pager cannot scroll past its only page.
        if (recycle && adapter != null && adapter.getCount()> 1){
            super.setAdapter(adapter == null ? null : new LoopPagerAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
        if (indicator != null) {
            indicator.requestLayout();
        }
        // Kept unwrapped so that getAdapter, auto-play and the page-change wrapper see the real
        // page count.
        this.originalAdapter = adapter;
    }

    /**
     * When false, startAutoPlay schedules nothing.
     */
    private boolean needAutoLoad = true;
    /**
     * Read only in setAdapter and the position mapping, so changing it affects wrapping only on
     * the next setAdapter call.
     */
    private boolean recycle = true;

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

    public PageSpoorListener getUtViewPageSpoorListener() {
        return utViewPageSpoorListener;
    }

    public void setUtViewPageSpoorListener(PageSpoorListener utViewPageSpoorListener) {
        this.utViewPageSpoorListener = utViewPageSpoorListener;
    }

    public interface PageSpoorListener {
        public void onPageSpoor(int position);
    }

    public PageChangeWrapper getmOnPageChangeListener() {
        return pageChangeWrapper;
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's adapter, not the LoopPagerAdapter actually attached to the pager.
        return originalAdapter;
    }

    @Override
    public int getCurrentItem() {
        // While looping this is a virtual position of up to 2499; callers that need the real page
        // must reduce it modulo getAdapter().getCount().
        return super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public class PageChangeWrapper implements OnPageChangeListener {

        private OnPageChangeListener wrappedListener;

        public PageChangeWrapper(OnPageChangeListener listener) {
            wrappedListener = listener;
        }


        @Override
        public void onPageScrollStateChanged(int state) {
            if (wrappedListener != null)
                wrappedListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (originalAdapter != null && originalAdapter.getCount() != 0 && wrappedListener != null) {
                if (recycle) {
                    // Maps a virtual position back to a real page; for example, virtual 7 with 3
                    // pages becomes 1.
                    int count = position % originalAdapter.getCount();
                    if (count == originalAdapter.getCount() + 1) {
                        wrappedListener.onPageScrolled(0, positionOffset, positionOffsetPixels);
                    } else {
                        wrappedListener.onPageScrolled(count, positionOffset, positionOffsetPixels);
                    }
                } else {
                    wrappedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (originalAdapter != null && originalAdapter.getCount() != 0) {
                if (wrappedListener != null) {
                    if (recycle) {
                        // Uses the same modulo mapping, and the reduced position is also what the
                        // spoor listener below receives.
                        position = position % originalAdapter.getCount();
                    }
                    wrappedListener.onPageSelected(position);
                    Log.i("UtPageListener", "onPageSelected:" + position);
                }
                // The spoor listener is notified even when no page-change listener is wrapped, as
                // long as the real adapter has pages.
                if (utViewPageSpoorListener != null) {
                    utViewPageSpoorListener.onPageSpoor(position);
                }
            }
        }
    }

    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    public void startAutoPlay() {
        // Only one message is ever pending. Auto-load must be on and there must be at least two
        // real pages; otherwise nothing is scheduled and autoPlayPending stays false.
        if (needAutoLoad && !autoPlayPending) {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                Message msg = autoPlayHandler.obtainMessage(0);
                autoPlayHandler.sendMessageDelayed(msg, autoPlayInterval);
                autoPlayPending = true;
            }
        }
    }

    public void stopAutoPlay() {
        if (needAutoLoad || autoPlayPending) {
            // Removing message 0 cancels both the first delayed message and any message reposted
            // by resetAutoPlayTimer.
            autoPlayHandler.removeMessages(0);
            autoPlayPending = false;
        }
    }

    public void advanceToNextPage() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 1) {
            // While looping this steps to the next virtual position. Without looping it wraps to
            // the first page; for example, from page 2 of 3 the next index 3 becomes 0.
            int nextPage = getCurrentItem() + 1;
            if (!recycle && nextPage >= adapter.getCount()) {
                nextPage = 0;
            }
            setCurrentItem(nextPage, true);
            // Reposts the next advance, which keeps auto-play running until stopAutoPlay removes
            // the message.
            resetAutoPlayTimer();
        }
    }

    @Override
    protected void notifyActionDown() {
        super.notifyActionDown();
        // Touching the pager pauses auto-play; notifyActionUp resumes it after a full interval.
        stopAutoPlay();
    }

    @Override
    protected void notifyActionUp() {
        super.notifyActionUp();
        startAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSizeSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSizeSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // With a ratio and a bounded width, the height is the width times the ratio, rounded and
        // forced exact. For example, a width of 1080 at 0.5 gives 540.
        if (scale > 0 && (widthSizeSpecMode == MeasureSpec.EXACTLY || widthSizeSpecMode == MeasureSpec.AT_MOST)) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = (int) (widthSize * scale + 0.5f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
        } else if (heightSizeSpecMode != MeasureSpec.EXACTLY) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void resetAutoPlayTimer() {
        autoPlayHandler.removeMessages(0);
        Message msg = autoPlayHandler.obtainMessage(0);
        autoPlayHandler.sendMessageDelayed(msg, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending messages so that the handler does not advance a detached view.
        stopAutoPlay();
    }

    private static class AutoPlayHandler extends WeakUiHandler<MyAutoPlayViewPager> {
        public AutoPlayHandler(MyAutoPlayViewPager owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // When getClassInstance returns null, the message is dropped and nothing is reposted,
            // so the auto-play chain ends.
            MyAutoPlayViewPager owner = getClassInstance();
            if (owner != null) {
                owner.advanceToNextPage();
            }
        }
    }

    /**
     * Presents loopCount positions over the wrapped adapter, and every position-taking call is
     * reduced modulo the real count. For example, with 3 pages, positions 4 and 7 both show page
     * 1.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private PagerAdapter wrappedAdapter;

        public LoopPagerAdapter(PagerAdapter adapter) {
            wrappedAdapter = adapter;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            wrappedAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            wrappedAdapter.setPrimaryItem(container, position % wrappedAdapter.getCount(), object);
        }

        @Override
        public int getCount() {
            return loopCount;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            wrappedAdapter.finishUpdate(container);
            // 2499 is the last looped position (loopCount - 1). Jumping without animation to the
            // real count plus the current real page keeps the same page on screen; e.g. with 3
            // pages it jumps to 3.
            if (getCurrentItem() == 2499) {
                int p = wrappedAdapter.getCount();
                setCurrentItem(p + getCurrentItem() % p, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int virtualPosition = position % wrappedAdapter.getCount();
            return wrappedAdapter.instantiateItem(container, virtualPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int virtualPosition = position % wrappedAdapter.getCount();
            wrappedAdapter.destroyItem(container, virtualPosition, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }
    }

    /**
     * Blur overlay state: the page snapshot is shrunk by downsampleRatio before it is blurred with
     * blurRadius.
     */
    int downsampleRatio = 10;
    int blurRadius = 8;
    Bitmap blurBitmap;
    Rect srcRect ;
    Rect dstRect ;
    /**
     * Overlay opacity as a percentage from 0 to 100; 0 hides the overlay.
     */
    int bitmapAlpha = 0;
    /**
     * The page whose snapshot blurBitmap holds; a different current page forces a rebuild.
     */
    int lastPageIndex = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so that the blur covers the pages; withAlpha creates a new
        // bitmap on every draw.
        if (bitmapAlpha > 0 && blurBitmap != null) {
            canvas.drawBitmap(withAlpha(blurBitmap,bitmapAlpha), srcRect, dstRect, paint);
        }
    }

    Paint paint;

    public void setBitmapAlpha(int alpha) {
        this.bitmapAlpha = alpha;
        int currentItem = getCurrentItem();
        // The snapshot is rebuilt only when there is none yet or the current page has changed.
        // Otherwise only the alpha changes and a redraw is requested.
        if (blurBitmap == null || lastPageIndex != getCurrentItem()) {
            lastPageIndex = getCurrentItem();
            setDrawingCacheEnabled(true);
            buildDrawingCache(true);
            Bitmap bitmap = getDrawingCache();
            // Shrinking first reduces the blur work; for example, a 1080x540 cache becomes 108x54
            // before FastBlur runs.
            blurBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / downsampleRatio, bitmap.getHeight() / downsampleRatio, false);
            blurBitmap = FastBlur.blur(blurBitmap, blurRadius, true);
            srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            // The destination is the current page's slot in scroll coordinates, so the small
            // blurred bitmap is stretched over the visible page. For example, page 2 at width 1080
            // spans x from 2160 to 3240.
            dstRect = new Rect(getMeasuredWidth() * lastPageIndex, 0, getMeasuredWidth() * (lastPageIndex + 1), getMeasuredHeight());
            setDrawingCacheEnabled(false);
        }
        invalidate();
    }

    public static Bitmap withAlpha(Bitmap originalImage, int alpha) {
        int[] pixels = new int[originalImage.getWidth() * originalImage.getHeight()];
        originalImage.getPixels(pixels, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(), originalImage.getHeight());
        // Converts the percentage to the 0–255 range; for example, 50 gives 127 with integer
        // division.
        alpha = alpha * 255 / 100;
        for (int i = 0; i < pixels.length; i++) {
            // Keeps each pixel's RGB and gives every pixel the same alpha value.
            pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }
        return Bitmap.createBitmap(pixels, originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
