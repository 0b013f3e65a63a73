package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives {@link MagicIndicator}s without a ViewPager (tabs over filters): selecting a page moves the
 * indicators there, sliding when asked.
 */
public class IndicatorHelper {

    private static final long DURATION = 150L;

    private final List<MagicIndicator> indicators = new ArrayList<>();
    private int lastIndex = -1;
    private ValueAnimator animator;

    public void bind(MagicIndicator indicator) {
        indicators.add(indicator);
    }

    public void selectPage(final int index, boolean smooth) {
        if (lastIndex == index) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        final int from = lastIndex < 0 ? index : lastIndex;
        lastIndex = index;
        for (MagicIndicator indicator : indicators) {
            indicator.onPageSelected(index);
        }
        if (!smooth || from == index) {
            scroll(index, 0f);
            return;
        }
        dispatchState(ViewPager.SCROLL_STATE_SETTLING);
        animator = ValueAnimator.ofFloat(from, index);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int position = (int) Math.floor(value);
                scroll(position, value - position);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scroll(index, 0f);
                dispatchState(ViewPager.SCROLL_STATE_IDLE);
            }
        });
        animator.start();
    }

    private void scroll(int position, float offset) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrolled(position, offset, 0);
        }
    }

    private void dispatchState(int state) {
        for (MagicIndicator indicator : indicators) {
            indicator.onPageScrollStateChanged(state);
        }
    }
}
