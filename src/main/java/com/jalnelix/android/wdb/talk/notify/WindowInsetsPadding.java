/*
 * Adds window insets to a view's padding through an insets listener. applyTo captures the current
 * padding as a base, installs the listener, and requests insets now or, if the view is not yet
 * attached, once it attaches. Each dispatch recomputes the padding from that base, so repeated
 * dispatches don't stack, while a fixed height grows by the inset only once per side. Apply flags
 * choose the sides, top by default; consume flags zero a handled side for views further down.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class WindowInsetsPadding {
    private final View view;
    private boolean enabled = true;
    private int consumeFlags = 0;
    /**
     * Compared against the FLAG_ bits; the MODE_ constants have the same values.
     */
    private int applyFlags = MODE_TOP;
    /**
     * Sides whose height has already been enlarged, so later dispatches don't enlarge it again.
     */
    private int appliedFlags = 0;
    /**
     * Base padding the inset is added to; when this is null, the inset alone becomes the padding.
     */
    private Rect paddingRect;

    public static final int FLAG_TOP = 0x01;
    public static final int FLAG_BOTTOM = 0x02;

    public static final int MODE_TOP = 0x01;
    public static final int MODE_BOTTOM = 0x02;

    public static WindowInsetsPadding applyTo(View view) {
        return new WindowInsetsPadding(view).capturePadding().applyInsets();
    }

    public WindowInsetsPadding(View view) {
        this.view = view;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public WindowInsetsPadding setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public int getConsumeFlags() {
        return consumeFlags;
    }

    public WindowInsetsPadding setConsumeFlags(int consumeFlags) {
        this.consumeFlags = consumeFlags;
        return this;
    }

    public int getApplyFlags() {
        return applyFlags;
    }

    public WindowInsetsPadding setApplyFlags(int applyFlags) {
        this.applyFlags = applyFlags;
        return this;
    }

    public WindowInsetsPadding setPaddingRect(Rect paddingRect) {
        this.paddingRect = paddingRect;
        return this;
    }

    public WindowInsetsPadding capturePadding() {
        Rect cachedPaddingRect = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        setPaddingRect(cachedPaddingRect);
        return this;
    }

    public View getView() {
        return view;
    }

    public WindowInsetsPadding applyInsets() {
        return setupInsetsListener(true);
    }

    public WindowInsetsPadding setupInsetsListener(boolean apply) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Insets have arrived, so the pending attach listener is removed.
                view.removeOnAttachStateChangeListener(attachListener);
                boolean needInvalidated = false;
                int top = v.getPaddingTop();
                int left = v.getPaddingLeft();
                int right = v.getPaddingRight();
                int bottom = v.getPaddingBottom();
                // The top uses the current system window inset, the bottom the stable inset.
                int topInset = insets.getSystemWindowInsetTop();
                int bottomInset = insets.getStableInsetBottom();

                if (hasFlag(applyFlags, FLAG_TOP) && topInset > 0) {
                    // For example, a captured top of 8 px and a 24 px status bar give 32 px,
                    // whatever the padding is at the moment.
                    top = paddingRect != null ? paddingRect.top + topInset : topInset;

                    // Only a positive height in pixels is enlarged; MATCH_PARENT and WRAP_CONTENT
                    // are negative and stay as they are. A 48 px bar becomes 72 px with a 24 px
                    // inset.
                    if (v.getLayoutParams() != null && v.getLayoutParams().height > 0 && !hasFlag(appliedFlags, FLAG_TOP)) {
                        v.getLayoutParams().height += topInset;
                        v.requestLayout();
                        appliedFlags |= FLAG_TOP;
                    }

                    // Consuming passes on insets with the top set to 0 and the other sides
                    // unchanged.
                    if (hasFlag(consumeFlags, FLAG_TOP)) {
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                0,
                                insets.getSystemWindowInsetRight(),
                                insets.getSystemWindowInsetBottom());
                    }
                    needInvalidated = true;
                }

                if (hasFlag(applyFlags, FLAG_BOTTOM) && bottomInset > 0) {
                    bottom = paddingRect != null ? paddingRect.bottom + bottomInset : bottomInset;
                    if (v.getLayoutParams() != null && v.getLayoutParams().height > 0 && !hasFlag(appliedFlags, FLAG_BOTTOM)) {
                        v.getLayoutParams().height += bottomInset;
                        v.requestLayout();
                        appliedFlags |= FLAG_BOTTOM;
                    }

                    if (hasFlag(consumeFlags, FLAG_BOTTOM)) {
                        insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                                insets.getSystemWindowInsetTop(),
                                insets.getSystemWindowInsetRight(),
                                0);
                    }
                    needInvalidated = true;
                }

                // Padding is set only when a side used an inset, so zero insets leave the view
                // untouched.
                if (needInvalidated) {
                    v.setPadding(left, top, right, bottom);
                }
                return insets;
            }
        });

        if (apply) {
            if  (ViewCompat.isAttachedToWindow(view)) {
                ViewCompat.requestApplyInsets(view);
            } else {
                // Removing before adding keeps a single registration when this is called again
                // before the view attaches.
                view.removeOnAttachStateChangeListener(attachListener);
                view.addOnAttachStateChangeListener(attachListener);
            }
        }
        return this;
    }

    /**
     * True only when every bit of flag is set.
     */
    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    private View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ViewCompat.requestApplyInsets(v);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {

        }
    };
}
