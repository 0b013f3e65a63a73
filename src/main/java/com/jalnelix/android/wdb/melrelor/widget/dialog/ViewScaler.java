package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.view.View;

final class ViewScaler {
    // Design width in dp that layouts are drawn against.
    private static final float SCALE_DESIGN_WIDTH = 375F;

    private ViewScaler() {
    }

    static void scaleToDesign(View root) {
        if (root == null) {
            return;
        }
        // Deferred until after layout, because getWidth is 0 before the first measure.
        root.post(() -> applyScale(root));
    }

    // Scales the view around its center so the design width fills its measured width.
    static void applyScale(View root) {
        int width = root.getWidth();
        if (width <= 0) {
            return;
        }
        float density = root.getResources().getDisplayMetrics().density;
        // Example: 1080 px wide at density 3 gives 1080 / (375 × 3) = 0.96.
        float scale = width / (SCALE_DESIGN_WIDTH * density);
        root.setPivotX(width / 2F);
        root.setPivotY(root.getHeight() / 2F);
        root.setScaleX(scale);
        root.setScaleY(scale);
    }
}
