/*
 * Drives the title bar's background and its two icons from the header's bottom edge. On the first
 * dependency check it finds and styles the left and right icons and records the header behavior.
 * In the dark theme only, each header move switches it between two states. It is normal while the
 * header bottom is at or below the threshold and active above it, with a white background whose
 * alpha fades and is kept in scrollAlpha for MainTabbarBehavior. Each applied update is reported
 * to the listener.
 */
package com.jalnelix.android.wdb.search.behavior;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.util.ColorUtil;

/**
 * CoordinatorLayout中标题的Behavior
 */
public class SearchTitleBehavior extends ViewOffsetBehavior<View> {

    /**
     * 头部底部未超过阈值时的状态
     */
    public static final int STATE_NORMAL = 0;
    /**
     * 头部底部超过阈值时的状态
     */
    public static final int STATE_ACTIVE = 1;

    /**
     * Header bottom position that divides the two states.
     */
    private int thresholdBottom = 0;

    private boolean darkTheme = false;

    private SearchHeaderBehavior headerBehavior;
    /**
     * -1 matches neither state, so the first update is always applied.
     */
    private int currentState = -1;

    private VIcon leftIcon;
    private VIcon rightIcon;

    /**
     * 滚动过程中背景的透明度是否渐变
     */
    private boolean fadeEnabled = false;

    /**
     * Background alpha last applied by dark-theme tracking; 1 means opaque.
     */
    private float scrollAlpha = 1f;

    private int activeColor = Color.WHITE;

    public SearchTitleBehavior() {
    }

    public SearchTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 阈值为两者之和，头部底部超过它时标题进入激活状态
     */
    public void setThreshold(int bottom, int scrollLen, boolean darkTheme) {
        // Example: bottom 100 and scrollLen 80 give a threshold of 180.
        this.thresholdBottom = bottom + scrollLen;
        this.darkTheme = darkTheme;
    }

    /**
     * @param darkTheme 指明是否是透明渐变主题，
     *                  如果是的话，透明度就要跟着搜索栏联动，
     *                  如果不是，就一直是不透明的
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        // Clearing leftIcon makes the next layoutDependsOn set the icons up again with colors for
        // the new theme.
        leftIcon = null;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setActiveColor(int colorInt) {
        this.activeColor = colorInt;
    }

    public float getScrollAlpha() {
        return scrollAlpha;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // This block runs once after each leftIcon reset; both icons get size 24.
        if (leftIcon == null) {
            leftIcon = child.findViewById(R.id.left_img);
            rightIcon = child.findViewById(R.id.right_img);
            leftIcon.setIconData("&#xe72e;");
            leftIcon.setSize(24);
            rightIcon.setIconData("&#xe744;");
            if (!darkTheme) {
                leftIcon.setColor(Color.BLACK);
                rightIcon.setColor(Color.BLACK);
            } else {
                leftIcon.setColor(Color.WHITE);
                rightIcon.setColor(Color.WHITE);
            }
            rightIcon.setSize(24);

            // The dark theme starts with a fully transparent background; the light theme starts
            // opaque white.
            child.setBackgroundColor(ColorUtil.getAlphaColor(darkTheme ? 0f : 1f, Color.WHITE));
        }

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) dependency.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof SearchHeaderBehavior) {
            headerBehavior = (SearchHeaderBehavior) behavior;
            return true;
        }

        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (darkTheme) {
            float alphaFraction;
            if (dependency.getBottom() > thresholdBottom) {
                if (fadeEnabled) {
                    // Example: with threshold 200 and a 600-pixel header, bottom 400 gives 1 -
                    // 200/400 = 0.5 and bottom 600 gives 0; the result is then held between 0 and
                    // 1.
                    alphaFraction = (1 - (dependency.getBottom() - thresholdBottom) * 1f / (dependency.getHeight()-thresholdBottom));

                    if (alphaFraction < 0) {
                        alphaFraction = 0;
                    }

                    if (alphaFraction > 1) {
                        alphaFraction = 1;
                    }
                } else {
                    // Without fading, the background is clear throughout the active state.
                    alphaFraction = 0;
                }

                updateState(child, STATE_ACTIVE, alphaFraction);
            } else {
                alphaFraction = 1f;

                updateState(child, STATE_NORMAL, alphaFraction);
            }

            scrollAlpha = alphaFraction;
        }

        return super.onDependentViewChanged(parent, child, dependency);
    }

    private void updateState(View child, int state, float alphaFraction) {
        // An unchanged state is skipped unless fading is on, because then the alpha changes on
        // every move; so with fading the listener hears the same state repeatedly.
        if (currentState == state && !fadeEnabled) {
            return;
        }

        currentState = state;

        if (state == STATE_NORMAL) {
            child.setBackgroundColor(ColorUtil.getAlphaColor(alphaFraction, Color.WHITE));

            // The normal state uses black, unselected icons.
            leftIcon.setColor(Color.BLACK);
            rightIcon.setColor(Color.BLACK);

            leftIcon.setSelected(false);
            rightIcon.setSelected(false);
        } else {
            child.setBackgroundColor(ColorUtil.getAlphaColor(alphaFraction, Color.WHITE));

            // The active state uses activeColor with the icons selected.
            leftIcon.setColor(activeColor);
            rightIcon.setColor(activeColor);

            leftIcon.setSelected(true);
            rightIcon.setSelected(true);
        }

        if (listener != null) {
            listener.onStateChanged(currentState);
        }
    }

    private TitleListener listener;

    public void setListener(TitleListener listener) {
        this.listener = listener;
    }

    public interface TitleListener {
        void onStateChanged(int state);
    }
}
