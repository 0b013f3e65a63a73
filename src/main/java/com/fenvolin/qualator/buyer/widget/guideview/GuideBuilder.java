package com.fenvolin.qualator.buyer.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Sets up a {@link GuideView}: the view to point at, how dark the mask is, whether the highlighted view
 * and the area outside it take touches, the style that draws the tip, and who hears when the guide
 * shows and goes.
 */
public class GuideBuilder {

    /** Told when the guide appears and when it is gone. */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    /** The tip shown beside the highlighted view. */
    public interface Style {
        View getView(LayoutInflater inflater);

        /** Where the tip goes: {@link #ANCHOR_BELOW} or {@link #ANCHOR_ABOVE} the target. */
        int getAnchor();

        /** Horizontal offset of the tip from the target's left edge, in pixels. */
        int getXOffset();

        int getYOffset();
    }

    public static final int ANCHOR_BELOW = 0;
    public static final int ANCHOR_ABOVE = 1;

    private final Configuration configuration = new Configuration();
    private OnVisibilityChangedListener listener;
    private Style style;

    public GuideBuilder setTargetView(View target) {
        configuration.targetView = target;
        return this;
    }

    /** Mask darkness, 0 (clear) to 255 (opaque). */
    public GuideBuilder setAlpha(int alpha) {
        configuration.maskAlpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /** True: the mask also covers the highlighted view, so it takes no touches while the guide shows. */
    public GuideBuilder setOverlayTarget(boolean overlay) {
        configuration.ignoreOverlap = overlay;
        return this;
    }

    /** True: touches outside the highlight reach the page under the guide. */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        configuration.outsideClickable = touchable;
        return this;
    }

    public GuideBuilder setHighlightPadding(int padding) {
        configuration.paddingLeft = padding;
        configuration.paddingTop = padding;
        configuration.paddingRight = padding;
        configuration.paddingBottom = padding;
        return this;
    }

    public GuideBuilder setListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setStyle(Style style) {
        this.style = style;
        return this;
    }

    public GuideView create() {
        return new GuideView(configuration, style, listener);
    }
}
