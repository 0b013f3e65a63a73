/*
 * Reports three values to the page: the status bar height and the bottom navigation bar height,
 * both converted from pixels to dp, and whether the screen has a top-center cutout.
 * reportBarHeights gathers them. isConcaveScreen finds a decor view and tests each DisplayCutout
 * rect with judgeConcaveScreen. getBottomStatusHeight returns the system navigation_bar_height
 * only when checkNavigationBarShow says the device has a virtual bar and isNavigationBarVisible
 * sees screen height withheld from the app. The static helpers take any Context and keep no state.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   :获取状态栏、底部导航栏高度及是否刘海屏
 */
@JSBridgeInject
public class StatusBarHeightPlugin extends BaseActivityPlugin{

    private static final String TAG = "GetBarHeightPlugin";

    public StatusBarHeightPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("statusBarHeight");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback mCallback) {
        if ("statusBarHeight".equals(identifier)) {
            reportBarHeights(params, mCallback);
        }
    }

    /**
     * 获取statusBar和 homeBar高度
     * @param params
     * @param mCallback
     */
    private void reportBarHeights(JSONObject params, ICallback mCallback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both height helpers return pixels, and px2dip turns them into dp so the page
            // receives density-independent values.
            int statusBarHeightFromCache = AppUtil.DensityUtil.px2dip(getContext(), WDBStatusBarUtils.getStatusBarHeight(getContext()));
            int homeBarHeightFromCache = AppUtil.DensityUtil.px2dip(getContext(), getBottomStatusHeight(getContext()));
            jsonObject.put("statusBarHeight", statusBarHeightFromCache);
            jsonObject.put("homeBarHeight", homeBarHeightFromCache);
            // The cutout flag is sent as the string "1" or "0", not as a JSON boolean.
            jsonObject.put("isConcaveScreen", isConcaveScreen(getContext()) ? "1" : "0");
            mCallback.onSuccess(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            mCallback.onFail("");
        }
    }

    /**
     * 判断设备是否是刘海屏
     *
     * @param context
     * @return
     */
    public static boolean isConcaveScreen(Context context) {
        View rootView = null;
        try {
            // An Activity context supplies its own window. Otherwise the top Activity from
            // KDApplication is used, and the instanceof check there also rejects null.
            if (context instanceof Activity) {
                rootView = (((Activity) context).getWindow()).getDecorView();
            } else {
                Application application = Globals.getApplication();
                if (application instanceof KDApplication) {
                    Activity topicActivity = ((KDApplication) application).getTopicActivity();
                    if (topicActivity instanceof Activity) {
                        rootView = ((Activity) topicActivity).getWindow().getDecorView();
                    }
                }
            }

            if (rootView == null) {
                return false;
            }
            //不是28及以上的
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return false;
            } else {
                // getRootWindowInsets returns null when the view is not attached. The resulting
                // NullPointerException is caught below and yields false.
                final DisplayCutout displayCutout = rootView.getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    Log.e(TAG, displayCutout.toString());
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        return false;
                    }
                    // One qualifying rect is enough. Cutouts on other edges or in corners fail
                    // judgeConcaveScreen and are skipped.
                    for (Rect rect : rects) {
                        if (judgeConcaveScreen(context, rect)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断刘海宽高是否满足要求
     * @param context
     * @param rect
     * @return
     */
    public static boolean judgeConcaveScreen(Context context, Rect rect) {
        boolean result = false;
        if (rect == null) {
            return false;
        }
        int rectWidth = rect.width();
        int rectHeight = rect.height();
        // A rect with zero width or height is rejected before any screen metrics are read.
        if (rectWidth == 0 || rectHeight == 0) {
            return false;
        }
        int rectTop = rect.top;
        int rectCenterX = rect.left + rectWidth / 2;
        int screenSizeWidth = AppUtil.getScreenWidth(context);
        int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(context);
        int btmStatusBarHeight = AppUtil.DensityUtil.dip2px(context, 32);

        // A rect counts when it touches the top edge, its center is within 50 px of the screen
        // center, its height reaches the smaller of the status bar height and 32 dp, and its width
        // is at least a fifth of the screen. For example, take a 1080 px screen with an 84 px
        // status bar and 32 dp = 88 px. A rect with left 400, right 680, top 0 and bottom 90 has
        // center 540, height 90 ≥ 84 and width 280 ≥ 216, so it counts. A 60 px wide hole fails
        // the width test.
        if (rectTop == 0
                && Math.abs(rectCenterX - screenSizeWidth / 2) <= 50
                && rectHeight >= Math.min(statusBarHeight, btmStatusBarHeight)
                && rectWidth >= screenSizeWidth / 5
        ) {
            result = true;
        }
        return result;
    }

    /**
     * get bottom virtual navigation bar height if current device has, for screen adaption
     *
     * @param context
     *
     */
    public static int getBottomStatusHeight(Context context) {
        if (checkNavigationBarShow(context) && isNavigationBarVisible(context)) {
            int height = 0;
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the framework has no such dimen, which leaves height at
            // 0.
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
            return height;
        }
        Log.e(TAG, "--没有虚拟导航 或者虚拟导航隐藏--");
        return 0;
    }

    /**
     * check whether current device has virtual navigation bar
     *
     * @param context
     *
     */
    public static boolean checkNavigationBarShow(Context context) {
        boolean show = false;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // The framework config_showNavigationBar flag is the default answer. It stays false if the
        // resource does not exist.
        if (resourceId > 0) {
            show = res.getBoolean(resourceId);
        }

        try {
            Class<?> forName = Class.forName("android.os.SystemProperties");
            Method method = forName.getMethod("get", String.class);
            // SystemProperties is a hidden framework class, so its get method is reached by
            // reflection.
            String qemu = (String) method.invoke(forName, "qemu.hw.mainkeys");
            int override;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                override = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            } else {
                override = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            }
            // A qemu.hw.mainkeys value of "1" or a navigationbar_is_min setting of 1 forces no
            // bar. A value of "0" forces a bar, and anything else keeps the config default. For
            // example, config true with property "" and setting 0 stays true.
            if ("1".equals(qemu) || 1 == override) {
                show = false;
            } else if ("0".equals(qemu)) {
                show = true;
            }
        } catch (Exception e) {
            // If the reflection or the settings lookup throws, the config value alone decides.
            return show;
        }
        return show;
    }

    /**
     * 虚拟导航是否显示
     *
     * @param context
     * @return
     */
    private static boolean isNavigationBarVisible(Context context) {
        int realHeight = 0;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics, called by reflection, fills metrics with the full display height. On
            // failure realHeight stays 0.
            method.invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int nowHeight = context.getResources().getDisplayMetrics().heightPixels;

        // A positive gap between the full height and the height usable by the app is read as a
        // visible bar, so 2400 − 2280 = 120 gives true. If the reflection failed, 0 minus a
        // positive height gives false.
        return (realHeight - nowHeight) > 0;
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

}
