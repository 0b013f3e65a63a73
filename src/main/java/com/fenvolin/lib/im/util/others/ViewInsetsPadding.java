/*
 * Adds the top system-window inset and the stable bottom inset to a view's padding, for whichever
 * sides paddingFlags selects. It can also grow a fixed layout height once per side and consume the
 * handled insets. Setters chain and should run before apply, which installs an insets listener and
 * requests insets at once, or defers the request until the view attaches. paddingRect holds the
 * base padding, so repeated inset dispatches recompute padding instead of adding to it. create
 * captures the current padding and applies with the default top-only mode.
 */
package com.fenvolin.lib.im.util.others;

import android.graphics.Rect;
import android.view.View;
import android.view.View.OnAttachStateChangeListener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 用于自动处理View在系统UI(状态栏和导航栏)上绘制的内容干扰
 */
public class ViewInsetsPadding {
    public static final int FLAG_TOP = 0x01;
    public static final int FLAG_BOTTOM = 0x02;
    public static final int MODE_TOP = FLAG_TOP;
    public static final int MODE_BOTTOM = FLAG_BOTTOM;

    private boolean enabled = true;
    /**
     * This is the base padding. When it is null, the inset replaces that side's padding outright.
     */
    private Rect paddingRect;
    private int consumeFlags;//用于设置某些insets消耗掉
    private int paddingFlags = MODE_TOP;//需要处理的方向
    /**
     * Marks the sides whose height has already been grown. It is never cleared, so later
     * dispatches don't add the inset again.
     */
    private int appliedFlags;//已处理的方向
    private final View view;

    private OnAttachStateChangeListener attachListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Insets are requested on attach because a detached view receives none.
            ViewCompat.requestApplyInsets(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    };

    public ViewInsetsPadding(View v) {
        view = v;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ViewInsetsPadding setEnabled(boolean value) {
        this.enabled = value;
        return this;
    }

    public int getConsumeFlags() {
        return consumeFlags;
    }

    public ViewInsetsPadding setConsumeFlags(int value) {
        this.consumeFlags = value;
        return this;
    }

    public int getPaddingFlags() {
        return paddingFlags;
    }

    public ViewInsetsPadding setPaddingFlags(int value) {
        this.paddingFlags = value;
        return this;
    }

    public ViewInsetsPadding setPaddingRect(Rect rect) {
        this.paddingRect = rect;
        return this;
    }

    public ViewInsetsPadding capturePadding() {
        return setPaddingRect(new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()));
    }

    public View getView() {
        return view;
    }

    public ViewInsetsPadding apply() {
        return installListener(true);
    }

    public ViewInsetsPadding installListener(boolean isInstall) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // The first dispatch makes the deferred attach request unnecessary, so the attach
                // listener is removed here.
                view.removeOnAttachStateChangeListener(attachListener);
                // Starting from the current padding leaves unhandled sides unchanged.
                int l = v.getPaddingLeft(), t = v.getPaddingTop(), r = v.getPaddingRight(), b = v.getPaddingBottom();
                int minFlags = insets.getSystemWindowInsetTop();
                int stableBottom = insets.getStableInsetBottom();
                boolean update = false;
                if (hasFlag(paddingFlags, FLAG_TOP) && minFlags > 0) {
                    update = true;
                    // For example, a base top of 8 with a 24 inset gives 32 on every dispatch.
                    // Without a paddingRect the result is 24, and the original padding is dropped.
                    t = paddingRect != null ? paddingRect.top + minFlags : minFlags;
                    // Only positive fixed heights are grown. MATCH_PARENT and WRAP_CONTENT are
                    // negative and are skipped.
                    if (v.getLayoutParams() != null && v.getLayoutParams().height > 0) {
                        if (!hasFlag(appliedFlags, FLAG_TOP)) {
                            appliedFlags |= FLAG_TOP;
                            v.getLayoutParams().height += minFlags;
                            v.requestLayout();
                        }
                    }
                    if (hasFlag(consumeFlags, FLAG_TOP)) {
                        // Consuming zeroes the top inset in the returned insets, so views further
                        // down the dispatch don't handle it again.
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                    }
                }
                if (hasFlag(paddingFlags, FLAG_BOTTOM) && stableBottom > 0) {
                    update = true;
                    b = paddingRect != null ? paddingRect.bottom + stableBottom : stableBottom;
                    if (v.getLayoutParams() != null && v.getLayoutParams().height > 0) {
                        if (!hasFlag(appliedFlags, FLAG_BOTTOM)) {
                            appliedFlags |= FLAG_BOTTOM;
                            v.getLayoutParams().height += stableBottom;
                            v.requestLayout();
                        }
                    }
                    if (hasFlag(consumeFlags, FLAG_BOTTOM)) {
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
                    }
                }
                if (update) {
                    v.setPadding(l, t, r, b);
                }
                return insets;
            }
        });
        // Passing false sets the listener without requesting insets.
        if (isInstall) {
            if (ViewCompat.isAttachedToWindow(view)) {
                ViewCompat.requestApplyInsets(view);
            } else {
                // Removing before adding prevents the listener from being registered twice when
                // installListener is called repeatedly.
                view.removeOnAttachStateChangeListener(attachListener);
                view.addOnAttachStateChangeListener(attachListener);
            }
        }
        return this;
    }

    private boolean hasFlag(int flags, int flag) {
        // True only when every bit of flag is set in flags.
        return (flags & flag) == flag;
    }

    public static ViewInsetsPadding create(View v) {
        return new ViewInsetsPadding(v).capturePadding().apply();
    }
}
