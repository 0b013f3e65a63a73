package framework.util;

import android.content.Context;

/**
 * dp to pixel conversion of the media picker lists.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
