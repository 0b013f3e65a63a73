/*
 * Rescales display density so the screen width spans a fixed number of dp, 375 by default, and can
 * restore the system density. adaptScreen writes the new density, scaled density and dpi into both
 * the activity's metrics and the app context's metrics. cancelAdaptScreen copies the system values
 * back into both. The no-argument forms act on the top activity from the application and do
 * nothing when none is found.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.jalnelix.android.wdb.business.tool.AppUtil;

public class ScreenAdaptUtil {


    public static final int WDB_UI_WIDTH = 375;

    public static void adaptScreen() {
        Activity activity = getTopActivity();
        adaptScreen(activity, WDB_UI_WIDTH);
    }

    public static void cancelAdaptScreen() {
        Activity activity = getTopActivity();
        cancelAdaptScreen(activity);
    }

    public static boolean isAdaptScreen() {
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics phoneDisplayMetrics = AppUtil.getAppContext().getResources().getDisplayMetrics();

        // True while the app density differs from the system density; after a 1125-pixel-wide
        // screen with system density 3 is adapted, 1125/375 equals 3 and this reports false.
        return systemDisplayMetrics.density != phoneDisplayMetrics.density;
    }


    public static void adaptScreen(Activity activity, int targetDensityWidth) {
        if (activity == null) {
            return;
        }
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics phoneDisplayMetrics = AppUtil.getAppContext().getResources().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = activity.getResources().getDisplayMetrics();

        // Example: 1080 px wide at target 375 gives density 2.88; with a system font scale ratio
        // of 1, scaledDensity is also 2.88, and densityDpi is 160 x 2.88 = 460.8, truncated to
        // 460.
        appDisplayMetrics.density = appDisplayMetrics.widthPixels / (float) targetDensityWidth;
        appDisplayMetrics.scaledDensity = appDisplayMetrics.density * (systemDisplayMetrics.scaledDensity / systemDisplayMetrics.density);
        appDisplayMetrics.densityDpi = (int) (160 * appDisplayMetrics.density);

        // The app context gets the same values, and isAdaptScreen later compares them with the
        // system's.
        phoneDisplayMetrics.density = appDisplayMetrics.density;
        phoneDisplayMetrics.scaledDensity = appDisplayMetrics.scaledDensity;
        phoneDisplayMetrics.densityDpi = appDisplayMetrics.densityDpi;
    }

    public static void cancelAdaptScreen(Activity activity) {
        // Without an activity, the app context's metrics are not restored either.
        if (activity == null) {
            return;
        }
        DisplayMetrics systemDisplayMetrics = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics phoneDisplayMetrics = AppUtil.getAppContext().getResources().getDisplayMetrics();
        DisplayMetrics appDisplayMetrics = activity.getResources().getDisplayMetrics();

        appDisplayMetrics.density = systemDisplayMetrics.density;
        appDisplayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity;
        appDisplayMetrics.densityDpi = systemDisplayMetrics.densityDpi;

        phoneDisplayMetrics.density = systemDisplayMetrics.density;
        phoneDisplayMetrics.scaledDensity = systemDisplayMetrics.scaledDensity;
        phoneDisplayMetrics.densityDpi = systemDisplayMetrics.densityDpi;
    }

    public static Activity getTopActivity() {
        try {
            Application app = Globals.getApplication();
            // Only a KDApplication can supply the top activity; any other application, or an
            // exception, yields null.
            if (app instanceof KDApplication) {
                return ((KDApplication) app).getTopicActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
