package com.jalnelix.android.wdb.business.ui.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;

/** The colour a tab's text takes between its two states while the pager is dragged. */
public final class GradientColorUtil {
    private GradientColorUtil() {}

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

    /** fromColor at fraction 0, toColor at 1 (fraction clamped to 0..1). */
    public static int caculateColor(Context context, int fromColor, int toColor, float fraction) {
        float f = Math.min(1f, Math.max(0f, fraction));
        return (Integer) EVALUATOR.evaluate(f, fromColor, toColor);
    }
}
