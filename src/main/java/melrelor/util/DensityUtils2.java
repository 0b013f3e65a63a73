package melrelor.util;

import android.content.Context;

/**
 * dp to pixel conversion of the media chooser lists.
 */
public final class DensityUtils2 {

    private DensityUtils2() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
