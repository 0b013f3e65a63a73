/*
 * A framed drawing whose small eye view glides between five preset spots, while the whole view
 * scales up or down from its bottom centre. Spots are stored as fractions of the view's width and
 * height and turned into the eye's left and top margins, so they follow the view's size once it is
 * laid out. The expanded flag pairs scaleUp or bounceUp with scaleDown, so each grow is undone by
 * one shrink. Ancestors have clipping turned off so the enlarged view can draw past its parent's
 * bounds.
 */
package com.jalnelix.android.wdb.main.ui.view;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.jalnelix.android.wdb.main.R;

import java.util.LinkedList;
import java.util.List;

public class HotPlayAnimationView extends FrameLayout {

    /**
     * Five {x, y} pairs given as fractions of width and height. A spot is an index 0 to 4 into
     * this list; any other index throws IndexOutOfBoundsException in the lookups below.
     */
    private List<Double[]> positions = new LinkedList<>();
    private View eyeView;
    /**
     * Index of the spot the eye was last sent to; it starts at 2, the spot where layoutEye first
     * places the eye.
     */
    private int currentPosition = 2;
    private boolean expanded = false;
    private float minScale = 1.0F;
    private float maxScale = 1.6f;
    private long animDuration = 100;

    public HotPlayAnimationView(Context context) {
        super(context);
        initView();
    }

    public HotPlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HotPlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HotPlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflates the layout into this frame, then posts the unclipping and the first eye placement
     * so both run once the view is attached.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_main_hot_play_layout, this);
        eyeView = findViewById(R.id.hot_play_eye);
        unclipParents();
        positions.add(new Double[]{0.507,0.146});
        positions.add(new Double[]{0.542,0.139});
        positions.add(new Double[]{0.569,0.125});
        positions.add(new Double[]{0.611,0.160});
        positions.add(new Double[]{0.643,0.16});
        eyeView.post(new Runnable() {
            @Override
            public void run() {
                layoutEye();
            }
        });
    }

    public void scaleUp() {
        if (expanded) return;
        expanded = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(minScale, maxScale).setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleY(value);
                setScaleX(value);
            }
        });
        // Pivot at the bottom centre, so the view grows upward and outward from its base; with a
        // width of 200 the pivot X is 100.
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight());
        valueAnimator.start();
    }

    public void bounceUp() {
        if (expanded) return;
        expanded = true;
        // Overshoots from 1.0 to 2.0 and settles at 1.6 over 200 ms, unlike the straight 100 ms
        // grow of scaleUp.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(minScale, 2F, maxScale).setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleY(value);
                setScaleX(value);
            }
        });
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight());
        valueAnimator.start();
    }

    public void scaleDown() {
        if (!expanded) return;
        expanded = false;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(maxScale, minScale).setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setScaleY(value);
                setScaleX(value);
            }
        });
        setPivotX(getWidth() >> 1);
        setPivotY(getHeight());
        valueAnimator.start();
    }

    /**
     * Turns off child and padding clipping on the parent and on every ViewGroup above it. It is
     * posted because getParent returns null until the view is attached.
     */
    private void unclipParents(){
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = null;
                parent = (ViewGroup) getParent();
                if (parent != null){
                    parent.setClipChildren(false);
                    parent.setClipToPadding(false);
                }
                while (parent != null && parent.getParent() != null && parent.getParent() instanceof ViewGroup){
                    parent = (ViewGroup) parent.getParent();
                    parent.setClipChildren(false);
                    parent.setClipToPadding(false);
                }
            }
        });
    }

    /**
     * Places the eye at spot 2 without animation. With width 1000 and height 400, left = (int)(569
     * + 0.5) = 569 and top = (int)(50 + 0.5) = 50; adding 0.5 before the cast rounds to the
     * nearest pixel. If the view has no size yet it does nothing, and the layout's own margins
     * stay.
     */
    private void layoutEye(){
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        int l = (int)(width * positions.get(2)[0] + 0.5);
        int t = (int)(height * positions.get(2)[1] + 0.5);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) eyeView.getLayoutParams();
        layoutParams.setMargins(l, t, 0, 0);
        eyeView.setLayoutParams(layoutParams);
    }

    /**
     * Animates the eye's margins linearly from the current spot to the given one over 300 ms and
     * returns true. It returns false without moving when the eye is already at that spot or the
     * view has no size yet.
     */
    public boolean moveToPosition(final int position) {
        if (currentPosition == position) return false;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return false;
        int startLeftMargin = (int)(positions.get(currentPosition)[0] * width + 0.5);
        int startTopMargin = (int)(positions.get(currentPosition)[1] * height + 0.5);

        int endLeftMargin = (int)(positions.get(position)[0] * width + 0.5);
        int endTopMargin = (int) (positions.get(position)[1] * height + 0.5);

        PropertyValuesHolder leftMargin = PropertyValuesHolder.ofInt("leftMargin", startLeftMargin,endLeftMargin);
        PropertyValuesHolder topMargin = PropertyValuesHolder.ofInt("topMargin", startTopMargin,endTopMargin);
        ValueAnimator positionAnimator =ValueAnimator.ofPropertyValuesHolder(leftMargin,topMargin);
        positionAnimator.setInterpolator(new LinearInterpolator());
        positionAnimator.setDuration(300);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) eyeView.getLayoutParams();
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int left = (int) animation.getAnimatedValue("leftMargin");
                int top = (int) animation.getAnimatedValue("topMargin");
                params.setMargins(left, top, 0, 0);
                eyeView.setLayoutParams(params);
            }
        });
        positionAnimator.start();
        // Recorded as soon as the animation starts, so a call made mid-move starts from this
        // target's coordinates rather than from where the eye is drawn.
        currentPosition = position;
        return true;
    }
}
