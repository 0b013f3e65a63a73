/*
 * Static helpers for the app's web pages: share items, URL normalizing and comparison, per-page
 * query switches, cookies, the KDJSBridge capability script, login and WeChat checks, WebView
 * package versions, and clearing WebView cache directories. The query switches enableLocalCache,
 * disablePeek and x5webview are each read through Urls.getEncodeParams and compared as strings.
 * configWebViewCoreType overwrites the shared static flag useX5, so it has to run before anything
 * reads that flag for a page. clearGPUCacheDir clears directories at once depending on the
 * platform version and registers a crash callback that clears them again. Results and failures go
 * out through WebViewHookUtil.reportWebViewIssue.
 */
package com.jalnelix.android.wdb.webview.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.fenvolin.compat.KDApplication;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.crash.WDBCrash;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.android.wdb.webview.WebViewInitializer;
import com.fenvolin.qualator.buyer.hybrid.bean.WebLoginCallbackInfo;
import com.jalnelix.login.WdLogin;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class WebViewUtil {
    private WebViewUtil() {
    }

    /**
     * Maps each requested code to a share item. Codes 1 and 2 become items 13 and 17 when type is
     * 4, and items 1 and 2 otherwise. Codes 3 to 7 keep their own number, and other codes are
     * skipped. A repeated code gives a repeated item. Example: [1, 3] with type 4 gives items 13
     * and 3.
     */
    public static void shareWebView(Context context, ShareDialog.OnShareListener listener, List<Integer> mShareSupportType, int type) {
        List<ShareDialog.ShareItem> items = new ArrayList<>();
        if (mShareSupportType != null && mShareSupportType.size() > 0) {
            for (int i = 0; i < mShareSupportType.size(); i++) {
                // Each element is unboxed for the comparison, so a null element throws a
                // NullPointerException.
                if (mShareSupportType.get(i) == 1) {
                    if (type == 4) {
                        items.add(ShareDialog.getShareItem(13));
                    } else {
                        items.add(ShareDialog.getShareItem(1));
                    }
                } else if (mShareSupportType.get(i) == 2) {
                    if (type == 4) {
                        items.add(ShareDialog.getShareItem(17));
                    } else {
                        items.add(ShareDialog.getShareItem(2));
                    }
                } else if (mShareSupportType.get(i) == 3) {
                    items.add(ShareDialog.getShareItem(3));
                } else if (mShareSupportType.get(i) == 4) {
                    items.add(ShareDialog.getShareItem(4));
                } else if (mShareSupportType.get(i) == 5) {
                    items.add(ShareDialog.getShareItem(5));
                } else if (mShareSupportType.get(i) == 6) {
                    items.add(ShareDialog.getShareItem(6));
                } else if (mShareSupportType.get(i) == 7) {
                    items.add(ShareDialog.getShareItem(7));
                }
            }

        } else {
            // With no list, the defaults are 13, 17, 3, 4, 5 for type 4, and 1, 2, 3, 4, 5
            // otherwise.
            if (type == 4) {
                items.add(ShareDialog.getShareItem(13));
                items.add(ShareDialog.getShareItem(17));
            } else {
                items.add(ShareDialog.getShareItem(1));
                items.add(ShareDialog.getShareItem(2));
            }
            items.add(ShareDialog.getShareItem(3));
            items.add(ShareDialog.getShareItem(4));
            items.add(ShareDialog.getShareItem(5));
        }
        ShareDialog shareDialog = new ShareDialog(context, items.toArray(new ShareDialog.ShareItem[items.size()]), listener, 4);
        shareDialog.show();
    }

    public static String validateUrl(String url) {
        boolean needDecode = true;
        try {
            URI uri = URI.create(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                needDecode = false;
            }
        } catch (IllegalArgumentException e) {
            LogUtil.getLogger().e("error url:" + url);
        }
        if (needDecode) {
            url = WebViewUtil.decodeUrl(url);
        }
        return url;
    }

    public static String decodeUrl(String url) {
        try {
            // URLDecoder also turns '+' into a space. On a malformed escape, the exception is
            // printed and the input is returned unchanged.
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String trimOldRuleUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (TextUtils.equals(uri.getPath(), "/webview")) {
                return uri.getQuery().replaceFirst("url=", "");
            }
        } catch (Exception e) {
            LogUtil.getLogger().e("error url:" + url);
        }
        return url;
    }

    /**
     * 局部H5离线缓存开关
     */
    public static boolean isEnableCache(String url) {
        // Only an enableLocalCache parameter equal to "1" enables caching. An empty URL, a missing
        // parameter or any other value gives false.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                if (!params.isEmpty() && params.get("enableLocalCache") != null) {
                    return "1".equals(params.get("enableLocalCache"));
                }
            }
        }
        return false;
    }

    public static void clearCache(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.clearCache(false);
    }

    /**
     * Returns null rather than an empty map when the URL is empty, when there is no cookie string,
     * or when no pair contains '='.
     */
    public static HashMap<String, String> getCookies(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HashMap<String, String> cookie = getCookieNamesByUrl(WDCookieManager.getInstance().getCookie(url));
        if (cookie != null && !cookie.isEmpty()) {
            return cookie;
        }
        return null;
    }

    private static HashMap<String, String> getCookieNamesByUrl(String cookies) {
        if (TextUtils.isEmpty(cookies)) {
            return null;
        }
        // Example: "a=1; b=2=3; c" gives {a=1, b=2=3}, and "c" is skipped because it has no '='.
        String[] cookiepairs = cookies.split(";");
        int size = cookiepairs.length;
        for (int i = 0; i < size; i++) {
            cookiepairs[i] = cookiepairs[i].trim();
        }
        HashMap<String, String> cookiemaps = new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(cookiepairs[i]) && cookiepairs[i].contains("=")) {
                // The value is everything after the first '=', so "a=b=c" maps a to
                // "b=c". A later pair with the same name overwrites an earlier one.
                String[] parts = cookiepairs[i].split("=", 2);
                cookiemaps.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        return cookiemaps;
    }

    /** The script that defines KDJSBridge.support for a page (ability 68 only when WeChat is installed). */
    public static String supportTypeJs(boolean wxAppInstalled) {
        // Each supportType entry is one ability number or an inclusive "min-max" range, and
        // support(ability) is true when the number falls in any entry. Example: support(50)
        // matches "48-52", support(53) matches nothing, and support(68) is true only when
        // wxAppInstalled added that entry. The single-number branch uses Number(min_max), which
        // converts a one-element array to its element's number.
        return "javascript:window.KDJSBridge={};\n"
                + "KDJSBridge.supportType=[\"0-2\",\"4-5\",\"7-9\",\"13\",\"17\",\"19-21\",\"25\",\"28-30\",\"35-37\",\"39-41\",\"48-52\",\"54-55\","
                + (wxAppInstalled ? "\"68\"," : "") + "\"69-70\",\"400-408\",\"410\"];\n"
                + "KDJSBridge.support=function(ability) {\n"
                + "  for(var i=0,length=KDJSBridge.supportType.length;i<length;i++){\n"
                + "    var min_max = KDJSBridge.supportType[i].split(\"-\");\n"
                + "    var min = Number(min_max[0]);\n"
                + "    var iAbility = Number(ability);\n"
                + "    var spt = false;\n"
                + "    if(min_max.length == 2) {\n"
                + "      spt = iAbility >= min && iAbility <= Number(min_max[1]);\n"
                + "    }else if(min_max.length ==1){\n"
                + "      spt = iAbility === Number(min_max); \n"
                + "    }\n"
                + "    if(spt){\n"
                + "      return true;\n"
                + "    }\n"
                + "  }\n"
                + "  return false;\n"
                + "}";
    }

    /**
     * 注入支付类型支持情况
     */
    public static void injectSupportTypeJs(final WebView webView) {
        if (webView == null) {
            return;
        }
        // Read once, so the injected script and the callback step below agree.
        boolean wxAppInstalled = isWXAppInstalled(webView.getContext());
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        webView.loadUrl(supportTypeJs(wxAppInstalled));
        // 微信支付回调注册
        if (!TextUtils.isEmpty(webView.getUrl()) && wxAppInstalled) {
            String wxpayHost = ConfigUtil.getConfig("pay_host", "host");
            if (TextUtils.isEmpty(wxpayHost)) {
                wxpayHost = BuyerUrlConfig.BUYER_HOST;
            }
            // Calls the page's wxpayCallback only if the page defines one. This step runs only
            // when the view already has a URL and WeChat is installed.
            webView.loadUrl("javascript: if(window.wxpayCallback){wxpayCallback()}");
        }
    }

    public static boolean isWXAppInstalled(Context context) {
        // Creates the WeChat API for the app ID and registers it before asking whether the WeChat
        // app is installed.
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        return iwxapi.isWXAppInstalled();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        List list = context.getPackageManager().queryIntentActivities(
                intent, PackageManager.GET_ACTIVITIES);
        // True when at least one activity can handle the intent.
        return list.size() > 0;
    }

    /**
     * When the user is not logged in, stores the callback info (if given) on the login singleton,
     * opens the login page and returns false. When logged in, returns true with no side effects.
     */
    public static boolean checkLogin(Context context, WebLoginCallbackInfo loginCallbackInfo) {
        if (!AuthorityManager.isLogin(context)) {
            if (loginCallbackInfo != null) {
                WdLogin.getInstance().setParams(loginCallbackInfo);
            }
            WdLogin.getInstance().jumpToLoginPage(context);
            return false;
        }
        return true;
    }

    /**
     * Returns the major version from the versionName of com.google.android.webview, for example
     * "96.0.4664.104" gives 96. A missing package or an unparsable name falls back to
     * com.android.webview. An empty versionName returns 0 without trying the fallback.
     */
    public static int getChromeVersionNumber(Context context) {
        int versionNumber = 0;
        try {
            String infoVersion = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), "com.google.android.webview", 0).versionName;

            if (!TextUtils.isEmpty(infoVersion)) {
                String[] versionNumbers = infoVersion.split("\\.");
                versionNumber = Integer.parseInt(versionNumbers[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            versionNumber = getChromeVersionNumberCompat(context);
        }
        return versionNumber;
    }

    /**
     * Same idea for com.android.webview, but the name is split on spaces as well as dots. A
     * missing package returns 0.
     */
    private static int getChromeVersionNumberCompat(Context context) {
        int versionNumber = 0;

        try {
            String infoVersion = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), "com.android.webview", 0).versionName;
            if (!TextUtils.isEmpty(infoVersion)) {
                // The first token, up to a space or dot, must be a plain integer; otherwise this
                // returns 0.
                String[] versionNumbers = infoVersion.split("[ .]");
                versionNumber = Integer.parseInt(versionNumbers[0]);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionNumber;
    }

    //判断网页自身是否在栈中为顶部k个网页
    public static <T extends Activity> boolean isWebPageTopK(T currentWebActivity, int KPage) {
        try {
            // The launched-activity list is consulted only when the Application is a
            // KDApplication; otherwise the result is false.
            Application myApplication = currentWebActivity.getApplication();
            if (myApplication instanceof KDApplication) {
                //获取 activity 堆栈
                List<WeakReference<Activity>> list = ((KDApplication) myApplication).getLaunchedActivityList();
                // The last KPage entries are treated as the top of the stack. Example: size 5 and
                // KPage 2 check indexes 3 and 4. A KPage larger than the size clamps the start to
                // 0, and KPage 0 gives an empty sublist and false. A negative KPage makes subList
                // throw, which is caught and gives false.
                int toIndex = list.size() - KPage;
                list = list.subList(toIndex < 0 ? 0 : toIndex, list.size());
                if (list != null && list.size() > 0) {
                    for (WeakReference<Activity> ref : list) {
                        // Compared by identity. A cleared reference yields null and never matches.
                        if (ref.get() == currentWebActivity) {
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

    public static final String KEY_DISABLE_PEEK = "disablePeek";

    /**
     * Peek is allowed unless disablePeek equals "1". An empty URL, a missing parameter or a parse
     * error all allow it.
     */
    public static boolean allowPeek(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get(KEY_DISABLE_PEEK) != null) {
                        return !"1".equals(params.get(KEY_DISABLE_PEEK));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private static final String KEY_X5_WEBVIEW = "x5webview";

    /**
     * Shared by every caller and overwritten by each configWebViewCoreType call.
     */
    public static boolean useX5 = true;

    /**
     * Starts from true and turns false when x5webview equals "0". It also turns false when
     * WebViewInitializer.isX5UpdateEnable() is false, so X5 is used only when both allow it. An
     * exception while reading the URL leaves only the second check in effect.
     */
    public static void configWebViewCoreType(String url) {
        useX5 = true;
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    ArrayMap<String, String> params = Urls.getEncodeParams(uri.toString(), true);
                    if (!params.isEmpty() && params.get(KEY_X5_WEBVIEW) != null) {
                        if ("0".equals(params.get(KEY_X5_WEBVIEW))) {
                            useX5 = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (useX5 && !WebViewInitializer.isX5UpdateEnable()) {
            useX5 = false;
        }
    }

    /**
     * Same as the three-argument form with clearAndroidP false, so on API 28 and above nothing is
     * cleared at call time. Crash-time clearing still follows clearWebViewDir.
     */
    public static void clearGPUCacheDir(Application application, boolean clearWebViewDir) {
        clearGPUCacheDir(application, clearWebViewDir, false);
    }


    /**
     * 清理webview目录
     */
    public static void clearGPUCacheDir(final Application application, final boolean clearWebViewDir, final boolean clearAndroidP) {
        //小于9.0 每次启动清理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Log.e("WebViewInitializer", "samller Android P , clearWebViewCacheDir:begin!");
            try {
                // X5 directories are kept here, and only failures are reported.
                clearWebViewCacheForAll(application, false);
            } catch (Exception e) {
                e.printStackTrace();
                WebViewHookUtil.reportWebViewIssue("clearWebViewCacheDir", "error", e.getLocalizedMessage(), "type", "0");
            }
        }
        //9.0及以上 按开关清理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && clearAndroidP) {
            Log.e("WebViewInitializer", "bigger Android P ,clearWebViewCacheDir:begin!");
            try {
                clearWebViewCacheForAll(application, false);
                WebViewHookUtil.reportWebViewIssue("clearWebViewCacheDir", "success", "type", "1");
            } catch (Exception e) {
                e.printStackTrace();
                WebViewHookUtil.reportWebViewIssue("clearWebViewCacheDir", "error", e.getLocalizedMessage(), "type", "1");
            }
        }
        //各版本 webview crash 清理
        WDBCrash.setWebViewCrashCallback(new WDBCrash.IWebViewCrashCallback() {
            @Override
            public void onWebViewCrashed(boolean delegate, boolean buildIn, String txt, String cause, String category, String ref) {
                // clearWebViewDir is checked when a crash arrives, so the callback is registered
                // even when the flag is false and then does nothing.
                if (!clearWebViewDir) {
                    return;
                }
                try {
                    // After a crash, X5 directories are cleared too, and then WebView entries in
                    // the cache directory.
                    clearWebViewCacheForAll(application, true);
                    clearWebViewCacheInCacheDir(application);
                } catch (Exception e) {
                    e.printStackTrace();
                    WebViewHookUtil.reportWebViewIssue("clearWebViewCacheDir", "error", e.getLocalizedMessage(), "type", "1");
                }
            }
        });
    }

    /**
     * 清除app文件夹下所有的webView缓存
     */
    private static boolean clearWebViewCacheForAll(Context context, boolean clearX5Dir) {
        // Scans the parent of the files directory and handles each entry whose absolute path
        // contains "webview" in any letter case, such as app_webview. Paths containing "tbs" are
        // always kept, and "x5webview" paths are kept unless clearX5Dir is set.
        File appDir = context.getFilesDir();
        boolean cleared = false;
        if (appDir != null && appDir.getParent() != null) {
            File appRootDir = new File(appDir.getParent());
            if (appRootDir.exists() && appRootDir.isDirectory()) {
                File[] files = appRootDir.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        String path = file.getAbsolutePath();
                        if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("webview")) {
                            //含tbs的目录都不能删除  x5webview需要外部判断逻辑
                            if (path.toLowerCase().contains("tbs")) {
                                continue;
                            }
                            if (!clearX5Dir && path.toLowerCase().contains("x5webview")) {
                                continue;
                            }
                            delFileRecursive(file);
                            // Success is judged by the directory being empty. It returns true when
                            // any directory was emptied; a failed one is reported and the scan
                            // goes on.
                            if (file.listFiles() == null || file.listFiles().length == 0) {
                                Log.e("WebViewInitializer", "clearWebViewCacheDir1:delete result:success");
                                WebViewHookUtil.reportWebViewIssue("CleanAppWebViewCache", "result", "true");
                                cleared = true;
                            } else {
                                final StringBuilder nameS = new StringBuilder();
                                for (File leftover : file.listFiles()) {
                                    nameS.append(leftover.getName()).append(";");
                                }
                                Log.e("WebViewInitializer", "clearWebViewCacheDir1:delete result:failed     files:" + nameS.toString());
                                WebViewHookUtil.reportWebViewIssue("CleanAppWebViewCache", "result", "false", "files", nameS.toString());
                            }

                        }
                    }
                }
            }
        }
        return cleared;
    }

    /**
     * 清除cache目录下的webView缓存
     */
    private static boolean clearWebViewCacheInCacheDir(Context context) {
        // Returns true at the first matched entry that ends up empty and skips the rest. It also
        // returns true when the cache directory is absent or cannot be listed. It returns false
        // when nothing matched or when every matched entry kept files. Only "tbs" paths are
        // excluded here.
        File cacheDir = context.getCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return true;
            }
            for (final File file : files) {
                String path = file.getAbsolutePath();
                if (!TextUtils.isEmpty(path) && path.toLowerCase().contains("webview")) {
                    if (path.toLowerCase().contains("tbs")) {
                        continue;
                    }
                    delFileRecursive(file);
                    // listFiles() is null for a plain file or a removed directory, so either case
                    // counts as emptied.
                    if (file.listFiles() == null || file.listFiles().length == 0) {
                        Log.e("WebViewInitializer", "clearWebViewCacheDir2:delete result:success");
                        WebViewHookUtil.reportWebViewIssue("CleanCacheWebViewCache", "result", "true");
                        return true;
                    } else {
                        final StringBuilder nameS = new StringBuilder();
                        for (File leftover : file.listFiles()) {
                            nameS.append(leftover.getName()).append(";");
                        }
                        Log.e("WebViewInitializer", "clearWebViewCacheDir2:delete result:failed     files:" + nameS.toString());
                        WebViewHookUtil.reportWebViewIssue("CleanCacheWebViewCache", "result", "false", "files", nameS.toString());
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Deletes files, and deletes a directory only if it is already empty when listed. A non-empty
     * directory has its children processed but stays itself, so emptied directories remain after
     * one call. That is why callers test for emptiness rather than existence.
     */
    public static void delFileRecursive(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                boolean deleteResult = file.delete();
                Log.e("WebViewInitializer", "clearGPUCacheDir:delete:" + file.getPath() + " result:" + deleteResult);
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    boolean deleteResult = file.delete();
                    Log.e("WebViewInitializer", "clearGPUCacheDir:delete:" + file.getPath() + " result:" + deleteResult);
                } else {
                    for (File mFile : files) {
                        delFileRecursive(mFile);
                    }
                }
            }
        }
    }

    public static boolean urlsIsSame(String url1, String url2) {
        boolean result = false;
        if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) {
            Uri uri1 = Uri.parse(url1);
            Uri uri2 = Uri.parse(url2);
            if (!TextUtils.isEmpty(uri1.getPath()) && !TextUtils.isEmpty(uri1.getHost())
                    && !TextUtils.isEmpty(uri2.getPath()) && !TextUtils.isEmpty(uri2.getHost())) {
                if (uri1.getHost().equals(uri2.getHost())) {
                    if (uri1.getPath().equals(uri2.getPath())) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }
}
