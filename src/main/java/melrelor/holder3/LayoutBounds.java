package melrelor.holder3;

/**
 * Pure layout calculations for image span bounds.
 */
final class LayoutBounds {

    private LayoutBounds() {
    }

    /**
     * Computes the effective font bounds after centering a drawable inside a line.
     *
     * @param fontAscent base font ascent
     * @param fontDescent base font descent
     * @param fontTop base font top
     * @param fontBottom base font bottom
     * @param emojiHeight drawable height
     * @return expanded bounds
     */
    static FontBounds computeBounds(
            int fontAscent,
            int fontDescent,
            int fontTop,
            int fontBottom,
            int emojiHeight) {
        // Centers the drawable on the text's middle. Bounds only grow, never shrink. Example:
        // ascent -28, descent 8, height 40 gives centeredTop (-20)/2 - 20 = -30 and centeredBottom
        // 10, so ascent becomes -30 and descent 10.
        int centeredTop = (fontAscent + fontDescent) / 2 - emojiHeight / 2;
        int centeredBottom = centeredTop + emojiHeight;
        return new FontBounds(
                Math.min(fontAscent, centeredTop),
                Math.max(fontDescent, centeredBottom),
                Math.min(fontTop, centeredTop),
                Math.max(fontBottom, centeredBottom)
        );
    }

    static final class FontBounds {

        final int ascent;
        final int descent;
        final int top;
        final int bottom;

        FontBounds(int ascent, int descent, int top, int bottom) {
            this.ascent = ascent;
            this.descent = descent;
            this.top = top;
            this.bottom = bottom;
        }
    }

}
