/*
 * Scrolls a row of child views across the screen one pixel per timer tick, for a single round.
 * addItem adds each item and sums its width into contentWidth. start then runs a Timer whose task
 * posts each step to the UI thread, moving the inner LinearLayout with scrollTo until the offset
 * passes its bound; at that point the content parks off-screen, finished is set and the timer
 * stops. Detaching from the window pauses the timer and re-attaching resumes it, while reset
 * places the content at a round's starting offset.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 跑马灯组件
 */
public class MarqueeView extends HorizontalScrollView {

    /**
     * Tick period is 50 / scrollSpeed ms in integer division, so the default 10 gives 5 ms. The
     * value must stay between 1 and 50 to keep the period positive, and a change applies only at
     * the next start.
     */
    private int scrollSpeed = 10; // 速度，默认10
    private int scrollDirection = ORIENTATION_RIGHT; // 方向，默认向右
    private int viewMargin = 20; // 每个item左侧的间距
    private int contentWidth; // 内容区域的宽度
    private int scrollOffset; // 位移
    private Timer timer; // 定时器
    private boolean resumeOnAttach; // 重新附着时恢复滚动
    private LinearLayout contentLayout;
    private int screenWidth;
    /**
     * Nothing in this class clears it once a round ends, so from then on start does nothing and
     * reset only hides the view.
     */
    private boolean finished; // 本回合已结束
    public static final int ORIENTATION_LEFT = 1; // 向左
    public static final int ORIENTATION_RIGHT = 2; // 向右
    public boolean running; // 当前是否正在运行

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    // 初始化公用组件
    void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.wdb_goods_marquee, defStyleAttr, 0);
        // 获取组件之间的距离
        viewMargin = (int) a.getDimension(R.styleable.wdb_goods_marquee_wdb_goods_view_margin,
                AppUtil.DensityUtil.dip2px(context, (float) 7));
        // 获取滚动方向
        scrollDirection = a.getInt(R.styleable.wdb_goods_marquee_wdb_goods_orientation, ORIENTATION_RIGHT);
        a.recycle();
        screenWidth = AppUtil.getScreenWidth(AppUtil.getAppContext());
        // Inflated without a parent, so addView below gives it default params; fill-viewport
        // stretches it to at least this view's width.
        contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.wdb_goods_marquee_view, null);
        setFillViewport(true);
        addView(contentLayout);
    }

    /**
     * 增加Item
     *
     * @param item 要添加的视图
     */
    public void addItem(View item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(viewMargin, 0, 0, 0);
        item.setLayoutParams(params);
        contentLayout.addView(item);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, giving the item's natural width
        // before layout. The sum includes each item's left margin, e.g. items of 200 and 300 px
        // with a 21 px margin make 542 px; a later setViewMargin affects only items added after
        // it.
        item.measure(0, 0);// 测量内容宽度
        contentWidth += item.getMeasuredWidth() + viewMargin;
    }

    /**
     * 开始滚动
     */
    public void start() {
        // Both sides of the non-short-circuit | are evaluated; an empty marquee never starts, and
        // the timer check below keeps a second timer from being scheduled.
        if (running | contentWidth <= 0) { // 正在运行或无内容，直接忽略
            return;
        }
        if (finished) { // 本回合结束
            return;
        }
        if (timer != null) { // 定时器已启动
            return;
        }
        timer = ShadowTimer.newTimer("\u200bcom.jalnelix.android.wdb.goods.view.MarqueeView");
        timer.schedule(new TimerTask() { // 每次触发移动1px
            @Override
            public void run() {
                try {
                    // The Timer runs on its own thread, so each step is posted to the UI thread,
                    // where the view and scrollOffset are changed.
                    MarqueeView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (scrollDirection) {
                                case ORIENTATION_LEFT: // 向左移动
                                    contentLayout.scrollTo(scrollOffset, 0);
                                    scrollOffset--;
                                    // Left rounds decrease the offset until it reaches
                                    // -screenWidth, then park the content at contentWidth.
                                    if (-scrollOffset >= screenWidth) { // 已经移动出屏幕
                                        contentLayout.scrollTo(contentWidth, 0);
                                        scrollOffset = contentWidth;
                                        finished = true; // 本回合已结束
                                        stop(); // 停止定时器
                                    }
                                    break;
                                case ORIENTATION_RIGHT: // 向右移动
                                    contentLayout.scrollTo(scrollOffset, 0);
                                    scrollOffset++;
                                    // Example: a 1080 px screen with 600 px of content starts at
                                    // -1080 after reset, so the round takes 1680 ticks, about 8.4
                                    // s at 5 ms each.
                                    if (scrollOffset >= contentWidth) { // 已经移动出屏幕
                                        contentLayout.scrollTo(-screenWidth, 0);
                                        scrollOffset = -screenWidth;
                                        finished = true; // 本回合已结束
                                        stop(); // 停止定时器
                                    }
                                    break;
                            }
                        }
                    });
                } catch (Exception e) {
                    //  ignore
                }
            }
        }, 0, 50 / scrollSpeed);
        setVisibility(View.VISIBLE);
        running = true;
    }

    /**
     * 停止滚动
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setVisibility(View.INVISIBLE);
        running = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether a timer was active so re-attaching resumes it; start still refuses once
        // finished is set.
        resumeOnAttach = timer != null;
        if (resumeOnAttach) {
            stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touch is never consumed, so the content cannot be dragged and events fall through to the
        // parent.
        return false;
    }

    public void setViewMargin(int viewMargin) {
        this.viewMargin = viewMargin;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    /**
     * 复位
     */
    public void reset() {
        if (finished) {
            running = false;
            setVisibility(View.INVISIBLE);
            return;
        }
        // Moves the content to where a round in the current direction begins, the same spot the
        // end of a round parks it; it does not start the timer.
        switch (scrollDirection) {
            case ORIENTATION_LEFT: // 向左移动
                contentLayout.scrollTo(contentWidth, 0);
                scrollOffset = contentWidth;
                break;
            case ORIENTATION_RIGHT: // 向右移动
                contentLayout.scrollTo(-screenWidth, 0);
                scrollOffset = -screenWidth;
                break;
        }
    }

    public boolean isFinished() {
        return finished;
    }

}
