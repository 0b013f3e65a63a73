/*
 * Computes a reduced bitmap size by dividing the width by the scale, rounding it up to a multiple
 * of 64 unless alignment is disabled, and deriving the height from the width's resulting ratio so
 * the aspect ratio holds. Size is an immutable value pair with equality.
 */
package com.jalnelix.android.lib;

import java.util.Objects;

public class SizeCalculator {
    private final float scale;
    private final boolean alignmentDisabled;
    /**
     * Scaled widths are padded up to a multiple of this value.
     */
    private static final int ALIGNMENT = 64;

    public SizeCalculator(float scale) {
        this(scale, false);
    }

    public SizeCalculator(float scale, boolean alignmentDisabled) {
        this.scale = scale;
        this.alignmentDisabled = alignmentDisabled;
    }

    /**
     * Example with scale 4: 1000x500 gives width ceil(250)=250, aligned to 256. The ratio is then
     * 1000/256=3.90625, and the height is ceil(500/3.90625)=128.
     */
    Size calculateSize(int width, int height) {
        float toScale = (float) width;
        int outWidth = this.alignDimension(this.scaleDimension(toScale));
        float outScale = toScale / (float) outWidth;
        int outHeight = (int) Math.ceil(height / outScale);
        return new Size(outWidth, outHeight);
    }

    Size scaleSize(Size originalSize) {
        return this.calculateSize(originalSize.width, originalSize.height);
    }

    /**
     * With a positive scale, any positive dimension scales to at least 1 because of ceil, so a
     * zero width or height triggers this.
     */
    boolean isDegenerate(int width, int height) {
        return this.scaleDimension((float) height) == 0 || this.scaleDimension((float) width) == 0;
    }

    /**
     * For example, 250 has residual 58 and becomes 256, while 128 stays 128.
     */
    private int alignDimension(int value) {
        if (this.alignmentDisabled) {
            return value;
        } else {
            int residual = value % ALIGNMENT;
            return residual == 0 ? value : value - residual + ALIGNMENT;
        }
    }

    private int scaleDimension(float value) {
        // Rounds up, so 1001 with scale 4 gives 250.25 and then 251.
        return (int) Math.ceil((double) (value / this.scale));
    }

    static class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(final Object o) {
            // Because getClass is compared, a subclass instance never equals a plain Size.
            if (o == null || getClass() != o.getClass()) return false;
            final Size size = (Size) o;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            return Objects.hash(width, height);
        }

        @Override
        public String toString() {
            return "Size{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
