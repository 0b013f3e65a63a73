package melrelor.util7;

import android.os.Build;

/**
 * System version checks of the storage helpers.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    /**
     * Android 4.3 (API 18) or later, where StatFs reports byte counts directly.
     */
    public static boolean isJellyBeanMr2OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
