/*
 * Reads page switches from a URL's query parameters and applies them to the activity, window or
 * fragment that hosts a web view. Each reader parses the URL with Uri, gets its parameters from
 * Urls.getEncodeParams, and compares one value with "1" or "0". It falls back to a fixed default
 * when the URL is empty or the key is absent. The apply methods act on that result at once: status
 * bar theme, full screen, window transparency, transitions, close button, share menu and a local
 * close-broadcast receiver. No state is kept, so each call parses the URL again.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.util.Urls;
import com.jalnelix.android.wdb.business.tool.MXSmartBarUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.WebViewActivity;
import com.jalnelix.android.wdb.webview.WebViewFragment;

import org.json.JSONObject;

public class WebViewUrlParams {

    //以下参数可供h5设置，请勿修改
    public static final String KEY_DISABLE_HEADER_REFRESH = "disableHeaderRefresh"; //设为1，则禁用下拉刷新
    public static final String KEY_DISABLE_CLOSE_BTN = "disableCloseBtn"; //设为1，则隐藏关闭按钮
    public static final String KEY_RECEIVE_CLOSE = "receiveClose"; //设为1，则注册关闭广播
    public static final String KEY_INVISIBLE = "invisible"; //禁用显示
    /**
     * Action matched by the filter in registerCloseReceiver; a local broadcast with it reaches
     * every receiver registered there.
     */
    public static final String ACTION_WEBVIEW_CLOSE = "com.android.action.webview.close";

    //showTitle: 0:不显示titlebar
    private static final String KEY_SHOW_TITLE = "showTitle";

    //transparentStatusBar: 0:默认状态栏 1:透明状态栏浅色主题 2:透明状态栏深色主题
    private static final String KEY_TRANSPARENT_STATUS_BAR = "transparentStatusBar";
    //fullScreen: 1:允许全屏
    private static final String KEY_FULL_SCREEN = "fullScreen";
    //控制是否允许透传手势关闭WebView：0:允许，1:不允许
    private static final String KEY_DISABLE_POP_GESTURE = "disablePopGesture";

    //点击取消登录按钮，是否关闭WebView：1:允许关闭，其他则不允许
    private static final String KEY_CANCEL_LOGIN_EXIT = "cancel_login_exit";

    //延迟回调pause事件给javascript
    private static final String KEY_DELAY_NOTIFY_PAUSE = "delayNotifyPause";

    //开启透明webview
    private static final String KEY_TRANSPARENT = "transparent";
    //转场动画的方向类型： 1 从底部进入和退出  2 从左侧进入和退出。默认无动画
    private static final String KEY_TRANSITION_TYPE = "transitionType";

    /**
     * Read by isSnapshotDisabled; only the value "1" disables snapshots.
     */
    private static final String KEY_DISABLE_SNAPSHOT = "disableSnapshot";
    private static final String KEY_OPEN_AFTER_PAY_SUCCESS = "openAfterPaySuccess"; //是否打开支付成功页

    /**
     * 是否禁用快照
     */
    public static boolean isSnapshotDisabled(String url) {
        // Any failure, parse errors included, gives false, meaning snapshots stay enabled.
        // Example: "?disableSnapshot=1" gives true, "?disableSnapshot=true" gives false.
        try {
            if(TextUtils.isEmpty(url)) return false;
            Uri uri = Uri.parse(url);
            if (uri == null) return false;
            ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
            if (params.isEmpty()) return false;
            String disable = params.get(KEY_DISABLE_SNAPSHOT);
            if (disable == null) return false;
            return "1".equals(disable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 是否不打开支付成功页
     */
    public static boolean isNotOpenAfterPaySuccess(String url) {
        // The default is reversed here: the result is true unless openAfterPaySuccess is exactly
        // "1", so an empty URL, a missing key or a parse error all mean the success page is not
        // opened.
        try {
            if (TextUtils.isEmpty(url)) return true;
            Uri uri = Uri.parse(url);
            if (uri == null) return true;
            ArrayMap<String, String> paramsArrayMap = Urls.getEncodeParams(uri.toString(), true);
            if (paramsArrayMap.isEmpty()) return true;
            String disableSnapshot = paramsArrayMap.get(KEY_OPEN_AFTER_PAY_SUCCESS);
            if (disableSnapshot == null) return true;
            return !"1".equals(disableSnapshot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //是否启用下拉刷新
    public static boolean isHeaderRefreshEnabled(String url) {
        // Unlike the readers wrapped in try/catch, this one and the other unwrapped readers let
        // parsing exceptions reach the caller.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Only "1" disables refresh; "0", an empty value or anything else keeps it on.
                if (!params.isEmpty() && params.get(KEY_DISABLE_HEADER_REFRESH) != null) {
                    return !"1".equals(params.get(KEY_DISABLE_HEADER_REFRESH));
                }
            }
        }
        return true;
    }

    //是否显示titlebar
    public static boolean isTitleShown(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                if (!params.isEmpty() && params.get(KEY_SHOW_TITLE) != null) {
                    // Only "0" hides the title bar; a missing key or any other value shows it.
                    return !"0".equals(params.get(KEY_SHOW_TITLE));
                }
            }
        }
        return true;
    }

    //是否开启透传手势关闭WebView
    public static boolean isPopGestureEnabled(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                if (!params.isEmpty() && params.get(KEY_DISABLE_POP_GESTURE) != null) {
                    // Only "1" blocks the pop gesture; by default it stays enabled.
                    return !"1".equals(params.get(KEY_DISABLE_POP_GESTURE));
                }
            }
        }
        return true;
    }

    /**
     * 应用状态栏风格
     */
    public static void applyStatusBarTheme(String url, Activity activity, View titleBar) {
        String param = getTransparentStatusBarParam(url);
        // "0" or empty selects the default light bar, "1" a transparent light bar and "2" a
        // transparent dark bar. Any other value, such as "3", leaves the status bar as it was.
        if (TextUtils.isEmpty(param) || "0".equals(param)) {
            WDBStatusBarUtils.setLightTheme(activity);
        } else if ("1".equals(param)) {
            //透明状态栏，浅色主题
            WDBStatusBarUtils.setLightThemeTranslucent(activity, 0);
        } else if ("2".equals(param)) {
            //透明状态栏，深色主题
            WDBStatusBarUtils.setDarkThemeTranslucent(activity, 0);
        }

        // Runs for every param value, passing true when the title bar is not visible; titleBar
        // must not be null.
        FixKeyboardHelper.assistActivity(activity, titleBar.getVisibility() != View.VISIBLE);

    }

    /**
     * 应用全屏
     */
    public static void applyFullScreen(String url, Activity activity) {
        try {
            String param = getFullScreenParam(url);
            // Only the value "1" acts; "0", empty and other values leave the window alone.
            if (!TextUtils.isEmpty(param) && !"0".equals(param)) {
                if ("1".equals(param)) {
                    //当且仅当设置fullscreen=1时，允许全屏
                    MXSmartBarUtils.hideSystemUi(activity);
                    // From Android P, short-edge cutout mode lets the window draw into the display
                    // cutout, so full-screen content is not pushed below it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.layoutInDisplayCutoutMode =
                                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        activity.getWindow().setAttributes(lp);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTransparentStatusBarParam(String url) {

        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Returns the raw value, which may be an empty string; a missing key or empty URL
                // gives "0".
                if (!params.isEmpty() && params.get(KEY_TRANSPARENT_STATUS_BAR) != null) {
                    return params.get(KEY_TRANSPARENT_STATUS_BAR);
                }
            }
        }
        return "0";
    }

    private static String getFullScreenParam(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Returns the raw value; a missing key or empty URL gives "0", which
                // applyFullScreen ignores.
                if (!params.isEmpty() && params.get(KEY_FULL_SCREEN) != null) {
                    return params.get(KEY_FULL_SCREEN);
                }
            }
        }
        return "0";
    }


    /**
     * Acts only when disableCloseBtn is "1". A null activity returns at once, and errors are
     * printed and swallowed.
     */
    public static void applyDisableCloseButton(String url, WebViewActivity activity) {
        if (activity == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get(KEY_DISABLE_CLOSE_BTN) != null) {
                        if ("1".equals(params.get(KEY_DISABLE_CLOSE_BTN)))
                            activity.disableCloseButton();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check in fragment form: it hides the fragment's close view instead.
     */
    public static void applyDisableCloseButtonToFragment(String url, WebViewFragment fragment) {
        if (fragment == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get(KEY_DISABLE_CLOSE_BTN) != null) {
                        if ("1".equals(params.get(KEY_DISABLE_CLOSE_BTN)))
                            fragment.hideCloseView();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null receiver returns at once; the receiver is registered only when receiveClose is "1".
     */
    public static void registerCloseReceiverIfNeeded(String url, BroadcastReceiver receiver, Activity activity) {
        if (receiver == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get(KEY_RECEIVE_CLOSE) != null) {
                        if ("1".equals(params.get(KEY_RECEIVE_CLOSE)))
                            registerCloseReceiver(receiver, activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //注册关闭WebView的本地广播
    private static void registerCloseReceiver(BroadcastReceiver receiver, Activity activity) {
        // Unregistering first keeps a single registration when this runs again for the same
        // receiver; unregistering a receiver that is not registered does nothing.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WEBVIEW_CLOSE);
        // Every category of an intent must appear in the filter, so intents with no categories, or
        // only DEFAULT, match.
        intentFilter.addCategory("android.intent.category.DEFAULT");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
        Log.e("WebViewActivity", "registerReceiver CloseReceive");
    }

    public static void applyShareToActivity(String url, WebViewActivity activity) {
        if (activity == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    // shareDO must hold JSON object text. A malformed value throws JSONException,
                    // which is caught, and no share option is shown.
                    if (!params.isEmpty() && params.get("shareDO") != null) {
                        String shareDO = params.get("shareDO");
                        JSONObject shareJo = new JSONObject(shareDO);
                        // The parsed share JSON goes to showOption first, then
                        // shareInfoGotCallback is called.
                        activity.getCreateHelper().getLoadListener().showOption(shareJo);
                        activity.getCreateHelper().getLoadListener().shareInfoGotCallback();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyShareToFragment(String url, WebViewFragment fragment) {
        if (fragment == null) return;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get("shareDO") != null) {
                        String shareDO = params.get("shareDO");
                        JSONObject shareJo = new JSONObject(shareDO);
                        // Uses the fragment's loadListener field directly, in the same order as
                        // the activity form.
                        fragment.loadListener.showOption(shareJo);
                        fragment.loadListener.shareInfoGotCallback();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //点击登陆取消按钮，是否关闭WebView
    public static boolean isCancelLoginExit(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    // True only for exactly "1"; any other value or failure gives false, so by
                    // default cancelling login keeps the page open.
                    if (!params.isEmpty() && params.get(KEY_CANCEL_LOGIN_EXIT) != null
                            && "1".equals(params.get(KEY_CANCEL_LOGIN_EXIT))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isDelayNotifyPause(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    // Same rule for delayNotifyPause: exactly "1" gives true, anything else false.
                    if (!params.isEmpty() && params.get(KEY_DELAY_NOTIFY_PAUSE) != null
                            && "1".equals(params.get(KEY_DELAY_NOTIFY_PAUSE))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Raw transparent value, "0" when absent; applyTransparentTheme and applyTransparentWindow act
     * only on "1".
     */
    public static String getTransparentParam(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                if (!params.isEmpty() && params.get(KEY_TRANSPARENT) != null) {
                    return params.get(KEY_TRANSPARENT);
                }
            }
        }
        return "0";
    }

    /**
     * Raw transitionType value, "0" when absent. The enter and exit helpers treat "1" as a bottom
     * slide and "2" as a left slide; other values mean no animation.
     */
    public static String getTransitionType(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                if (!params.isEmpty() && params.get(KEY_TRANSITION_TYPE) != null) {
                    return params.get(KEY_TRANSITION_TYPE);
                }
            }
        }
        return "0";
    }


    /**
     * setTheme affects only views inflated afterwards, so this must run before the content view is
     * set.
     */
    public static void applyTransparentTheme(String url, Activity activity) {
        if (activity == null) return;
        try {
            if ("1".equals(getTransparentParam(url))) {
                activity.setTheme(R.style.wdb_webview_Transparent_style);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyTransparentWindow(String url, Activity activity) {
        if (activity == null) return;
        try {
            if ("1".equals(getTransparentParam(url))) {
                activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.getWindow().setFormat(PixelFormat.TRANSPARENT);
                // Dim-behind with an amount of 0 dims nothing behind the transparent window.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setDimAmount(0f);

                // Clearing the force-not-fullscreen flag lets FLAG_FULLSCREEN hide the status bar.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    // Lays content out behind the status and navigation bars while keeping layout
                    // insets stable.
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // On KitKat and later, translucent system bars let the transparent content
                    // show through them.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyTransitionEnter(String url, Activity activity) {
        if (activity == null) return;
        try {
            String param = getTransitionType(url);
            if ("1".equals(param)) {
                // An exit animation of 0 means the screen underneath does not animate.
                activity.overridePendingTransition(R.anim.wdb_webview_slide_in_from_bottom, 0);
            } else if ("2".equals(param)) {
                activity.overridePendingTransition(R.anim.wdb_webview_slide_in_from_left, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no transition was requested, the value overridePendingTransition treats as no
     * animation, so callers can pass it straight through.
     */
    public static int getTransitionExitAnim(String url) {
        String param = getTransitionType(url);
        if ("1".equals(param)) {
            return R.anim.wdb_webview_slide_out_to_bottom;
        } else if ("2".equals(param)) {
            return R.anim.wdb_webview_slide_out_to_left;
        }
        return 0;
    }
}
