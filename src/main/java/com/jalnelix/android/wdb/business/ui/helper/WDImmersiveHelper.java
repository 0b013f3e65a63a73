/*
 * Turns the status bar top inset and the stable bottom inset into top and bottom padding on one
 * target view, can grow a fixed layout height by the same amount, and can zero those insets in
 * what it passes on. Setters configure the helper and return it for chaining. apply installs the
 * inset listener, and the settings are read on each dispatch, so setters called after apply take
 * effect on the next one. If the view is not attached yet, apply waits for attachment before
 * requesting insets, and the listener removes that attach hook on its first run.
 */
package com.jalnelix.android.wdb.business.ui.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * <p>For View, respectively control the consume of insects(consume事件消费给后续处理节点)
 * and whether it is necessary to padding systemConfig in top or bottom
 * </p>
 *
 * <p>Usage:</p>
 *
 * <p>Hide the top area of the status bar<p/>
 * <pre>
 *  WDImmersiveHelper.installToolbar(toolbarView);
 * </pre>
 *
 * <p>Hide the bottom area of the NavigationBar<p/>
 * <pre>
 *  new WDImmersiveHelper(toolbarView)
 *          .setSourcePaddingFromTargetView()
 *          .setApplyFlag(WDImmersiveHelper.FLAG_APPLY_BOTTOM)
 *          .setConsumeFlag(WDImmersiveHelper.FLAG_CONSUME_BOTTOM)
 *          .apply();
 * </pre>
 *
 * <p>Hidden top area of status bar and bottom area of NavigationBar<p/>
 * <pre>
 *  new WDImmersiveHelper(toolbarView)
 *          .setSourcePaddingFromTargetView()
 *          .setApplyFlag(WDImmersiveHelper.FLAG_APPLY_TOP | WDImmersiveHelper.FLAG_APPLY_BOTTOM)
 *          .setConsumeFlag(WDImmersiveHelper.FLAG_CONSUME_TOP | WDImmersiveHelper.FLAG_CONSUME_BOTTOM)
 *          .apply();
 * </pre>
 */

public class WDImmersiveHelper {

    /**
     * Apply and consume flags share bit values, TOP as 1 and BOTTOM as 2, but belong to separate
     * settings.
     */
    public static final int FLAG_APPLY_TOP = 0x1;
    public static final int FLAG_APPLY_BOTTOM = 0x1 << 1;

    public static final int FLAG_CONSUME_TOP = 0x1;
    public static final int FLAG_CONSUME_BOTTOM = 0x1 << 1;

    private final View targetView;

    /**
     * Default true: a positive fixed height is enlarged by each applied inset.
     */
    private boolean autoAppendLayoutHeight = true;

    //consume事件标记
    private int consumeFlag = 0;

    //Apply位置标记
    private int applyFlag = FLAG_APPLY_TOP;

    /**
     * Bits of sides whose inset was already added to the layout height, so each side enlarges the
     * height at most once per helper even when insets are dispatched again.
     */
    private int hasAppendLayoutHeightFlag = 0;

    /**
     * Base padding for applied sides; when null, an applied side's padding becomes the inset
     * alone, discarding the view's own padding on that side.
     */
    private Rect sourcePadding;

