package com.jalnelix.android.wdb.business.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and navigation bar of the app's screens: colours, translucent (content drawn under the
 * bar) and the light (dark icons) or dark (light icons) theme of the bar.
 */
public final class WDBStatusBarUtils {
    private WDBStatusBarUtils() {}

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Solid status bar of the given colour, content below it. */
    public static void setColor(Activity activity, int color) {
        Window window = window(activity);
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Content drawn under a transparent status bar. */
    public static void transparentStatusBar(Activity activity) {
        translucent(activity, Color.TRANSPARENT);
    }

    /** Dark icons on the status bar, the bar's colour and layout unchanged. */
    public static void setLightTheme(Activity activity) {
        setLightIcons(activity, false);
    }

    /** Dark icons on a translucent status bar of the given colour (0 for transparent). */
    public static void setLightThemeTranslucent(Activity activity, int statusBarColor) {
        translucent(activity, statusBarColor);
        setLightIcons(activity, false);
    }

    /** As {@link #setLightThemeTranslucent(Activity, int)}, with the navigation bar's colour. */
    public static void setLightThemeTranslucent(Activity activity, int statusBarColor, int navigationBarColor) {
        setLightThemeTranslucent(activity, statusBarColor);
        Window window = window(activity);
        if (window != null) {
            window.setNavigationBarColor(navigationBarColor);
        }
    }

    /** Light icons on a translucent status bar of the given colour (0 for transparent). */
    public static void setDarkThemeTranslucent(Activity activity, int statusBarColor) {
        translucent(activity, statusBarColor);
        setLightIcons(activity, true);
    }

    /** Navigation bar of the given colour with dark buttons. */
    public static void setLightThemeNavBar(Activity activity, int color) {
        navBar(activity, color, true);
    }

    /** Navigation bar of the given colour with light buttons. */
    public static void setDarkThemeNavBar(Activity activity, int color) {
        navBar(activity, color, false);
    }

    private static Window window(Activity activity) {
        return activity == null || activity.isFinishing() ? null : activity.getWindow();
    }

    private static void translucent(Activity activity, int color) {
        Window window = window(activity);
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(color);
    }

    private static void setLightIcons(Activity activity, boolean lightIcons) {
        Window window = window(activity);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = lightIcons ? flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    private static void navBar(Activity activity, int color, boolean darkButtons) {
        Window window = window(activity);
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = darkButtons ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
