/*
 * Computes an effect canvas size from the video, player and target dimensions. Every path except
 * the one for a non-positive video size returns a width and height that are multiples of 4 and at
 * least 4.
 */
package com.jalnelix.android.wdb.melrelor.widget.effect;

/**
 * 特效画布尺寸计算工具。
 *
 * <p>{@link #MAX_SCALE} 把 enlarge 比例限制在 1.5x。
 */
public final class EffectSizeUtil {
    /** enlargeScale 上限。 */
    private static final double MAX_SCALE = 1.5;

    private EffectSizeUtil() {
    }

    /**
     * 画布尺寸（宽、高），计算结果对齐到 4 的倍数。
     */
    public static final class Size2 {
        public final int width;
        public final int height;
        private Size2(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static Size2 computeSize(int videoWidth, int playerWidth, int videoHeight,
                                    int targetWidth, int targetHeight) {
        // Non-positive video sizes skip alignment and are only clamped to zero.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new Size2(Math.max(0, videoWidth), Math.max(0, videoHeight));
        }
        if (targetWidth <= 0 || targetHeight <= 0) {
            return new Size2(ceilToMultipleOf4(videoWidth), ceilToMultipleOf4(videoHeight));
        }
        // A video no wider than the player keeps its own width, and the height follows the target
        // aspect ratio.
        if (videoWidth <= playerWidth) {
            int width = ceilToMultipleOf4(videoWidth);
            return new Size2(width,
                    ceilToMultipleOf4(width * (double) targetHeight / targetWidth));
        }
        double xEnlargeScale = videoWidth / (double) targetWidth;
        double yEnlargeScale = videoHeight / (double) targetHeight;
        // The scale is the smaller axis ratio times 1.5, but never above the width ratio. For
        // example, a 1200x600 video with a 400x400 target gives min(1.5*1.5, 3) = 2.25, so the
        // width is 900 and the height is 900.
        double enlargeScale = Math.min(Math.min(xEnlargeScale, yEnlargeScale) * MAX_SCALE, xEnlargeScale);
        int enlargedWidth = (int) (enlargeScale * targetWidth);
        // 向下取整到 4 的倍数，最小为 4。
        enlargedWidth = Math.max(4, (enlargedWidth >> 2) << 2);
        int enlargedHeight = ceilToMultipleOf4(enlargedWidth * (double) targetHeight / targetWidth);
        return new Size2(enlargedWidth, enlargedHeight);
    }

    /** 向上对齐到 4 的倍数，最小为 4。 */
    private static int ceilToMultipleOf4(double value) {
        // For example, 1919.2 rounds up to 1920, and 0 gives 4.
        return Math.max(4, ((int) Math.ceil(value / 4)) << 2);
    }
}