    /**
     * Requests insets once the view attaches; apply adds it only while the view is detached.
     */
    private View.OnAttachStateChangeListener requestApplyInsertListener = new View.OnAttachStateChangeListener() {

        @Override
        public void onViewAttachedToWindow(View v) {
            ViewCompat.requestApplyInsets(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public static WDImmersiveHelper installToolbar(View target) {
        // Uses the default apply flag, top only, with no consumption and the view's current
        // padding as base.
        return new WDImmersiveHelper(target).setSourcePaddingFromTargetView().apply();
    }

    public WDImmersiveHelper(View targetView) {
        this.targetView = targetView;
    }

    /**
     * 在适用 top 或 bottom（applyFlag）时，如果insect值大于0，并且layoutParams.height属性值也大于0，是否应该给layoutParams.height追加消费的insect值
     */
    public boolean isAutoAppendLayoutHeight() {
        return autoAppendLayoutHeight;
    }

    public WDImmersiveHelper setAutoAppendLayoutHeight(boolean autoAppendLayoutHeight) {
        this.autoAppendLayoutHeight = autoAppendLayoutHeight;
        return this;
    }

    /**
     * consume flags decide which insets are consumed before the insets are passed on
     *
     * @return consume flags
     */
    public int getConsumeFlag() {
        return consumeFlag;
    }

    public WDImmersiveHelper setConsumeFlag(int consumeFlag) {
        this.consumeFlag = consumeFlag;
        return this;
    }

    /**
     * Apply paddings.
     *
     * @return apply flags
     */
    public int getApplyFlag() {
        return applyFlag;
    }

    public WDImmersiveHelper setApplyFlag(int applyFlag) {
        this.applyFlag = applyFlag;
        return this;
    }

    /**
     * Source paddings are added to the inset values when padding is applied.
     *
     * @param padding The base padding
     */
    public WDImmersiveHelper setSourcePadding(Rect padding) {
        // Only top and bottom of this Rect are read; left and right padding stay as the view
        // currently has them.
        sourcePadding = padding;
        return this;
    }

    /**
     * Copy padding value from targetView.
     */
    public WDImmersiveHelper setSourcePaddingFromTargetView() {
        setSourcePadding(new Rect(targetView.getPaddingLeft(),
                targetView.getPaddingTop(),
                targetView.getPaddingRight(),
                targetView.getPaddingBottom()));
        return this;
    }

    public View getTargetView() {
        return targetView;
    }

    public WDImmersiveHelper apply() {
        return apply(true);
    }

    /**
     * Passing false installs the listener without asking for a dispatch, so padding changes wait
     * until insets are next sent to the view.
     */
    public WDImmersiveHelper apply(boolean requestInsect) {
        ViewCompat.setOnApplyWindowInsetsListener(targetView, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // After the first delivery the attach hook is dropped, so a later reattach does
                // not request insets through this helper.
                targetView.removeOnAttachStateChangeListener(requestApplyInsertListener);

                int targetPaddingLeft = v.getPaddingLeft();
                int targetPaddingTop = v.getPaddingTop();
                int targetPaddingRight = v.getPaddingRight();
                int targetPaddingBottom = v.getPaddingBottom();

                // Top uses the system window inset while bottom uses the stable inset, so a shown
                // keyboard does not enlarge the bottom padding.
                int insetTop = insets.getSystemWindowInsetTop();
                int insetBottom = insets.getStableInsetBottom();
                boolean paddingChanged = false;

                //需要处理TOP位置的
                if (hasFlag(applyFlag, FLAG_APPLY_TOP) && insetTop > 0) {
                    paddingChanged = true;
                    // Padding is rebuilt from sourcePadding on each dispatch rather than added to
                    // the current padding, so dispatches do not accumulate; e.g. source top 8 with
                    // inset 24 gives 32 every time.
                    targetPaddingTop = sourcePadding != null ? sourcePadding.top + insetTop : insetTop;

                    //若指定了高度，则给此高度追加insetTop，表现为用此高度区域露出insects，此大小
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    // e.g. a 56 px toolbar with no source top padding and a top inset of 24
                    // becomes 80 px, keeping a 56 px content area below the padding.
                    if (autoAppendLayoutHeight && layoutParams != null && layoutParams.height > 0) {
                        if (!hasFlag(hasAppendLayoutHeightFlag, FLAG_APPLY_TOP)) {
                            v.getLayoutParams().height += insetTop;
                            v.requestLayout();
                            hasAppendLayoutHeightFlag |= FLAG_APPLY_TOP;
                        }
                    }

                    //还需要消费事件
                    if (hasFlag(consumeFlag, FLAG_CONSUME_TOP)) {
                        // Only the top is zeroed; the returned insets keep their left, right and
                        // bottom values.
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                0,
                                insets.getSystemWindowInsetRight(),
                                insets.getSystemWindowInsetBottom()
                        );
                    }
                }

                //需要处理BOTTOM位置的
                if (hasFlag(applyFlag, FLAG_APPLY_BOTTOM) && insetBottom > 0) {
                    paddingChanged = true;
                    targetPaddingBottom = sourcePadding != null ? sourcePadding.bottom + insetBottom : insetBottom;

                    //若指定了高度，则给此高度追加insetBottom，表现为用此高度区域露出insects，此大小
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    if (autoAppendLayoutHeight && layoutParams != null && layoutParams.height > 0) {
                        if (!hasFlag(hasAppendLayoutHeightFlag, FLAG_APPLY_BOTTOM)) {
                            v.getLayoutParams().height += insetBottom;
                            v.requestLayout();
                            hasAppendLayoutHeightFlag |= FLAG_APPLY_BOTTOM;
                        }
                    }

                    //还需要消费事件
                    if (hasFlag(consumeFlag, FLAG_CONSUME_BOTTOM)) {
                        // Zeroes the system window bottom inset, although the value applied above
                        // was the stable bottom inset; the two can differ while a keyboard is
                        // shown.
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                insets.getSystemWindowInsetTop(),
                                insets.getSystemWindowInsetRight(),
                                0
                        );
                    }
                }

                // When no flagged side had a positive inset, padding is left as the view already
                // had it.
                if (paddingChanged) {
                    v.setPadding(targetPaddingLeft, targetPaddingTop, targetPaddingRight, targetPaddingBottom);
                }

                return insets;
            }
        });

        if (requestInsect) {
            // A detached view cannot receive a dispatch yet, so the request is deferred to the
            // attach hook; removing before adding keeps a single registration when apply is called
            // repeatedly.
            if (ViewCompat.isAttachedToWindow(targetView)) {
                ViewCompat.requestApplyInsets(targetView);
            } else {
                targetView.removeOnAttachStateChangeListener(requestApplyInsertListener);
                targetView.addOnAttachStateChangeListener(requestApplyInsertListener);
            }
        }
        return this;
    }

    private boolean hasFlag(int target, int indicate) {
        // True only when every bit of indicate is set in target; with indicate 0 it is always
        // true.
        return (target & indicate) == indicate;
    }
}
