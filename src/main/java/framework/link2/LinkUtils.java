package framework.link2;

import android.content.Context;

import melrelor.linkutil.SharedPrefsCache;

/**
 * The link helpers under the names the framework link classes call them by; the work is done by
 * melrelor.linkutil.LinkUtils.
 */
public final class LinkUtils {

    private LinkUtils() {
    }

    /**
     * The link SDK's own preferences.
     */
    public static SharedPrefsCache.SharedPrefsHandle getPreferenceEntry(Context context) {
        return melrelor.linkutil.LinkUtils.getPrefs(context);
    }

    public static String getLinkProcessName(Context context) {
        return melrelor.linkutil.LinkUtils.getLinkProcessName(context);
    }

    public static void executeOnSecondaryExecutor(Runnable runnable) {
        melrelor.linkutil.LinkUtils.executeOnSecondary(runnable);
    }

    public static boolean isScreenOn(Context context) {
        return melrelor.linkutil.LinkUtils.isScreenOn(context);
    }
}
