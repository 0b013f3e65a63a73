package melrelor.admin;

import android.content.Context;
import android.content.res.Configuration;
import com.jalnelix.android.wdb.melrelor.activity.WDBLivePullActivity;

/**
 * Small helpers of the live room screens.
 */
public final class LiveUtils {
    private LiveUtils() {
    }

    /**
     * The live room knows whether it shows a landscape stream; any other screen is landscape when
     * its configuration says so.
     */
    public static boolean isLiveLandscape(Context context) {
        if (context instanceof WDBLivePullActivity) {
            return ((WDBLivePullActivity) context).isLiveLandScape();
        }
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
