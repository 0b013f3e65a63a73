/*
 * Shows the pages of a caller's adapter in an endless loop and moves to the next page on a timer.
 * With more than one page, the caller's adapter is wrapped in LoopPagerAdapter, which adds a
 * mirror of the last page in front and a mirror of the first page at the end. The current-item
 * methods shift positions by one, so callers only ever see real indices. LoopPageListener maps raw
 * positions back to real ones and, once scrolling settles on a mirror, jumps without animation to
 * its real twin. PlayHandler messages call advancePage, which moves on and posts the next message,
 * while touches and detaching pause or stop the timer.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.util.WeakHandler;

public class AutoPlayViewPager extends InterruptViewPager {

    /**
     * What code of the only message kind PlayHandler handles, so removeMessages can cancel every
     * pending advance.
     */
    private static final int AUTO_PLAY = 0;

    /**
     * The caller's unwrapped adapter; getAdapter and the loop listener read this, while the
     * ViewPager itself holds the LoopPagerAdapter wrapper.
     */
    private PagerAdapter adapter;
    /**
     * Delay in milliseconds before each automatic advance.
     */
    private long intervalMillis = 3500;
    /**
     * True from startAutoPlay until stopAutoPlay, so startAutoPlay never queues a second advance;
     * advancePage reposts without touching it.
     */
    private boolean scheduled = false;
    private PageIndicator indicator;
    /**
     * Height-to-width ratio used by onMeasure; 0 or less leaves the height to the normal rules.
     */
    private float aspectRatio = 0;

    private PlayHandler playHandler = new PlayHandler(this);

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public AutoPlayViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置指示器
     */
    public void setIndicator(PageIndicator indicator) {
        this.indicator = indicator;
        if (this.indicator != null) {
            // Registering the indicator as the page listener wraps it in LoopPageListener, so it
            // receives real indices and the mirror jumps take place.
            this.setOnPageChangeListener(this.indicator);
            this.indicator.setPager(this);
            this.indicator.requestLayout();
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The wrapper is what jumps back from a mirror page to its real twin, so with no listener
        // set nothing leaves a mirror page.
        super.setOnPageChangeListener(listener == null ? null : new LoopPageListener(listener));
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopPagerAdapter(adapter));
        if (this.indicator != null) {
            this.indicator.requestLayout();
        }
        if (adapter != null && adapter.getCount() != 0) {
            // When mirrored this lands on raw position 1, so the first page shown is real page 0
            // rather than the mirror of the last page.
            this.setCurrentItem(0, false);
        }
        // The field is set last, so any listener callbacks fired by the calls above still see the
        // previous adapter.
        this.adapter = adapter;
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the real adapter, not the wrapper, so counts seen by callers exclude the mirror
        // pages.
        return adapter;
    }

    /**
     * With mirrors, raw positions are one ahead of caller indices because of the leading mirror
     * page, so raw 1 is reported as page 0.
     */
    @Override
    public int getCurrentItem() {
        return super.getCurrentItem() - loopOffset();
    }

    private int loopOffset() {
        // Returns 1 only when the wrapper adds mirrors; for example, a 3-page adapter becomes 5
        // raw pages and the offset is 1.
        PagerAdapter wrapped = super.getAdapter();
        return wrapped != null && wrapped.getCount() > 1 ? 1 : 0;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * Callers pass real indices; with mirrors, the +1 skips the leading mirror page.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + loopOffset(), smoothScroll);
    }

    @Override
    protected void notifyActionDown() {
        super.notifyActionDown();
        // A touch pauses auto-play; the release in notifyActionUp restarts it, and the next
        // advance comes a full interval later.
        stopAutoPlay();
    }

    @Override
    protected void notifyActionUp() {
        super.notifyActionUp();
        startAutoPlay();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (aspectRatio > 0 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a width of 1080 with a ratio of 0.5 gives an exact height of 540; adding
            // 0.5f rounds to the nearest pixel.
            int height = (int) (width * aspectRatio + 0.5f);

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // With no height limit from the parent, the pager takes the height of its tallest
            // child measured at the given width.
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                int maxHeight = 0;

                for (int i = 0; i < getChildCount(); i++) {
                    View view = getChildAt(i);
                    view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int height = view.getMeasuredHeight();
                    if (height > maxHeight) {
                        maxHeight = height;
                    }

                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }

    }

    private class LoopPageListener implements OnPageChangeListener {

        private OnPageChangeListener listener;
        private boolean skipCallback;

        public LoopPageListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (adapter != null && state == ViewPager.SCROLL_STATE_IDLE) { // 只有在滚动
                                                                           // idle
                                                                           // 状态下才进行循环滚动设置
                if (getCurrentItem() + 1 == 0) {
                    // getCurrentItem is already shifted by one, so -1 here means raw position 0,
                    // the mirror of the last page; skipping the animation hides the swap.
                    setCurrentItem(adapter.getCount() - 1, false);
                } else if (getCurrentItem() + 1 == adapter.getCount() + 1) {
                    // Raw position count + 1 mirrors page 0; with 3 pages, settling on raw 4 jumps
                    // to raw 1.
                    setCurrentItem(0, false);
                }
            }
            this.listener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (adapter != null && listener != null) {
                // Raw position 0 is reported as the last page, count + 1 as page 0, and every
                // other position as one lower.
                if (position == 0) {
                    listener.onPageScrolled(adapter.getCount() - 1, positionOffset, positionOffsetPixels);
                } else if (position == adapter.getCount() + 1) {
                    listener.onPageScrolled(0, positionOffset, positionOffsetPixels);
                } else {
                    listener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (adapter != null && listener != null) {
                if (position == 0) {
                    // Selecting a mirror reports its real page at once and arms skipCallback,
                    // because the later silent jump selects that same page again.
                    listener.onPageSelected(adapter.getCount() - 1);
                    skipCallback = true;
                } else if (position == adapter.getCount() + 1) {
                    listener.onPageSelected(0);
                    skipCallback = true;
                } else {
                    // The second selection is dropped so the listener hears each page once; with 3
                    // pages, swiping to raw 4 reports 0, and the jump to raw 1 is then ignored.
                    if (!skipCallback) {
                        listener.onPageSelected(position - 1);
                    }
                    skipCallback = false;
                }
            }

        }

    }

    private static class LoopPagerAdapter extends PagerAdapter {

        private PagerAdapter adapter;

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public LoopPagerAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // One page or none is passed through with no mirrors; otherwise the count includes two
            // extra raw pages.
            return adapter.getCount() > 1 ? adapter.getCount() + 2 : adapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Raw 0 builds the caller's last page and raw count + 1 builds its first, so those two
            // pages are each instantiated at two raw positions.
            if (position == 0) {
                return adapter.instantiateItem(container, adapter.getCount() - 1);
            } else if (position == adapter.getCount() + 1) {
                return adapter.instantiateItem(container, 0);
            } else {
                return adapter.instantiateItem(container, position - 1);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so each object is destroyed under the
            // index it was created with.
            if (position == 0) {
                adapter.destroyItem(container, adapter.getCount() - 1, object);
            } else if (position == adapter.getCount() + 1) {
                adapter.destroyItem(container, 0, object);
            } else {
                adapter.destroyItem(container, position - 1, object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            int count = adapter.getCount();
            // The same mapping written as arithmetic: with 3 pages, raw 0 gives (0 + 2) % 3 = 2,
            // raw 4 gives 6 % 3 = 0, and raw 2 gives 1.
            adapter.setPrimaryItem(container, count <= 1 ? position : (position + count - 1) % count, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

    }

    public void setAspectRatio(float aspectRatio) {
        // Only relays out on an actual change of ratio.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void startAutoPlay() {
        if (!scheduled) {
            PagerAdapter adapter = getAdapter();
            // Needs more than one real page, since only then are there mirrors to loop through.
            if (adapter != null && adapter.getCount() > 1) {
                Message message = playHandler.obtainMessage(AUTO_PLAY);
                playHandler.sendMessageDelayed(message, intervalMillis);
                scheduled = true;
            }
        }
    }

    public void stopAutoPlay() {
        // Dropping the pending message also ends the chain of advancePage reposts.
        playHandler.removeMessages(AUTO_PLAY);
        scheduled = false;
    }

    public void advancePage() {
        if (getAdapter() != null && getAdapter().getCount() > 1) {
            // From the last real page this lands on the trailing mirror, and LoopPageListener
            // moves back to page 0 once the scroll settles.
            setCurrentItem(getCurrentItem() + 1, true);
            scheduleNextPlay();
        }
    }

    private void scheduleNextPlay() {
        // Removing first keeps at most one advance queued, even when advancePage is called from
        // outside the handler.
        playHandler.removeMessages(AUTO_PLAY);
        Message message = playHandler.obtainMessage(AUTO_PLAY);
        playHandler.sendMessageDelayed(message, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops advancing a pager that is no longer attached to a window.
        stopAutoPlay();
    }

    private static class PlayHandler extends WeakHandler<AutoPlayViewPager> {

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public PlayHandler(AutoPlayViewPager host) {
            super(host);
        }

        @Override
        public void handleMessage(Message msg) {
            final AutoPlayViewPager viewpager = getHost();
            // When getHost returns null, no advance runs and no new message is posted, so the
            // cycle ends.
            if (viewpager != null) {
                viewpager.advancePage();
            }
        }
    }

}
