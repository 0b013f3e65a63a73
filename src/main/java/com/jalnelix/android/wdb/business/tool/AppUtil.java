package com.jalnelix.android.wdb.business.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;

import java.util.List;
import java.util.UUID;

/**
 * App-wide helpers of the business layer: application context, screen sizes, network state,
 * price typefaces, clipboard and process information.
 */
public final class AppUtil {
    private AppUtil() {}

    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;

    public static Context getAppContext() {
        return Globals.getApplication();
    }

    public static boolean isMainProcess(Context context) {
        String name = getCurrentProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return null;
    }

    public static boolean is64Process() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Process.is64Bit();
    }

    public static boolean is64Device() {
        return Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static boolean hasNetWork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    /** The app's version name. */
    public static String getAppVersion() {
        return getAppVersion(getAppContext());
    }

    public static String getAppVersion(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Screen width at natural orientation, measured once. */
    public static int getScreenWidth(Context context) {
        if (sScreenWidth == 0) {
            measureScreen(context);
        }
        return sScreenWidth;
    }

    /** Screen height at natural orientation, measured once. */
    public static int getScreenHeight(Context context) {
        if (sScreenHeight == 0) {
            measureScreen(context);
        }
        return sScreenHeight;
    }

    private static void measureScreen(Context context) {
        if (context == null) {
            context = getAppContext();
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display d = wm.getDefaultDisplay();
        d.getRealMetrics(dm);
        int rotation = d.getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            sScreenWidth = dm.widthPixels;
            sScreenHeight = dm.heightPixels;
        } else {
            sScreenWidth = dm.heightPixels;
            sScreenHeight = dm.widthPixels;
        }
    }

    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /** The number font of prices (regular). */
    public static Typeface getmPriceTypeface() {
        return FontUtils.getNormalNumberFontTypeFace(getAppContext());
    }

    /** The number font of prices in the given style: Typeface.BOLD gives the bold face. */
    public static Typeface getWDTypeface(int style) {
        return style == Typeface.BOLD ? FontUtils.getBoldNumberFontTypeFace(getAppContext())
                : FontUtils.getNormalNumberFontTypeFace(getAppContext());
    }

    public static void setTypeface(int style, TextView... views) {
        if (views == null) {
            return;
        }
        Typeface typeface = getWDTypeface(style);
        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }

    public static void copyToClipboard(String content) {
        ClipboardManager cm = (ClipboardManager) getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, content == null ? "" : content));
        }
    }

    /** How many times sub occurs in str. */
    public static int countStr(String str, String sub) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(sub)) {
            return 0;
        }
        int count = 0;
        int index = 0;
        while ((index = str.indexOf(sub, index)) != -1) {
            count++;
            index += sub.length();
        }
        return count;
    }

    public static String generatUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Activity getTopActivity() {
        Application app = Globals.getApplication();
        if (app instanceof KDApplication) {
            return ((KDApplication) app).getTopicActivity();
        }
        return null;
    }

    public static class DensityUtil {
        public static int dip2px(Context context, float dpValue) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }

        public static int dpToPx(Context context, float dpValue) {
            return dip2px(context, dpValue);
        }

        public static int px2dip(Context context, float pxValue) {
            float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        }
    }
}
