/*
 * Turns one-finger horizontal drags over the preview into a blend between neighbouring filters and
 * commits the switch when the finger lifts. Touches go to a GestureDetector; onScroll picks the
 * filter on each side of the current one, fetches their bitmaps and levels from the setting panel
 * and sends a progress value to the switch listener. On release, finishDragSwitch animates that
 * progress to 0 or 1, updates currentIndex and the panel, and shows the new filter's name. Drags
 * do nothing until setSettingPanel is called, and showHint shows a scroll notice that blocks
 * switching while visible.
 */
package com.jalnelix.android.lib.media.video.ui.edit.filter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.media.ugckit.view.filter.BeautySettingPanel;
import com.jalnelix.android.lib.media.video.R;

public class FilterAnimationSwitchView extends FrameLayout {

    /**
     * Receives two filter bitmaps with their saved levels divided by 10, plus a progress value; in
     * this class a switch ends at 1 on the first (left) filter and at 0 on the second (right) one.
     */
    public interface OnSwitchListener {
        public void onSwitch(Bitmap bitmap1, float level1, Bitmap bitmap2, float level2, float progress);
    }

    /**
     * Called after internal handling for every touch; when set, its result replaces this view's
     * own return value.
     */
    private View.OnTouchListener userTouchListener;

    private View filterTextLayout;
    private TextView filterNameText;
    private TextView scrollNoticeText;
    private GestureDetector gestureDetector;

    private int currentIndex = 0;
    /**
     * Last progress sent to the switch listener; the release animation starts from it.
     */
    private float dragProgress;
    /**
     * Horizontal drag length as a fraction of the view width, measured from the touch-down point.
     */
    private float dragDistanceRatio;
    /**
     * True when the finger is right of its down point, which brings in the filter before
     * currentIndex.
     */
    private boolean isDragRight;
    private ValueAnimator switchAnimator;
    private BeautySettingPanel settingPanel;
    private OnSwitchListener switchListener;
    private boolean isHintShowing;
    private boolean isDragging;

    /**
     * Set when a release commits to a new filter, so the name is shown once the animation reaches
     * an end value.
     */
    private boolean pendingIndexChange;

    /*
    * currentIndex　滤镜列表中，当前设置(或选中)的滤镜索引。当前
    * prevIndex　　　滑动时，左边的滤镜索引
    * nextIndex　　　滑动时，右边的滤镜索引
    * */
    private int prevIndex = 0, nextIndex = 1;

    public FilterAnimationSwitchView(Context context) {
        super(context);
        init();
    }

    public FilterAnimationSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterAnimationSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FilterAnimationSwitchView setUserTouchListener(OnTouchListener listener){
        this.userTouchListener = listener;
        return this;
    }

    public FilterAnimationSwitchView setSettingPanel(BeautySettingPanel panel){
        this.settingPanel = panel;
        return this;
    }

    public FilterAnimationSwitchView setSwitchListener(OnSwitchListener listener){
        this.switchListener = listener;
        return this;
    }

