/*
 * Static helpers with no framework dependency: layout size constants, a request timeout derived
 * from seconds, integer spacing arithmetic for dividing a width into cells, a three-criterion size
 * filter, a fallback empty-state text and a scale factor.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * Framework-free gift geometry and filtering helpers.
 */
public final class PurpleVGiftUtils {
    /**
     * The floor for computeTimeoutMs, also used when no positive number of seconds is given.
     */
    public static final int MIN_TIMEOUT_MS = 4000;
    public static final int GIFT_PANEL_WIDTH = 330;
    public static final int GIFT_ICON_SIZE = 24;
    public static final int GIFT_ROW_GAP = 4;
    public static final int GIFT_COL_GAP = 6;
    public static final int GIFT_TEXT_SIZE = 13;
    public static final int BADGE_SIZE = 24;
    public static final int BADGE_MARGIN = 8;
    public static final int BADGE_PADDING = 4;
    public static final int COUNT_TEXT_SIZE = 14;
    public static final int COUNT_BOX_WIDTH = 38;
    public static final int COUNT_BOX_HEIGHT = 10;
    public static final int COUNT_BOX_GAP = 6;
    public static final int EFFECT_ICON_SIZE = 32;
    public static final int EFFECT_ICON_GAP = 20;
    public static final int EFFECT_TEXT_GAP = 10;
    public static final int EFFECT_BORDER = 6;
    public static final int EFFECT_RADIUS = 32;
    public static final int EFFECT_PADDING = 24;
    /** 次数用完时的默认提示文案。 */
    private static final String DEFAULT_EMPTY_TEXT = "该礼物次数已用完～";
    public static final int TOAST_PADDING = 16;
    public static final int TOAST_GAP = 12;
    public static final int TOAST_WIDTH = 46;
    public static final int TOAST_HEIGHT = 54;
    public static final int GIFT_BANNER_HEIGHT = 54;
    public static final int GIFT_CARD_HEIGHT = 74;
    public static final int MIN_STEP = 1;
    public static final int MIN_COUNT = 2;

    /**
     * Added on top of the requested seconds.
     */
    private static final int PADDING_MS = 1000;

    private PurpleVGiftUtils() {
    }

    /** timeout + 1s，最小 4s。 */
    public static long computeTimeoutMs(int forTimeoutSeconds) {
        // Example: 5 s gives 5000 + 1000 = 6000 ms, 2 s gives 3000 which is raised to the 4000
        // floor, and 0 or a negative value gives 4000. Seconds are widened to long before
        // multiplying, so large inputs cannot overflow int.
        long seconds = Math.max(0, forTimeoutSeconds);
        long timeoutMs = seconds <= 0
                ? MIN_TIMEOUT_MS
                : seconds * 1000L + PADDING_MS;
        return Math.max(MIN_TIMEOUT_MS, timeoutMs);
    }

    public static int computeStep(int spacing, int count, int width) {
        if (count > 1 && spacing > 0 && width > 0) {
            // Example: spacing 2, count 3, width 300 gives a cell of 100, then 2 * 100 / 2 = 100.
            // Each division truncates, and the multiplication is done in int.
            return spacing * (width / count) / (count - 1);
        }
        return 0;
    }

    /**
     * <p>每格宽度 (width / count) 减去 {@link #computeStep} 的结果。
     */
    public static int computeRemainder(int spacing, int count, int width) {
        if (count > 1 && width > 0) {
            // Example: spacing 1, count 4, width 300 gives a cell of 75, a step of 1 * 75 / 3 = 25
            // and a remainder of 50. With spacing zero or less the step is 0, so the whole cell
            // width is returned.
            return width / count - computeStep(spacing, count, width);
        }
        return 0;
    }

    public static int halve(int value) {
        if (value <= 0) {
            return 0;
        }
        // Integer halving that rounds positive values down, so 7 gives 3, while zero and negatives
        // give 0.
        return value * 1 / 2;
    }

    public static boolean matchesFilter(int predicateValue, int borderSize,
                                        int radiusSize,
                                        int giftWidth,
                                        int giftHeight,
                                        int giftComboCount) {
        // Each non-positive criterion acts as a wildcard. The border is halved before it is
        // compared with the height, so border 10 requires height 5, and border 1 halves to 0 and
        // matches any height.
        int stepValue = borderSize > 0 ? borderSize / 2 : 0;
        if (predicateValue > 0 && predicateValue != giftWidth) {
            return false;
        }
        if (stepValue > 0 && stepValue != giftHeight) {
            return false;
        }
        // A non-positive radius accepts any combo count; otherwise the two must be equal.
        return radiusSize <= 0 || radiusSize == giftComboCount;
    }

    /** 空态文案兜底：null 或 trim 后为空返回 "该礼物次数已用完～"。 */
    public static String orDefaultText(String value) {
        // Whitespace-only text also falls back to the default, while non-empty text is returned
        // untrimmed.
        if (value == null || value.trim().length() == 0) {
            return DEFAULT_EMPTY_TEXT;
        }
        return value;
    }

    /** 缩放比例(false=1.0, true=1.173913)。 */
    public static float selectScale(boolean enabled) {
        // Returns the fixed factor when enabled and 1 otherwise.
        return enabled ? 1.173913F
                : 1F;
    }
}
