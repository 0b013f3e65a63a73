/*
 * A ViewPager that moves forward one page every intervalMillis by posting a delayed handler
 * message, which in turn calls advanceToNext. When the adapter has more than one page, it is
 * wrapped in a LoopPagerAdapter with 2500 virtual positions mapped onto real pages by modulo, so
 * paging appears endless. Touch down stops auto-play and touch up restarts it, through hooks from
 * the parent class. getAdapter returns the caller's adapter rather than the wrapper, so every
 * count check uses the real page count. With a known width, the height is width times scaleRatio.
 */
package com.jalnelix.expcommunity.view.autobanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class AutoPlayViewPager extends InterrruptViewPager {


    private PagerAdapter pagerAdapter;
    /**
     * Delay in milliseconds between automatic page advances, used both by the first post and by
     * every reschedule.
     */
    private long intervalMillis = 3500;
    /**
     * True while an advance message is pending. It stops startAutoPlay from posting a second one.
     */
    private boolean autoPlaying = false;
    private boolean autoPlayEnabled = true;
    private boolean recycleEnabled = true;
    /**
     * Height-to-width ratio used in onMeasure. A 1000px wide pager is 400px tall.
     */
    private float scaleRatio = 0.4f;
    private AutoPlayHandler handler;

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new AutoPlayHandler(this);
    }

    @Override
    protected void onTouchDownHook() {
        super.onTouchDownHook();
        stopAutoPlay();
    }

    @Override
    protected void onTouchUpHook() {
        super.onTouchUpHook();
        startAutoPlay();
    }

    /**
     * Posts the first advance only when auto-play is enabled, nothing is already pending and the
     * real adapter has at least two pages. The handler then calls advanceToNext, which reschedules
     * itself, so the chain runs until stopAutoPlay removes the message.
     */
    public void startAutoPlay() {
        Log.e("autoplay", "start_auto_play");
        if (autoPlayEnabled && !autoPlaying) {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                Message msg = handler.obtainMessage(0);
                handler.sendMessageDelayed(msg, intervalMillis);
                autoPlaying = true;
            }
        }
    }

    public void stopAutoPlay() {
        // Runs when auto-play is enabled or a message is pending. It removes that message and
        // clears the flag, so the next start posts a fresh one.
        if (autoPlayEnabled || autoPlaying) {
            handler.removeMessages(0);
            autoPlaying = false;
            Log.e("autoplay", "stop_auto_play");
        }
    }

    public void advanceToNext() {
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            // With the loop wrapper this is a virtual position, so adding 1 stays within 0 to
            // 2499, and finishUpdate wraps the ends.
            setCurrentItem(getCurrentItem() + 1, true);
            scheduleNextPlay();
        }
    }

    private void scheduleNextPlay() {
        // Any pending message is removed before posting, so at most one advance is ever queued.
        handler.removeMessages(0);
        Message msg = handler.obtainMessage(0);
        handler.sendMessageDelayed(msg, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        // With a known width, the height follows from the scale ratio
        if (scaleRatio > 0f && (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST)) {
            // Rounds to the nearest pixel. A width of 1080 at ratio 0.4 gives 432.0, plus 0.5,
            // cast to 432.
            final int h = (int) (w * scaleRatio + 0.5f);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int height = 0;

            // Without a ratio and with an unbounded height, each child is measured with unlimited
            // height and the tallest one sets the height. Children of 300 and 420 give 420.
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                final int h = child.getMeasuredHeight();
                if (h > height) height = h;
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {

        if (adapter != null && adapter.getCount() != 0) {
            setCurrentItem(0, false);
        }

        // recycleEnabled is recomputed on every call, so a value set through setIsRecyclePlay is
        // replaced here. Zero or one page installs the adapter directly, without looping.
        if (adapter == null || adapter.getCount() <= 1) {
            recycleEnabled = false;
        } else {
            recycleEnabled = true;
        }

        if (recycleEnabled) {
            super.setAdapter(adapter == null ? null : new LoopPagerAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }

        // Keeps the unwrapped adapter, which the getAdapter override returns.
        this.pagerAdapter = adapter;
    }

    public void setIsAutoPlay(boolean autoPlay) {
        this.autoPlayEnabled = autoPlay;
    }

    public void setIsRecyclePlay(boolean recycleEnabled) {
        this.recycleEnabled = recycleEnabled;
    }

    public void setScale(float ratio) {
        if (this.scaleRatio != ratio) {
            this.scaleRatio = ratio;
            requestLayout();
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return pagerAdapter;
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

    private class LoopPagerAdapter extends PagerAdapter {

        private PagerAdapter wrappedAdapter;

        public LoopPagerAdapter(PagerAdapter wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
        }

        @Override
        public int getCount() {
            // A fixed number of virtual positions, whatever the real page count.
            return 2500;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }


        @Override
        public void startUpdate(ViewGroup container) {
            wrappedAdapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Maps a virtual position to a real page. With three pages, virtual 7 becomes page 1.
            wrappedAdapter.setPrimaryItem(container, position % wrappedAdapter.getCount(), object);
        }

        // Jumps back near the start, to a position showing the same real page, when either end of the virtual pages is reached
        @Override
        public void finishUpdate(ViewGroup container) {
            wrappedAdapter.finishUpdate(container);
            // This is the enclosing pager's current item, so it is a virtual position.
            int index = getCurrentItem();
            if (index == 0) {
                // Position 0 jumps to the real count, which shows the same page. With three pages,
                // it jumps to 3, which is page 0.
                index = wrappedAdapter.getCount();
                AutoPlayViewPager.this.setCurrentItem(index, false);
            }
            if (index == 2499) {
                // The last virtual position maps to a low position on the same page. With four
                // pages, 2499 % 4 is 3, so it jumps to 7, and 7 % 4 is again 3.
                index = wrappedAdapter.getCount() + 2499 % wrappedAdapter.getCount();
                AutoPlayViewPager.this.setCurrentItem(index, false);
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % wrappedAdapter.getCount();
            return wrappedAdapter.instantiateItem(container, index);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int index = position % wrappedAdapter.getCount();
            wrappedAdapter.destroyItem(container, index, object);
        }

    }

    /**
     * A static class holding only a weak reference, so a queued message does not keep the pager
     * alive. It is created with the no-argument constructor, so it uses the looper of the thread
     * that built the pager.
     */
    private static class AutoPlayHandler extends Handler {
        private WeakReference<AutoPlayViewPager> pagerRef;

        public AutoPlayHandler(AutoPlayViewPager pager) {
            pagerRef = new WeakReference<AutoPlayViewPager>(pager);
        }

        public AutoPlayViewPager getPager() {
            return pagerRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            AutoPlayViewPager pager = getPager();
            // If the pager has been collected, the message is dropped and the advance chain ends.
            if (getPager() != null) {
                pager.advanceToNext();
            }
        }
    }
}
