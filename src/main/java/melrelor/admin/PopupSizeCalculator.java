package melrelor.admin;

/**
 * Sizes and places the live room's "more" popup: a column of rows shown just above its anchor,
 * centred on it.
 */
public final class PopupSizeCalculator {

    private PopupSizeCalculator() {
    }

    /**
     * The popup's height for {@code rows} rows of {@code itemHeightPx}, with {@code gapPx}
     * between rows.
     */
    public static int calculatePopupHeight(int rows, int itemHeightPx, int gapPx) {
        if (rows <= 0) {
            return 0;
        }
        return rows * itemHeightPx + (rows - 1) * gapPx;
    }

    /**
     * The clear-screen row's top margin: a gap below the translate row when that row shows,
     * none when the clear-screen row is the first.
     */
    public static int calculateTopMargin(boolean translateRowShown, int gapPx) {
        return translateRowShown ? gapPx : 0;
    }

    /**
     * The horizontal offset that centres the popup on its anchor.
     */
    public static int calculateOffsetX(int anchorWidth, int popupWidth) {
        return (anchorWidth - popupWidth) / 2;
    }

    /**
     * The vertical offset (for showAsDropDown) that puts the popup above its anchor, a further
     * {@code spacingPx} higher.
     */
    public static int calculateOffsetY(int anchorHeight, int popupHeight, int spacingPx) {
        return -(anchorHeight + popupHeight + spacingPx);
    }
}
