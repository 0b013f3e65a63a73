package com.jalnelix.android.wdb.business.tool;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Outline providers that round or shade a view (its shadow takes the outline's alpha). */
public final class WDBOutLine {
    private WDBOutLine() {}

    /** The view's bounds with rounded corners of the given radius. */
    public static class OutlineRoundRect extends ViewOutlineProvider {
        private final float radius;
        private final float alpha;

        public OutlineRoundRect(float radius, float alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            outline.setAlpha(alpha);
        }
    }

    /** The view's bounds. */
    public static class OutlineRect extends ViewOutlineProvider {
        private final float alpha;

        public OutlineRect(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRect(0, 0, view.getWidth(), view.getHeight());
            outline.setAlpha(alpha);
        }
    }

    /** The outline of the view's background drawable, or its bounds when it has none. */
    public static class OutlineBackground extends ViewOutlineProvider {
        private final float alpha;

        public OutlineBackground(float alpha) {
            this.alpha = alpha;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            if (view.getBackground() != null) {
                view.getBackground().getOutline(outline);
            } else {
                outline.setRect(0, 0, view.getWidth(), view.getHeight());
            }
            outline.setAlpha(alpha);
        }
    }
}
