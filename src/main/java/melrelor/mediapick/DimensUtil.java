package melrelor.mediapick;

import android.content.Context;

/**
 * Converts dp to pixels with the display's density.
 */
public final class DimensUtil {

    private DimensUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