    /**
     * showHint clears this flag after one showing, so calling this with true again allows another.
     */
    public FilterAnimationSwitchView setHintEnabled(boolean hintEnabled){
        this.canShowHint = hintEnabled;
        return this;
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.wdv_view_filter_switch, this);
        filterNameText = findViewById(R.id.record_tv_filter);
        scrollNoticeText = findViewById(R.id.scroll_filter_notice);
        filterTextLayout = findViewById(R.id.filter_tv_layout);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Only single-pointer events reach the gesture detector; the user listener still
                // sees every event.
                if (event.getPointerCount() == 1) {
                    result = gestureDetector.onTouchEvent(event);
                    // GestureDetector reports no end of scroll, so the drag is finished on
                    // ACTION_UP or ACTION_CANCEL.
                    if (isDragging && (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        finishDragSwitch();
                    }
                }
                if (userTouchListener != null){
                    return userTouchListener.onTouch(v, event);
                }
                return result;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch first ends any running release animation, which jumps it to its end
                // value so the update listener commits the index before a new drag starts.
                isDragging = false;
                if (switchAnimator != null && switchAnimator.isRunning()) {
                    switchAnimator.end();
                }
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {}

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap is forwarded as a click on this view.
                FilterAnimationSwitchView.this.callOnClick();
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging has no effect while the hint shows or when the panel is not in filter
                // style.
                if (settingPanel == null) return true;
                if (!isHintShowing && settingPanel.isFilterStyle()) {
                    // e1 is the down event, so direction and distance are measured from where the
                    // finger landed, not from the last move.
                    boolean isLeft = e2.getX() > e1.getX();
                    isDragging = true;
                    prevIndex = getPrevIndex(isLeft);
                    nextIndex = getNextIndex(isLeft);

                    // Bitmaps are fetched only when a neighbour index changes; a drag that turns
                    // from right to left changes both neighbours and refetches both.
                    if (lastPrevIndex != prevIndex){
                        // 上次滑动状态下左边的滤镜索引与本次不一样，需要重新获取滤镜bitmap
                        leftBitmap = settingPanel.getFilterBitmap(prevIndex);
                        lastPrevIndex = prevIndex;
                    }
                    if (lastNextIndex != nextIndex){
                        // 上次滑动状态下右边的滤镜索引与本次不一样，需要重新获取滤镜bitmap
                        rightBitmap = settingPanel.getFilterBitmap(nextIndex);
                        lastNextIndex = nextIndex;
                    }

                    int width = getWidth();
                    // With a 1080 px wide view and a 270 px drag the ratio is 0.25; moving right
                    // sends progress 0.25, moving left sends 0.75.
                    float dragDistanceRatio = Math.abs(e2.getX() - e1.getX()) / (width * 1f);
                    float level1 = settingPanel.getSavedLevel(prevIndex) / 10f;
                    float level2 = settingPanel.getSavedLevel(nextIndex) / 10f;

                    FilterAnimationSwitchView.this.dragDistanceRatio = dragDistanceRatio;
                    float animate = isLeft ? dragDistanceRatio : 1 - dragDistanceRatio;
                    FilterAnimationSwitchView.this.isDragRight = isLeft;
                    FilterAnimationSwitchView.this.dragProgress = animate;
                    if (switchListener != null){
                        switchListener.onSwitch(leftBitmap, level1, rightBitmap, level2, animate);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return true;
            }
        });
    }

    /**
     * A drag of at least a fifth of the width commits: rightward makes the left neighbour current
     * and animates to 1, leftward makes the right neighbour current and animates to 0. A shorter
     * drag animates back to the end that keeps the current filter, 1 when it is the left neighbour
     * and 0 otherwise.
     */
    private void finishDragSwitch(){
        if (dragDistanceRatio >= 0.2f) {
            pendingIndexChange = true;
            if (isDragRight){
                currentIndex = getPrevIndex(true);
                switchAnimator = createSwitchAnimator(dragProgress, 1);
            } else {
                currentIndex = getNextIndex(false);
                switchAnimator = createSwitchAnimator(dragProgress, 0);
            }
        } else {
            if (currentIndex == prevIndex){
                switchAnimator = createSwitchAnimator(dragProgress, 1f);
            } else {
                switchAnimator = createSwitchAnimator(dragProgress, 0f);
            }
        }
        // Only at an end value is the progress stored and the panel given the index; every frame
        // is forwarded to the switch listener with the bitmaps from the last drag.
        switchAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (animatedValue == 0 || animatedValue == 1){
                    dragProgress = animatedValue;
                    if (pendingIndexChange){
                        pendingIndexChange = false;
                        showFilterName();
                    }
                    settingPanel.setCurrentFilterIndex(currentIndex);
                }
                float level1 = settingPanel.getSavedLevel(prevIndex) / 10f;
                float level2 = settingPanel.getSavedLevel(nextIndex) / 10f;
                if (switchListener != null){
                    switchListener.onSwitch(leftBitmap, level1, rightBitmap, level2, animatedValue);
                }
            }
        });
        switchAnimator.start();
    }

    /**
     * Indices wrap around the panel's filter array: for the left neighbour, index 0 wraps to the
     * last entry.
     */
    private int getPrevIndex(boolean isLeft){
        if (isLeft){
            int id = currentIndex - 1;
            id = id < 0 ? settingPanel.getBeautyFilterArr().length - 1 : id;
            return id;
        } else {
            return currentIndex;
        }
    }

    /**
     * For the right neighbour, the last index wraps to 0.
     */
    private int getNextIndex(boolean isLeft){
        if (isLeft){
            return currentIndex;
        } else {
            int id = currentIndex + 1;
            id = id >= settingPanel.getBeautyFilterArr().length ? 0 : id;
            return id;
        }
    }

    /**
     * Linear 400 ms animation of the blend progress between the given values.
     */
    private ValueAnimator createSwitchAnimator(float start, float end){
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(400);
        return animator;
    }

    /**
     * Start at -1 so the first drag always fetches both bitmaps.
     */
    private int lastPrevIndex = -1, lastNextIndex = -1;
    private Bitmap leftBitmap, rightBitmap;
    private Runnable hideNameRunnable;

    // Hint show & hide
    private boolean canShowHint = true;

    /**
     * Fades the notice in over 400 ms, holds it 800 ms, then fades it out over 400 ms;
     * isHintShowing stays true until the fade-out ends, and canShowHint is cleared so later calls
     * return early.
     */
    public void showHint(){
        if (!canShowHint){
            return;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(400);
        fadeOut.setInterpolator(new LinearInterpolator());
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                scrollNoticeText.setVisibility(View.GONE);
                isHintShowing = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(400);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                scrollNoticeText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollNoticeText.startAnimation(fadeOut);
                    }
                }, 800);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The filter name is hidden so only the notice shows inside the shared text layout.
        filterNameText.setVisibility(View.GONE);
        filterTextLayout.setVisibility(View.VISIBLE);
        scrollNoticeText.setVisibility(View.VISIBLE);
        scrollNoticeText.startAnimation(fadeIn);
        isHintShowing = true;
        canShowHint = false;
    }

    AlphaAnimation fadeInAnimation;
    AlphaAnimation fadeOutAnimation;

    /**
     * Fades the current filter's name in over 250 ms and hides it 500 ms after the fade-in ends.
     * The animations and the runnable are built once and reused; cancelling them and removing the
     * pending hide first lets a quick second switch restart the cycle instead of being hidden
     * early.
     */
    public void showFilterName(){
        filterNameText.setText(settingPanel.getBeautyFilterArr()[currentIndex]);
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(250);
            fadeInAnimation.setInterpolator(new LinearInterpolator());
            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterNameText.postDelayed(hideNameRunnable, 500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        if (hideNameRunnable == null){
            hideNameRunnable = new Runnable() {
                @Override
                public void run() {
                    hideFilterName();
                }
            };
        }
        filterNameText.removeCallbacks(hideNameRunnable);
        fadeInAnimation.cancel();
        if (fadeOutAnimation != null){
            fadeOutAnimation.cancel();
        }
        filterTextLayout.setVisibility(View.VISIBLE);
        filterNameText.setVisibility(View.VISIBLE);
        filterTextLayout.startAnimation(fadeInAnimation);
    }

    /**
     * Fades the text layout out over 250 ms and removes it from layout when done.
     */
    private void hideFilterName(){
        if (fadeOutAnimation == null){
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(250);
            fadeOutAnimation.setInterpolator(new LinearInterpolator());
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    filterTextLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        filterTextLayout.startAnimation(fadeOutAnimation);
    }

    /**
     * Sets the index without telling the panel or listener; later drags use it as their starting
     * point.
     */
    public void setCurrentIndex(int index){
        currentIndex = index;
    }

    public int getCurrentIndex(){
        return currentIndex;
    }

    /**
     * Sets the height of the inflated root child; when it has no layout params, new ones are made
     * with this view's measured width.
     */
    public void setRootViewHeight(int height){
        View rootView = findViewById(R.id.filter_root_view);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (params == null){
            params = new LayoutParams(this.getMeasuredWidth(), height);
        } else {
            params.height = height;
        }
        rootView.setLayoutParams(params);
    }
}
