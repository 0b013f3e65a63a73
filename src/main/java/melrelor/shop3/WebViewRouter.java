package melrelor.shop3;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

/**
 * Static entry points that open a page through WDBRoute by POST or GET. Each returns false when
 * rejected here, and otherwise returns the router's own result.
 */
public class WebViewRouter {

    /**
     * 打开 webview - post
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean postWebView(Context context, String url) {
        return postWebView(context, url, null);
    }

    /**
     * 打开 webview - post
     *
     * @param context
     * @param url
     * @param source
     * @return
     */
    public static boolean postWebView(Context context, String url, String source) {
        return postWebView(context, url, source, null);
    }

    /**
     * 打开 webview - post
     *
     * @param context
     * @param url
     * @param source
     * @param params
     * @return
     */
    public static boolean postWebView(Context context, String url, String source, HashMap<String, String> params) {
        return postWebViewChecked(context, url, source, params);
    }

    /**
     * Every POST overload ends here: a null context or empty url returns false without calling the
     * router.
     */
    private static boolean postWebViewChecked(Context context, String url, String source, HashMap<String, String> params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return postWebViewRaw(context, url, source, params);
    }

    private static boolean postWebViewRaw(Context context, String url, String source, HashMap<String, String> params) {
        return WDBRoute.webviewPost(context, url, source, params);
    }

    /**
     * 打开 webview -get
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean getWebView(Context context, String url) {
        // Only this two-argument GET rejects an empty url and trims it. The longer GET overloads
        // pass url and context to the router unchecked.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return getWebView(context, url.trim(), null);
    }

    /**
     * 打开 webview -get
     *
     * @param context
     * @param url
     * @param source
     * @return
     */
    public static boolean getWebView(Context context, String url, String source) {
        return getWebView(context, url, source, null);
    }

    /**
     * 打开 webview - get
     *
     * @param context
     * @param url
     * @param source
     * @param params
     * @return
     */
    public static boolean getWebView(Context context, String url, String source, HashMap<String, String> params) {
        // No argument checks happen here, so null or untrimmed values reach WDBRoute.webviewGet as
        // given.
        return WDBRoute.webviewGet(context, url, source, params);
    }
}
