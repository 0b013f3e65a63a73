/*
 * A vertical strip of five entries that picks an entry from the touch's y position, reports it to
 * an OnItemSelectListener and hides itself after touching stops. Touches write
 * lastInteractionTime, and a 100 ms CountDownTimer, running only while attached, polls it and
 * calls hide once that moment passes. show and hide animate alpha and horizontal offset, gated by
 * hideEnabled. scrollToItem runs a short animator whose listeners receive this view and the target
 * index.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsNavigationView extends LinearLayout implements View.OnTouchListener {
    View rlCommodity;
    View rlShop;
    View rlComment;
    View rlDetail;
    View rlRecommend;

    TextView tvCommodity;
    TextView tvShop;
    TextView tvComment;
    TextView tvDetail;
    TextView tvRecommend;

    /**
     * Parallel lists in the same order, so an index means the same entry in both and in
     * onItemSelected.
     */
    List<View> itemViews;
    List<TextView> labelViews;

    OnItemSelectListener listener;
    CountDownTimer countDownTimer;
    ValueAnimator scrollAnimator;

    /**
     * Times in milliseconds. They are static and non-final, so a change applies to every instance.
     */
    public static int AUTO_HIDE_DELAY = 1400;
    public static int ANIMATION_DURATION = 400;

    /**
     * 0 means no hide is pending. Otherwise it is the wall-clock millisecond after which the next
     * tick hides the strip.
     */
    long lastInteractionTime = 0;

    int selectedIndex = 0;

    /**
     * True while scrollToItem's animator is in flight, and further scrollToItem calls return early
     * meanwhile.
     */
    boolean scrolling = false;
    boolean hideEnabled = true;
    boolean touchEnabled = true;
    boolean firstShow = true;

    public GoodsNavigationView(Context context) {
        super(context);
        initViews();
    }

    public GoodsNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GoodsNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public interface OnItemSelectListener {
        void onItemSelected(int index);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_view_good_navigation, this);

        rlCommodity = findViewById(R.id.rl_commodity);
        rlShop = findViewById(R.id.rl_shop);
        rlComment = findViewById(R.id.rl_comment);
        rlDetail = findViewById(R.id.rl_detail);
        rlRecommend = findViewById(R.id.rl_recommend);

        tvCommodity = (TextView) findViewById(R.id.tv_commodity);
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvComment = (TextView) findViewById(R.id.tv_comment);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvRecommend = (TextView) findViewById(R.id.tv_recommend);

        itemViews = new ArrayList<>();
        labelViews = new ArrayList<>();

        itemViews.add(rlCommodity);
        itemViews.add(rlShop);
        itemViews.add(rlComment);
        itemViews.add(rlDetail);
        itemViews.add(rlRecommend);

        labelViews.add(tvCommodity);
        labelViews.add(tvShop);
        labelViews.add(tvComment);
        labelViews.add(tvDetail);
        labelViews.add(tvRecommend);

        for (int i = 0 ; i < itemViews.size();i++) {
        }
        setOnTouchListener(this);
        // A duration of Integer.MAX_VALUE ms (about 24.8 days) makes this an effectively endless
        // 100 ms poll.
        countDownTimer = new CountDownTimer(Integer.MAX_VALUE,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(hideEnabled && lastInteractionTime > 0
                        && System.currentTimeMillis() > lastInteractionTime) {
                    // Clearing the deadline before hiding makes each scheduled hide fire only
                    // once.
                    lastInteractionTime = 0;
                    hide();
                }
            }

            @Override
            public void onFinish() {

            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The poll runs only between attach and detach, so it does not outlive the window.
        countDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        countDownTimer.cancel();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting or cancelling schedules a hide AUTO_HIDE_DELAY ms later, e.g. now +
                    // 1400.
                    lastInteractionTime = System.currentTimeMillis() + AUTO_HIDE_DELAY;
                    break;
                default:
                    // Down and move push the deadline to twice the current time, far enough ahead
                    // that no tick hides the strip while a finger is down.
                    lastInteractionTime = System.currentTimeMillis() * 2;
                    float startY = event.getY();
                    // Takes the first non-GONE entry whose top-to-bottom range contains y. Both
                    // edges are inclusive, so a y on a shared border goes to the upper entry. The
                    // listener hears the index even when scrollToItem then ignores it.
                    for (int i = 0; i < itemViews.size(); i++) {
                        if(itemViews.get(i).getY() <= startY
                                && itemViews.get(i).getY() + itemViews.get(i).getHeight() >= startY
                                && itemViews.get(i).getVisibility() != View.GONE){
                            if (listener != null) {
                                listener.onItemSelected(i);
                            }
                            scrollToItem(i);
                            break;
                        }
                    }
                    break;
            }
            // Consumes every event while touch is enabled. Otherwise it returns false so the
            // events pass on.
            return true;
        }
        return false;
    }

    public void setRecommendVisible(boolean visible) {
        int recommendVisible = visible ? View.VISIBLE : View.GONE;
        rlRecommend.setVisibility(recommendVisible);
    }

    /**
     * Does nothing for the current index or while an animation runs. This method never writes
     * selectedIndex or clears scrolling, and the listeners receive this view and the index for
     * that.
     */
    public void scrollToItem(int index) {
        if(index == selectedIndex || scrolling){
            return;
        }
        scrolling = true;
        //添加滑动动画
        scrollAnimator = ValueAnimator.ofFloat(0, 30);
        scrollAnimator.setDuration(100);
        scrollAnimator.addUpdateListener(new NavigationUpdateListener(this, index));

        scrollAnimator.addListener(new NavigationAnimatorListener(this, index));

        //启动动画
        scrollAnimator.start();
    }

    private void slideOut() {
        // Fades to transparent while moving right by 100 dp, using the system density, e.g. 300 px
        // at density 3.
        animate().alpha(0).translationX(100 * Resources.getSystem().getDisplayMetrics().density)
                .setDuration(ANIMATION_DURATION)
                .setListener(new NavigationHideListener(this))
                .start();
    }

    private void slideIn() {
        animate().alpha(1).translationXBy(
                100 * Resources.getSystem().getDisplayMetrics().density).translationX(0).setDuration(
                ANIMATION_DURATION).setListener(
                new NavigationShowListener(this)).start();
    }

    /**
     * The first call only hides. Later calls slide in when hideEnabled is false, and every later
     * call sets the hide deadline AUTO_HIDE_DELAY ms ahead.
     */
    public void show() {
        if (firstShow) {
            firstShow = false;
            this.hide();
        } else {
            if (!hideEnabled) {
                this.setVisibility(VISIBLE);
                this.slideIn();
            }
            lastInteractionTime = System.currentTimeMillis() + AUTO_HIDE_DELAY;
        }
    }

    public void hide() {
        if (hideEnabled) {
            this.slideOut();
        }
    }

}
