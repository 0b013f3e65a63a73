/*
 * Rotates nearby feeds through two stacked NearByFeedScrollItem rows. On each tick the visible row
 * slides out while the other is bound to the feed at index and slides in. Ticks come from
 * ScrollHandler, which advances index, shows the next item and queues the next tick 4000 ms later.
 * stopScroll, which also runs on detach, removes pending ticks, resets both animations, blanks
 * both rows and clears running.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.feed.FeedBean;
import com.fenvolin.qualator.buyer.util.WeakHandler;

import java.util.List;

/**
 * 附近feed流Itemview
 */
public class NearbyFeedVerticalScrollView extends RelativeLayout {

    /**
     * At rest one row is VISIBLE and the other INVISIBLE; initView starts with itemOne shown.
     */
    NearByFeedScrollItem itemOne;
    NearByFeedScrollItem itemTwo;
    /**
     * One shared pair of animations, applied to whichever row is leaving or entering.
     */
    private Animation hideAnim;
    private Animation showAnim;

    /**
     * The handler acts only while running is true and feeds.size() equals feedCount; otherwise
     * ticks are dropped.
     */
    private List<FeedBean> feeds;
    /**
     * 下一条显示的index
     */
    private int index;
    /**
     * Expected list size; index wraps to 0 when it reaches this value.
     */
    private int feedCount;
    /**
     * 是否开始滚动
     */
    private boolean running = false;

    private ScrollHandler handler = new ScrollHandler(this);

    // Never runs; only keeps a reference to Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public NearbyFeedVerticalScrollView(Context context) {
        super(context);
        initView(context);
    }


    public NearbyFeedVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.wdb_nearby_feed_scroll_layout, this);

        itemOne = findViewById(R.id.wdb_item_one);
        itemTwo = findViewById(R.id.wdb_item_two);
        showAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_nearby_feed_scroll_in);
        hideAnim = AnimationUtils.loadAnimation(context, R.anim.wdb_nearby_feed_scroll_out);

        itemOne.setVisibility(VISIBLE);
        itemTwo.setVisibility(INVISIBLE);
    }

    /**
     * 显示下一条数据
     */
    private void showNextItem() {
        if (feeds == null || feeds.size() <= 0) {
            return;
        }

        // Any slide still in progress is cancelled first, so a new tick does not stack animations
        // on a row.
        Animation itemOneAnim = itemOne.getAnimation();
        Animation itemTwoAnim = itemTwo.getAnimation();

        if (itemOneAnim != null) {
            itemOneAnim.cancel();
        }
        if (itemTwoAnim != null) {
            itemTwoAnim.cancel();
        }

        // The hideAnim listener is replaced to match the leaving row. For example, with itemOne
        // visible, itemTwo is bound to feeds[index], made VISIBLE and slid in while itemOne slides
        // out.
        if (itemOne.getVisibility() == VISIBLE) {
            hideAnim.setAnimationListener(new ItemOneHideListener(this));
            itemTwo.bindFeed(feeds.get(index));
            itemTwo.setVisibility(VISIBLE);
            itemOne.startAnimation(hideAnim);
            itemTwo.startAnimation(showAnim);
        } else if (itemTwo.getVisibility() == VISIBLE) {
            hideAnim.setAnimationListener(new ItemTwoHideListener(this));
            itemOne.bindFeed(feeds.get(index));
            itemOne.setVisibility(VISIBLE);
            itemOne.startAnimation(showAnim);
            itemTwo.startAnimation(hideAnim);
        } else {
            // With neither row visible, itemOne is restored without binding or animating.
            itemOne.setVisibility(VISIBLE);
            itemTwo.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroll();
    }

    /**
     * 4秒后显示下一条feed
     */
    private void scheduleNext() {
        // Message code 1 is the only one the handler acts on.
        handler.sendEmptyMessageDelayed(1, 4000);
    }

    /**
     * 停止滚动并且清除数据
     */
    public void stopScroll() {
        // Removing code 1 cancels a pending tick; feeds, index and feedCount are kept and only the
        // rows are blanked.
        handler.removeMessages(1);
        if (showAnim != null) {
            showAnim.reset();
        }

        if (hideAnim != null) {
            hideAnim.reset();
        }
        if (itemOne != null) {
            itemOne.clearContent();
            itemOne.clearAnimation();
        }
        if (itemTwo != null) {
            itemTwo.clearContent();
            itemTwo.clearAnimation();
        }

        running = false;
    }


    /**
     * Every access to the view goes through getOwner, and a null owner makes the message a no-op.
     */
    private static class ScrollHandler extends WeakHandler<NearbyFeedVerticalScrollView> {
        // Never runs; only keeps a reference to Predicate.
        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        public ScrollHandler(NearbyFeedVerticalScrollView view) {
            super(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // A dropped tick is not rescheduled, so the rotation stops until something queues code
            // 1 again.
            if (getOwner() == null || getOwner().feeds == null || getOwner().feeds.size() != getOwner().feedCount || !getOwner().running) {
                return;
            }

            switch (msg.what) {
                case 1: {
                    // With feedCount 3, index goes 1, 2, 0, 1, and so on; the new index is shown
                    // before the next tick is queued.
                    getOwner().index = getOwner().index + 1;
                    if (getOwner().index >= getOwner().feedCount) {
                        getOwner().index = 0;
                    }
                    getOwner().showNextItem();
                    getOwner().scheduleNext();
                    break;
                }
            }
        }
    }
}
