/*
 * Shows a source adapter as an endless loop of pages, turns pages automatically, and can draw a
 * blurred overlay on the current page. When looping is on and the source has more than one page,
 * setAdapter wraps the source in a delegate that reports 2500 virtual pages and reduces every
 * position modulo the source count, while getAdapter still returns the source. A wrapper listener
 * maps virtual positions back to source positions before passing them on. Auto play runs on
 * Handler messages: startAutoPlay queues the first message, each delivery calls autoPlayNext,
 * which moves one page and queues the next, and stopAutoPlay, the parent class's interrupt hooks
 * and detaching all remove pending messages. setBitmapAlpha captures the drawing cache, shrinks
 * and blurs it, and dispatchDraw paints the result over the children at the given percent opacity.
 */
package com.jalnelix.android.wdb.buyertip.widget;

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

import com.jalnelix.android.wdb.business.tool.FastBlur;
import com.jalnelix.android.wdb.business.ui.adwidget.ViewPagerIndicator;

import java.lang.ref.WeakReference;

public class FixMyAutoViewPager extends FixInterruptViewPager {
    /**
     * Receives each selected page position after the wrapped listener has been called.
     */
    public interface UtViewPageSpoorListener{
        void commmitPage(int pos);
    }

    /**
     * Wraps one listener and turns the virtual positions of the looped adapter into source
     * positions before forwarding them; setOnPageChangeListener replaces the wrapper, so only the
     * latest listener is served.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {

        private OnPageChangeListener listener;

        public MyOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
            listener = onPageChangeListener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            // Scroll callbacks are dropped until an adapter is set, because the source count is
            // needed for the modulo below.
            if (sourceAdapter == null) {
                return;
            }

            if (listener == null) {
                return;
            }

            // With 5 source pages, virtual position 12 is forwarded as 2.
            if (recycle && sourceAdapter.getCount() > 0) {
                int targetPos = position % sourceAdapter.getCount();
                if (targetPos == sourceAdapter.getCount() + 1) {
                    listener.onPageScrolled(0, arg1, arg2);
                } else {
                    listener.onPageScrolled(targetPos, arg1, arg2);
                }
            } else {
                listener.onPageScrolled(position, arg1, arg2);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (sourceAdapter == null) {
                return;
            }
            // An empty source is skipped here, so the modulo below never divides by zero.
            if (sourceAdapter.getCount() == 0) {
                return;
            }

            if (listener != null) {
                if (recycle) {
                    // With 4 source pages, virtual page 10 becomes 2.
                    position = position % sourceAdapter.getCount();
                }
                listener.onPageSelected(position);
                Log.i("UtPageListener", "onPageSelected:" + position);
            }

            // Receives the reduced position only when a wrapped listener exists; without one, the
            // raw virtual position is passed.
            if(mOnViewPageSpoorListener!=null){
                mOnViewPageSpoorListener.commmitPage(position);
            }

        }

    }

    /**
     * Presents the source adapter as loopCount pages, so page i and page i + n share the same
     * content. setAdapter installs this delegate only when looping is on and the source has at
     * least two pages.
     */
    private class DelegateAdapter extends PagerAdapter {

        private PagerAdapter internalAdapter;

