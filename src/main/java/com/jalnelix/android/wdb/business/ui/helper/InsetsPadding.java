/*
 * Holds a view's base padding and adds system inset values to the sides selected by WDBEdgeToEdge
 * edge flags.
 */
package com.jalnelix.android.wdb.business.ui.helper;

/**
 * Define paddings.
 */
public final class InsetsPadding {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public InsetsPadding(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Bounds amount to the range 0 to limit; e.g. clamp(120, 48) gives 48, clamp(-5, 48) gives 0,
     * and a negative limit gives 0.
     */
    static int clamp(int amount, int limit) {
        return Math.max(0, Math.min(amount, limit));
    }

    /**
     * Compute final paddings.
     */
    public int[] computePadding(int edgeFlags,
                                int systemLeftInset, int systemTopInset, int systemRightInset, int systemBottomInset) {
        // Result order is left, top, right, bottom. Negative insets count as zero and unflagged
        // sides keep the base padding; e.g. base top 8, flags TOP, top inset 24 gives 32, and with
        // flags 0 every side equals the base.
        int[] result = new int[4];
        result[0] = this.left + ((edgeFlags & WDBEdgeToEdge.LEFT) != 0 ? Math.max(0, systemLeftInset) : 0);
        result[1] = this.top + ((edgeFlags & WDBEdgeToEdge.TOP) != 0 ? Math.max(0, systemTopInset) : 0);
        result[2] = this.right + ((edgeFlags & WDBEdgeToEdge.RIGHT) != 0 ? Math.max(0, systemRightInset) : 0);
        result[3] = this.bottom + ((edgeFlags & WDBEdgeToEdge.BOTTOM) != 0 ? Math.max(0, systemBottomInset) : 0);
        return result;
    }

}
