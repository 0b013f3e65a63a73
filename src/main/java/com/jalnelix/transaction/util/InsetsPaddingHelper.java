/*
 * Adds the window's system insets to a View's padding. The top side uses the system-window top
 * inset and the bottom side the stable bottom inset, each switched on by bit flags in applyMode.
 * The view's original padding is captured first, so each inset dispatch recomputes padding from
 * that base instead of stacking insets. The layout height grows only once per side, tracked in
 * appliedFlags, and consumeMode chooses which handled insets are zeroed before being passed on.
 * Configure with the chained setters, then call applyInsets; create does the capture and apply in
 * one call, and an unattached view gets its insets requested when it attaches.
 */
package com.jalnelix.transaction.util;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 将 WindowInsets 作为 padding 应用到指定 View 上
 */
public class InsetsPaddingHelper {
    /**
     * Bit flags that combine with OR: FLAG_TOP | FLAG_BOTTOM = 3 handles both sides.
     */
    public static final int FLAG_TOP = 1;
    public static final int FLAG_BOTTOM = 2;

    public static final int TOP_INSET_MODE = FLAG_TOP;
    public static final int BOTTOM_INSET_MODE = FLAG_BOTTOM;

    /**
     * 默认 true
     */
    private boolean enabled = true;

    /**
     * 控制 WindowInsets 的 consume 类型，默认 0，不消费
     */
    private int consumeMode = 0;
    /**
     * 控制 WindowInsets 的 apply 类型，默认 {@link #TOP_INSET_MODE}
     */
    private int applyMode = TOP_INSET_MODE;
    /**
     * Bits for the sides whose layout height has already been enlarged. They keep height growth to
     * once per side across repeated dispatches, while padding is simply rewritten each time.
     */
    private int appliedFlags = 0;
    private Rect originalPadding;
    private final View view;
    /**
     * An inset request made before the view is attached has no effect, so this listener requests
     * insets again on attach. It is removed on the first inset dispatch.
     */
    private View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ViewCompat.requestApplyInsets(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public static InsetsPaddingHelper create(View view) {
        // Order matters: padding is captured before the listener is installed, so the stored base
        // does not include any insets.
        return new InsetsPaddingHelper(view).captureOriginalPadding().applyInsets();
    }

    public InsetsPaddingHelper(View view) {
        this.view = view;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled 默认是true
     * @return self
     */
    public InsetsPaddingHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public InsetsPaddingHelper setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
        return this;
    }

    public int getApplyMode() {
        return applyMode;
    }

    public InsetsPaddingHelper setApplyMode(int applyMode) {
        this.applyMode = applyMode;
        return this;
    }

    public InsetsPaddingHelper setOriginalPadding(Rect originalPadding) {
        this.originalPadding = originalPadding;
        return this;
    }

    /**
     * 捕捉原始的Padding值，当InsetsPaddingHelper在原布局基础上加上ActionBar或StatusBar高度后需要的原始值
     * 如果调用了{@link #setOriginalPadding(Rect)}，则这一步不用再调用了
     *
     * @return self
     */
    public InsetsPaddingHelper captureOriginalPadding() {
        // Snapshot of the current padding. Taken after insets were applied, it would already
        // contain the inset, and the inset would then be added twice.
        setOriginalPadding(new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom()));
        return this;
    }

    public View getView() {
        return view;
    }

    /**
     * 注意：需要在{@link android.app.Activity#onCreate(Bundle)}或{@link android.app.Activity#setContentView(int)}之后调用
     */
    public InsetsPaddingHelper applyInsets() {
        return attachInsetsListener(true);
    }

    public InsetsPaddingHelper attachInsetsListener(boolean forceApply) {
        // Sets this as the view's window-insets listener through ViewCompat, which allows one such
        // listener per view.
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                view.removeOnAttachStateChangeListener(attachStateListener);
                // Starting from the current padding keeps left, right and any side that is not
                // handled unchanged.
                int l = v.getPaddingLeft(), t = v.getPaddingTop(), r = v.getPaddingRight(),
                        b = v.getPaddingBottom();
                int systemWindowInsetTop = insets.getSystemWindowInsetTop();
                int stableInsetBottom = insets.getStableInsetBottom();
                boolean needRequestApplyInsets = false;
                if (hasFlag(applyMode, TOP_INSET_MODE) && systemWindowInsetTop > 0) {
                    //希望的padding值，  后面判断appliedFlags是已经动态设置了height，这里不需要再加到padding值里
                    t = originalPadding != null ? originalPadding.top + systemWindowInsetTop : systemWindowInsetTop;
                    if (v.getLayoutParams() != null) {
                        if (!hasFlag(appliedFlags, FLAG_TOP)) {
                            //wrap_content or android:clipToPadding="false"
                            v.getLayoutParams().height = v.getLayoutParams().height + systemWindowInsetTop;
                            v.requestLayout();
                            appliedFlags = appliedFlags | FLAG_TOP;
                        }
                    }
                    // Marks that padding must be written back. When no handled side has a positive
                    // inset, the view's padding is left as it is.
                    needRequestApplyInsets = true;
                    if (hasFlag(consumeMode, TOP_INSET_MODE)) {
                        // Consuming zeroes only the top system-window inset in the returned
                        // insets, so views further along the dispatch do not pad for it again.
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(),
                                insets.getSystemWindowInsetBottom());
                    }
                }
                if (hasFlag(applyMode, BOTTOM_INSET_MODE) && stableInsetBottom > 0) {
                    //希望的padding值，  后面判断appliedFlags是已经动态设置了height，这里不需要再加到padding值里
                    b = originalPadding != null ? originalPadding.bottom + stableInsetBottom : stableInsetBottom;
                    if (v.getLayoutParams() != null) {
                        if (!hasFlag(appliedFlags, FLAG_BOTTOM)) {
                            //wrap_content or android:clipToPadding="false"
                            v.getLayoutParams().height = v.getLayoutParams().height + stableInsetBottom;
                            v.requestLayout();
                            appliedFlags = appliedFlags | FLAG_BOTTOM;
                        }
                    }
                    needRequestApplyInsets = true;
                    if (hasFlag(consumeMode, BOTTOM_INSET_MODE)) {
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                insets.getSystemWindowInsetTop(),
                                insets.getSystemWindowInsetRight(),
                                0);
                    }
                }
                if (needRequestApplyInsets) {
                    v.setPadding(l, t, r, b);
                }
                return insets;
            }
        });
        if (forceApply) {
            // An attached view gets an immediate inset request. Otherwise the attach listener is
            // registered, removed first so it is never added twice.
            if (ViewCompat.isAttachedToWindow(view)) {
                ViewCompat.requestApplyInsets(view);
            } else {
                view.removeOnAttachStateChangeListener(attachStateListener);
                view.addOnAttachStateChangeListener(attachStateListener);
            }
        }
        return this;
    }

    private boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set in value. For example, applyMode 3 contains both
        // FLAG_TOP (1) and FLAG_BOTTOM (2).
        return (value & flag) == flag;
    }
}