        public DelegateAdapter(PagerAdapter adapter) {
            this.internalAdapter = adapter;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Reaching the last virtual page (2499) jumps, without animation, to the same source
            // page in the second round. This keeps forward swiping possible. With 5 pages, 2499
            // shows page 4 and the jump lands on 9, which also shows page 4.
            if (getCurrentItem() == loopCount - 1) {
                // on the last loop item, jump back to the same page of the second round
                int half = internalAdapter.getCount();
                setCurrentItem(half + getCurrentItem() % half, false);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 source pages, virtual position 7 asks the source for page 1.
            position %= internalAdapter.getCount();
            return internalAdapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position %= internalAdapter.getCount();
            internalAdapter.destroyItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // No position mapping is needed here, because the objects come straight from the
            // source.
            return internalAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getCount() {
            // Fixed at 2500, whatever the source count is.
            return loopCount;
        }
        
    }

    /**
     * Static, and holds the pager through a weak reference, so a queued message does not keep the
     * pager reachable; if the pager is gone, the message does nothing.
     */
    private static class MHandler extends Handler {
        WeakReference<FixMyAutoViewPager> classInstance;

        public MHandler(FixMyAutoViewPager instance){
            classInstance = new WeakReference<FixMyAutoViewPager>(instance);
        }

        public FixMyAutoViewPager getClassInstance(){
            return classInstance.get();
        }

        @Override
        public void handleMessage(Message msg) {
            FixMyAutoViewPager instance = getClassInstance();
            if (instance != null){
                // Each delivered message moves one page, and autoPlayNext queues the next message
                // itself.
                instance.autoPlayNext();
            }
        }
    }

    /**
     * Size of the virtual page range in loop mode; finishUpdate jumps back when the last index is
     * reached.
     */
    private final int loopCount = 2500;
    private OnAutoPlayListener autoPlayListener;
    /**
     * The adapter passed to setAdapter, before any wrapping. getAdapter returns it, so callers and
     * auto play work with the real page count.
     */
    private PagerAdapter sourceAdapter;
    private MyOnPageChangeListener myPageChangeListener;

    /**
     * Delay in milliseconds between auto play steps.
     */
    private long autoPlayInterval = 3500;
    private MHandler autoPlayHandler = new MHandler(this);
    /**
     * Stops repeated startAutoPlay calls from queuing several messages; stopAutoPlay clears it.
     */
    private boolean autoPlayScheduled = false;
    /**
     * Height-to-width ratio used by onMeasure; 0 turns it off.
     */
    private float scale = 0;

    private boolean needAutoLoad = true;
    /**
     * Read in setAdapter and in the listener callbacks. Changing it after setAdapter does not
     * rewrap the current adapter, so setRecycle must come first.
     */
    private boolean recycle = true;

    public FixMyAutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    private ViewPagerIndicator indicator;
    /**
     * Registers the indicator as the page listener through the wrapper, so it gets source
     * positions, then links the indicator to this pager.
     */
    public void setIndicator(ViewPagerIndicator indicator) {
        this.indicator = indicator;
        if(indicator!=null){
            setOnPageChangeListener(indicator);
            this.indicator.setViewPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Null is ignored, so a listener cannot be cleared this way.
        if(listener==null) return;
        // Replaces any earlier wrapper, so only the listener passed most recently is called.
        myPageChangeListener = new MyOnPageChangeListener(listener);
        super.setOnPageChangeListener(myPageChangeListener);
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        // Moves back to index 0 while the previous adapter is still installed.
        if(adapter!=null && adapter.getCount()!=0){
            setCurrentItem(0, false);
        }
        // With looping off or a single page, the source is used directly. A null adapter clears
        // the pager in either case. With looping on and two or more pages, the delegate is used,
        // so 3 pages become 2500 virtual pages.
        if (recycle && (adapter == null || adapter.getCount()>1)) {
            if (adapter == null) {
                super.setAdapter(null);
            } else {
                super.setAdapter(new DelegateAdapter(adapter));
            }
        } else {
            super.setAdapter(adapter);
        }
        if(indicator!=null)
            indicator.requestLayout();
        // Stored after super.setAdapter, so callbacks fired during the swap still see the previous
        // source.
        sourceAdapter = adapter;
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

    private  UtViewPageSpoorListener mOnViewPageSpoorListener;
    
    public UtViewPageSpoorListener getUtViewPageSpoorListener(){
        return mOnViewPageSpoorListener;
    }
    
    public void setUtViewPageSpoorListener(UtViewPageSpoorListener pageSpoorListener){
        mOnViewPageSpoorListener = pageSpoorListener;
    }

    public MyOnPageChangeListener getmOnPageChangeListener() {
        return myPageChangeListener;
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the unwrapped source, never the delegate, so its count is the real page count.
        return sourceAdapter;
    }

    @Override
    public int getCurrentItem() {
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

    @Override
    protected void onInterruptStart() {
        super.onInterruptStart();
        // A touch interruption pauses auto play, and onInterruptEnd restarts it.
        stopAutoPlay();
    }

    @Override
    protected void onInterruptEnd() {
        super.onInterruptEnd();
        startAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // A width of 1000 with scale 0.75 gives a height of 750, since 1000 * 0.75 + 0.5 is
        // truncated.
        if (scale > 0 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            // height follows the width multiplied by the scale
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (widthSize * scale + 0.5f);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (heightMode != MeasureSpec.EXACTLY) {
            // With no scale and no exact height, the view becomes square: the width size is used
            // as an exact height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScale(float scale) {
        // Only a changed value starts a new layout pass.
        if (this.scale != scale) {
            this.scale = scale;
            requestLayout();
        }
    }

    public void startAutoPlay() {
        // Does nothing when auto play is turned off, a step is already queued, or the source has
        // fewer than two pages.
        if (!needAutoLoad) {
            return;
        }
        if (autoPlayScheduled) {
            return;
        }

        PagerAdapter adapter = getAdapter();
        // Uses the source count, not the 2500 virtual pages.
        if (adapter!=null && adapter.getCount() > 1) {
            Message msg = autoPlayHandler.obtainMessage(0);
            autoPlayHandler.sendMessageDelayed(msg, autoPlayInterval);
            autoPlayScheduled = true;
        }

    }

    public void stopAutoPlay() {
        // Removes every pending message with what 0, the only code this class sends.
        autoPlayHandler.removeMessages(0);
        autoPlayScheduled = false;
    }

    public void autoPlayNext() {
        if (getAdapter().getCount() > 1) {
            // Advances the virtual index. In loop mode, finishUpdate wraps it at 2499; without
            // looping it wraps to 0. The listener receives this virtual index, not a source index.
            int nextItem = getCurrentItem() + 1;
            // With 3 pages and looping off, index 2 moves on to 0.
            if (!recycle && nextItem >= getAdapter().getCount()) {
                nextItem = 0;
            }
            setCurrentItem(nextItem, true);
            // Removes any pending message before queuing one, so repeated calls keep one step
            // queued; autoPlayScheduled stays true.
            scheduleNextAutoPlay();
            if (autoPlayListener != null) {
                autoPlayListener.onAutoPlay(nextItem);
            }
        }
    }

    private void scheduleNextAutoPlay() {
        autoPlayHandler.removeMessages(0);
        Message msg = autoPlayHandler.obtainMessage(0);
        autoPlayHandler.sendMessageDelayed(msg, autoPlayInterval);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    public interface OnAutoPlayListener {
        void onAutoPlay(int index);
    }

    public void setmOnAutoPlayListener(OnAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    /*****************************BLUR START**********************************
     */
    Bitmap blurBitmap;
    /**
     * Overlay opacity as a percent from 0 to 100; 0 turns the overlay off.
     */
    int blurAlpha;
    Rect srcRect, dstRect;

    Paint paint = new Paint();
    /**
     * The cache is shrunk tenfold in each dimension, then blurred with radius 8.
     */
    int downsampleRatio = 10, blurRadius = 8;


    {
        blurAlpha = 0;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (blurAlpha > 0 && blurBitmap != null) {
            // 50 percent gives a paint alpha of 127.
            int alpha = blurAlpha * 255 / 100;
            paint.setAlpha(alpha);
            canvas.drawBitmap(blurBitmap, srcRect, dstRect, paint);
        }
    }


    /**
     * The current item when the blur bitmap was built; a new bitmap is made only when the item
     * changes.
     */
    int lastBlurPosition = 0;

    public void setBitmapAlpha(int alpha) {
        blurAlpha = alpha;
        getCurrentItem();

        // The first call, or any call after the current item changed, rebuilds the bitmap;
        // otherwise only the alpha is updated.
        if (blurBitmap != null && lastBlurPosition == getCurrentItem()) {
            // blur bitmap is still valid
        } else {
            //---------rebuild blur bitmap
            lastBlurPosition = getCurrentItem();

            // need to downsample and blur the cache
            setDrawingCacheEnabled(true);
            buildDrawingCache(true);
            Bitmap cache = getDrawingCache();
            // downsample first
            Bitmap scaled = Bitmap.createScaledBitmap(cache, cache.getWidth() / downsampleRatio, cache.getHeight() / downsampleRatio, false);
            // blur the bitmap
            blurBitmap = FastBlur.blur(scaled, blurRadius, true);
            // build the src rect for drawing bitmap
            srcRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            // draw the scaled bitmap back to window
            dstRect = new Rect(getMeasuredWidth() * lastBlurPosition, 0, getMeasuredWidth() * (lastBlurPosition + 1), getMeasuredHeight());
            // release drawing cache
            setDrawingCacheEnabled(false);
        }

        // Redraws so that dispatchDraw applies the new alpha.
        invalidate();
    }

    /**
     * Returns a new bitmap in which every pixel keeps its colour and gets alpha percent of 255;
     * the input bitmap is left as it is.
     */
    @Deprecated
    public static Bitmap applyAlpha(Bitmap src, int alpha) {
        int count = src.getWidth() * src.getHeight();
        int[] buffer = new int[count];
        src.getPixels(buffer, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        alpha = alpha * 255 / 100;
        for (int i = 0; i < count; ++i) {
            // Clears the top byte and puts the new alpha there, so 100 percent gives 0xFF.
            buffer[i] = buffer[i] & 0x00ffffff | (alpha << 24);
        }
        return Bitmap.createBitmap(buffer, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /*****************************BLUR END************************************/


}
