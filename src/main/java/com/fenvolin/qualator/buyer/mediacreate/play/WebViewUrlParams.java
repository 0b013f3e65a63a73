/*
 * Reads webview behaviour flags from a page URL's query parameters. Each method parses the URL
 * with Uri.parse, gets a parameter map from Urls.getEncodeParams, and compares one parameter to
 * "1" or "0". It falls back to a default when the URL is empty or the parameter is absent.
 * parseX5Setting writes the shared static useX5WebView instead of returning a value, so callers
 * must call it before reading that field. hideCloseButtonIfRequested and applyShareOption act on
 * the given WebViewFragment directly.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.util.Urls;

import org.json.JSONObject;

/**
 * 处理Url中关于webivew的Param
 */
public class WebViewUrlParams {

    /**
     * 是否使用X5内核
     */
    public static boolean useX5WebView = true;

    /**
     * 是否禁用下拉刷新
     */
    public static final String DISABLE_HEADER_REFRESH_PARAM = "disableHeaderRefresh";

    /**
     * 是否禁用关闭按钮
     */
    public static final String DISABLE_CLOSE_BTN_PARAM = "disableCloseBtn";

    /**
     * 关闭按钮不可用tag
     */
    public static final String INVISIBLE_TAG = "invisible";

    /**
     * 是否接收关闭消息
     */
    public static final String RECEIVE_CLOSE_PARAM = "receiveClose";

    /**
     * 接收关闭的广播消息
     */
    public static final String ACTION_WEBVIEW_CLOSE = "com.android.action.webview.close";

    /**
     * 是否禁用支持peek
     */
    public static final String DISABLE_PEEK_PARAM = "disablePeek";

    /**
     * 是否显示标题栏
     */
    private static final String SHOW_TITLE_PARAM = "showTitle";

    /**
     * 沉浸式状态栏是否透明
     */
    private static final String TRANSPARENT_STATUS_BAR_PARAM = "transparentStatusBar";

    /**
     * 是否禁用栈内右滑
     */
    private static final String DISABLE_POP_GESTURE_PARAM = "disablePopGesture";

    /**
     * Query key read by parseX5Setting; only the value "0" turns the X5 flag off.
     */
    private final static String X5_WEBVIEW_PARAM = "x5webview";

    /**
     * 根据url,判断是否允许顶部刷新
     *
     * @param url 页面url
     * @return true：允许刷新 false：不允许刷新
     */
    public static boolean isHeaderRefreshEnabled(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Only the exact string "1" disables refresh; any other value, such as "0" or
                // "true", leaves it enabled, and a missing key falls through to the default true.
                if (!params.isEmpty() && null != params.get(DISABLE_HEADER_REFRESH_PARAM)) {
                    return !"1".equals(params.get(DISABLE_HEADER_REFRESH_PARAM));
                }
            }
        }
        return true;
    }

    /**
     * 根据URL,判断是否显示标题栏
     *
     * @param url 页面url
     */
    public static boolean isTitleShown(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Unlike the disable flags, this one is inverted: only "0" hides the title, so
                // showTitle=1 and showTitle=yes both keep it visible.
                if (!params.isEmpty() && null != params.get(SHOW_TITLE_PARAM)) {
                    return !"0".equals(params.get(SHOW_TITLE_PARAM));
                }
            }
        }
        return true;
    }

    /**
     * 判断是否开启栈内右滑(默认开启,如果不需要,增加disablePopGesture=1)
     *
     * @param url 页面url
     */
    public static boolean isPopGestureEnabled(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // Same rule as the refresh check: disablePopGesture=1 returns false, and any other
                // value returns true.
                if (!params.isEmpty() && null != params.get(DISABLE_POP_GESTURE_PARAM)) {
                    return !"1".equals(params.get(DISABLE_POP_GESTURE_PARAM));
                }
            }
        }
        return true;
    }

    /**
     * 沉浸式状态栏是否透明
     *
     * @param url 页面地址
     */
    private static String getTransparentStatusBarValue(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                // The raw value is returned without comparison, so the caller gets whatever string
                // was sent, e.g. "1" or "abc"; an empty URL or a missing key gives "0".
                if (!params.isEmpty() && null != params.get(TRANSPARENT_STATUS_BAR_PARAM)) {
                    return params.get(TRANSPARENT_STATUS_BAR_PARAM);
                }
            }
        }
        return "0";
    }

    public static void parseX5Setting(String url) {
        // The flag is reset to true first so that a false left by an earlier URL does not carry
        // over to a URL without x5webview=0.
        useX5WebView = true;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> paramMap = Urls.getEncodeParams(uri.toString(), true);
                    if (!paramMap.isEmpty() && null != paramMap.get(X5_WEBVIEW_PARAM)
                            && "0".equals(paramMap.get(X5_WEBVIEW_PARAM))) {
                        useX5WebView = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideCloseButtonIfRequested(final String data, WebViewFragment fragment) {
        // With a null fragment the method returns before any parsing, so nothing happens.
        if (null == fragment) return;
        try {
            if (!TextUtils.isEmpty(data)) {
                Uri uri = Uri.parse(data);
                if (uri != null) {
                    ArrayMap<String, String> paramMap = Urls.getEncodeParams(uri.toString(), true);
                    if (!paramMap.isEmpty() && null != paramMap.get(DISABLE_CLOSE_BTN_PARAM)
                            && "1".equals(paramMap.get(DISABLE_CLOSE_BTN_PARAM))) {
                        // Only disableCloseBtn=1 hides the button, and nothing here shows it
                        // again, so a later URL without the flag does not undo an earlier hide.
                        fragment.hideCloseButton();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyShareOption(String pageUrl, WebViewFragment fragment) {
        if (null == fragment) return;
        try {
            if(!TextUtils.isEmpty(pageUrl)){
                Uri uri = Uri.parse(pageUrl);
                if (uri != null) {
                    ArrayMap<String, String> paramMap = Urls.getEncodeParams(uri.toString(), true);
                    // shareDO must hold a JSON object string; if it does not parse, the JSONObject
                    // constructor throws JSONException, which the catch below swallows before
                    // either listener call runs.
                    if(!paramMap.isEmpty()&&null!=paramMap.get("shareDO")){
                        String json = paramMap.get("shareDO");
                        JSONObject shareDo = new JSONObject(json);
                        // The listener receives the share options first and then the notification
                        // that share info arrived.
                        fragment.loadListener.showOption(shareDo);
                        fragment.loadListener.shareInfoGotCallback();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPeekEnabled(String pageUrl) {
        try {
            if (!TextUtils.isEmpty(pageUrl)) {
                Uri uri = Uri.parse(pageUrl);
                if (uri != null) {
                    ArrayMap<String, String> paramMap = Urls.getEncodeParams(uri.toString(), true);
                    // Only disablePeek=1 turns peek off; after an exception the method still
                    // reaches the final return true.
                    if(!paramMap.isEmpty() &&null != paramMap.get(DISABLE_PEEK_PARAM)
                            && "1".equals(paramMap.get(DISABLE_PEEK_PARAM))){
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
