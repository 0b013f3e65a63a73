/*
 * Shows a video's barrages in three stacked child rows and scrolls them every two seconds. setData
 * asks for the barrage list by the video's item id and hides the layout. The callback accepts only
 * lists of three or more, binds the first three, shows the layout and starts scrolling. On each
 * tick all three rows slide up by their own height over 300 ms, and when the first row's animation
 * ends the rows are rebound to the next window of the list. Window visibility starts and stops the
 * cycle, and running, hasData and scrollRunnable keep a second timer from starting.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CommonVideoBean;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.homepage.request.ItemIdRequest;

import java.util.List;

import melrelor.api3.HomeThorApi;

public class BarrageLayout extends FrameLayout {
    /**
     * child view 个数
     */
    protected static final int CHILD_COUNT = 3;
    /**
     * Delay before the first tick and between later ticks.
     */
    private static final int BARRAGE_INTERVAL_MS = 2000;
    /**
     * Bound to the looper of the thread that constructs the view, so ticks run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * The three animations are built on the first tick and then reused; only the first carries the
     * listener that moves to the next data.
     */
    private TranslateAnimation childAnimation0;
    private TranslateAnimation childAnimation1;
    private TranslateAnimation childAnimation2;
    private ScrollRunnable scrollRunnable;
    /**
     * 是否正在滚动
     */
    boolean running = false;
    /**
     * 是否有数据而且根据是否有数据判断startScrolling时是否开启滚动
     */
    boolean hasData = false;
    /**
     * 当前弹幕的数据索引
     */
    int barrageOffset = CHILD_COUNT;
    /**
     * 视频数据，弹幕的外层
     */
    private CommonVideoBean videoBean;
    /**
     * 弹幕列表
     */
    private List<ItemBarragesResponse.ItemBarrage> barrages;
    /**
     * 3条弹幕
     */
    private VideoBarrageItem[] items = new VideoBarrageItem[CHILD_COUNT];
    /**
     * 子View id数组
     */
    private int[] childIds = new int[CHILD_COUNT];

    private BarrageCallback requestCallback;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Maps item slots 0 to 2 onto the inflated children; initViews reads this array, so it
        // must be filled first.
        childIds[0] = R.id.child1;
        childIds[1] = R.id.child2;
        childIds[2] = R.id.child3;

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_homepage_barrage_layout, this);

        for (int i = 0; i < CHILD_COUNT; i++) {
            items[i] = findViewById(childIds[i]);
        }

    }

    private void showNextBarrages() {
        for (int i = 0; i < CHILD_COUNT; i++) {
            // Example with 5 barrages and offset 3: the rows show items 3, 4 and 0; the next call,
            // with offset 4, shows 4, 0 and 1.
            items[i].bindBarrage(videoBean, barrages.get((barrageOffset + i) % barrages.size()));
        }
        barrageOffset++;
    }

    public void setData(CommonVideoBean video) {
        if (video == null) {
            return;
        }

        videoBean = video;
        // Stays hidden until a response with enough barrages arrives; a failed or short response
        // leaves it hidden.
        setVisibility(INVISIBLE);

        // A single callback object is created once and used by every later request.
        if (requestCallback == null) {
            requestCallback = new BarrageCallback();
        }
        ItemIdRequest request = new ItemIdRequest();
        request.setItemId(video.itemId);
        ThorManager.getInstance().getService(HomeThorApi.class).getItemBarrages(request, requestCallback);
    }

    private class BarrageCallback extends ThorCallback {
        @Override
        public void onSuccess(ThorStatus status, Object data) {
            ItemBarragesResponse resp = (ItemBarragesResponse) data;
            handleResponse(status, resp);
        }

        @Override
        public void onFailure(ThorException e) {
            //doNothing
        }

        public void handleResponse(ThorStatus status, ItemBarragesResponse data) {
            // Lists shorter than three are dropped, because the rows index three entries at once.
            if ((data == null) || (data.itemBarrageList == null) || (data.itemBarrageList.size() < CHILD_COUNT)) {
                return;
            }
            setChildData(data.itemBarrageList);
        }
    }

    public void setChildData(List<ItemBarragesResponse.ItemBarrage> itemBarrages) {
        // The previous list object is emptied in place before the reference is replaced.
        if (barrages != null) {
            barrages.clear();
        }
        barrages = itemBarrages;
        // Returns before binding, so visibility, hasData and scrolling stay as they were.
        if (itemBarrages == null || itemBarrages.isEmpty()) {
            return;
        }
        // Needs at least three entries; the response callback checks this before calling.
        for (int i = 0; i < CHILD_COUNT; i++) {
            items[i].bindBarrage(videoBean, itemBarrages.get(i));
        }
        hasData = true;
        setVisibility(VISIBLE);

        startScrolling();
    }

    private void startScrolling() {
        // Only one timer may run. Without data, a window that turns visible does nothing, and
        // setChildData starts the timer later.
        if (scrollRunnable != null || running || !hasData) {
            return;
        }
        barrageOffset = CHILD_COUNT;
        scrollRunnable = new ScrollRunnable();
        // The first slide comes one interval after the start, not at once.
        handler.postDelayed(scrollRunnable, BARRAGE_INTERVAL_MS);
        running = true;
    }

    private void stopScrolling() {
        if (scrollRunnable == null) {
            return;
        }
        // Animations are cancelled and rows cleared before the pending tick is removed, so no
        // half-finished slide is left showing.
        cancelAnimations();
        handler.removeCallbacks(scrollRunnable);
        handler.sendEmptyMessage(0);
        handler.removeCallbacksAndMessages(null);

        // Clearing the runnable and the flag lets a later startScrolling begin a new cycle.
        scrollRunnable = null;
        running = false;
    }

    private void animateChildren() {
        if (childAnimation0 == null) {
            // From 0 to -1 relative to itself, so a 40px-tall row ends 40px higher.
            childAnimation0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            childAnimation0.setDuration(300);
            childAnimation0.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // do nothing;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rows snap back to their original place and are rebound at once; the three
                    // animations share one duration, so the first row's end stands in for all
                    // three.
                    clearChildAnimations();
                    showNextBarrages();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // do nothing;
                }
            });
        }
        if (childAnimation1 == null) {
            childAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            childAnimation1.setDuration(300);
        }
        if (childAnimation2 == null) {
            childAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f);
            childAnimation2.setDuration(300);
        }
        for (int i = 0; i < CHILD_COUNT; i++) {
            if (i == 0) {
                items[i].startAnimation(childAnimation0);
            } else if (i == 1) {
                items[i].startAnimation(childAnimation1);
            } else if (i == 2) {
                items[i].startAnimation(childAnimation2);
            }
        }
    }

    private void clearChildAnimations() {
        for (int i = 0; i < CHILD_COUNT; i++) {
            items[i].clearAnimation();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Scrolling runs only while the window is visible and stops as soon as it is hidden.
        if (visibility == VISIBLE) {
            startScrolling();
        } else {
            stopScrolling();
        }
    }

    private class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            try {
                animateChildren();
                // Reposts itself through the field. If animateChildren throws, the repost is
                // skipped and the cycle ends with the exception printed.
                handler.postDelayed(scrollRunnable, BARRAGE_INTERVAL_MS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void cancelAnimations() {
        clearChildAnimations();
        if (childAnimation0 != null) {
            childAnimation0.cancel();
        }
        if (childAnimation1 != null) {
            childAnimation1.cancel();
        }
        if (childAnimation2 != null) {
            childAnimation2.cancel();
        }
    }
}
