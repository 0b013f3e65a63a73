/*
 * Adds text height to the padding (negative padding counts as zero), rounds up and clamps to
 * 1..maxLines; 20.2 + 4 + (-3) gives ceil(24.2) = 25.
 */
package com.jalnelix.android.wdb.melrelor.subtitle;

/** 字幕行数推导，基于测量得到的文字高度和上下 padding。 */
final class LineCalculator {
    private LineCalculator() {}

    static int computeLineCount(float textHeight, float paddingTop, float paddingBottom, int maxLines) {
        float h = textHeight + Math.max(0f, paddingTop) + Math.max(0f, paddingBottom);
        return Math.max(1, Math.min((int) Math.ceil(h), maxLines));
    }
}
