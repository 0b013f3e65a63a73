/*
 * Process-wide singleton that holds the web container's configuration and runtime state and tears
 * down WebViews. init stores the given context and Configuration, starts the cookie manager and
 * merges the app identifier entries. The getters then answer from the ConfigCallback or
 * Configuration when present, and fall back to setter values or defaults otherwise. The
 * initializer records X5 view-init success through setCoreViewInit, and getWebView reads that flag
 * to force the system core before it builds a WDWebView. clearWebView moves teardown onto the main
 * thread, rebinds the view's context to the stored context, then loads a blank page, detaches
 * clients and destroys the view.
 */
package com.qualator.lib.webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;
import com.qualator.lib.webview.cookie.GrowCookiesCallback;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.qualator.lib.webview.cookie.WDWebViewHook;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

public class WDWebX5 {

    /**
     * Launch options read by the initializer's QbSdk settings: NORMAL enables only the private
     * classloader, PROCESSES adds the speedy classloader, and THREADS adds it and turns the
     * dexloader service off; with no Configuration, getLaunchOption yields 0, which is NORMAL.
     */
    public static final int LAUNCH_NORMAL = 0;
    public static final int LAUNCH_PROCESSES = 1;
    public static final int LAUNCH_THREADS = 2;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private volatile static WDWebX5 mInstance;
    /**
     * Static identifier map seeded below; init's putAll overlays configured entries, so a
     * configured key replaces a seeded value, and getAppIdentifier hands out this live map rather
     * than a copy.
     */
    private static ConcurrentHashMap<String, String> DEFAULT = new ConcurrentHashMap<String, String>();

    private Context appContext;
    private String mWhiteListPattern;
    private String mFileUriPattern;
    private GrowCookiesCallback mGrowCookiesCallback;
    private ITbsTraceCallback mTbsTraceCallback;
    private ConfigCallback mConfigCallback;
    private Configuration mConfiguration;
    /**
     * Changed only through setCoreViewInit, which the initializer calls once X5 view init reports;
     * it stays false when X5 init is forbidden or has not reported yet, and getWebView then forces
     * the system core.
     */
    private boolean isCoreViewInit = false;
    private WebViewType mType = WebViewType.UNKNOW;
    /**
     * Counts markCreate calls; getCreateTimes returns the running total, for example 0 before any
     * call and 2 after two calls.
     */
    private long mIsFirstCreateWebView = 0;
    private long mBlankPageCheckDelay = DEFAULT_BLANK_PAGE_DELAYED_TIME;
    public static final long DEFAULT_BLANK_PAGE_DELAYED_TIME = 5000;

    static {
        DEFAULT.put("com.geili.fenvolin", "KD");
        DEFAULT.put("com.jalnelix.pos", "WDPos");
        DEFAULT.put("com.fenvolin.qualator.buyer", "WDBuyer");
        DEFAULT.put("com.jalnelix.minishop", "WDMiniShop");
        DEFAULT.put("com.jalnelix.sword", "VDSword");
        DEFAULT.put("com.jalnelix.tuwen", "VDTuwen");
        DEFAULT.put("com.fenvolin.weishop", "WD");
        DEFAULT.put("com.fangxin.assessment", "fangxin");
    }

    public interface ConfigCallback {

        /**
         * 是否需要检测 WebView 的白名单
         *
         * @return
         */
        boolean getWhiteListEnable();

        /**
         * 获取安全域名正则表达式
         *
         * @return
         */
        String getWhiteListPattern();

        /**
         * 获取文件访问正则表达式
         *
         * @return
         */
        String getFileUriPattern();

        /**
         * 强制使用系统 WebView
         * @return
         */
        boolean useSysCore();
    }

    private WDWebX5() {

    }

    /**
     * The unsynchronized read skips the lock once the instance exists, and the second check inside
     * the lock stops two threads that both saw null from building two instances.
     */
    public static WDWebX5 getInstance() {
        if (mInstance == null) {
            synchronized (WDWebX5.class) {
                if (mInstance == null) {
                    mInstance = new WDWebX5();
                }
            }
        }
        return mInstance;
    }

    public enum WebViewType {
        UNKNOW,            //未知
        TBS_X5,            //腾讯内核
        SYSTEM             //系统内嵌 webview
    }

    /**
     * 使用 WDWebX5 前，建议先使用该方法进行初始化
     *
     * @param context
     */
    public void init(Context context, Configuration configuration) {

        // Stored as given, not converted to the application context; teardown later rebinds
        // destroyed views to this context, so callers should pass a long-lived one.
        appContext = context;

        WDCookieManager.getInstance().init(context);

        if (configuration != null) {
            mConfiguration = configuration;
            // Skipped when configuration is null, so an earlier Configuration and its callbacks
            // stay in place; putAll overwrites matching keys in the static map.
            DEFAULT.putAll(configuration.getAppIdentifier());
            mConfigCallback = configuration.getConfigCallback();
            mTbsTraceCallback = configuration.getTbsTraceCallback();
        }
    }

    /**
     * hook CookieManager
     */
    @Deprecated
    public void hookeCookieManager() {
        // Below KITKAT the hook is skipped and the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WDWebViewHook.hookCookieManager(true);
        }
    }

    @Deprecated
    public void resetCookieManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WDWebViewHook.hookCookieManager(false);
        }
    }

    /**
     * 获取 WDWebView 对象， 会根据是否初始化成功，返回对应的webview实例
     *
     * @param ctx
     * @return
     */
    public WDWebView getWebView(Context ctx) {
        // If X5 view init has not reported success, including while it is still running, QbSdk is
        // switched to the system WebView before the instance is built.
        if (!isX5FinishInit()) {
            useSystemCore();
            Log.e("WDWebX5", "force to sys core");
        }
        return new WDWebView(ctx);
    }

    /**
     * 释放 WDWebView (不确定是X5内核还是系统内核) 请使用该方法
     *
     * @param wv
     * @param executeLoadBlank
     */
    public void clearWebView(final WDWebView wv, final boolean executeLoadBlank) {
        //处理异常WebView
        if (wv == null) {
            return;
        }
        // Teardown runs on the main thread; from any other thread the work is posted to the main
        // looper, and this call returns before the view is destroyed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroyWebViewInternal(wv, executeLoadBlank);
                }
            });
        } else {
            destroyWebViewInternal(wv, executeLoadBlank);
        }
    }

    public void clearWebView(WDWebView wv) {
        //处理异常WebView
        if (wv == null) {
            return;
        }
        // Shorthand that always loads about:blank during teardown.
        clearWebView(wv, true);
    }

    /**
     * 释放 WebView (不确定是X5内核还是系统内核) 请使用该方法
     *
     * @param wv
     */
    public void clearWebView(final WebView wv) {
        //处理异常WebView
        if (wv == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    destroyWebViewInternal(wv);
                }
            });
        } else {
            destroyWebViewInternal(wv);
        }
    }


    /**
     * 释放系统内核
     *
     * @param wv
     */
    private void destroyWebViewInternal(WebView wv) {
        try {
            // A MutableContextWrapper only needs its base context swapped; any other context is
            // replaced field by field through reflection in resetAllContext.
            if (wv.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) wv.getContext()).setBaseContext(appContext);
            } else {
                resetAllContext(wv);
            }
            // Order: context rebind first, then the blank page, client detach, memory cache clear
            // (false keeps disk files), child removal, and destroy last. Any exception stops the
            // remaining steps and is only printed, so destroy may not run.
            wv.loadUrl("about:blank");
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            wv.clearCache(false);
            wv.destroyDrawingCache();
            wv.removeAllViews();
            wv.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param wv
     * @param executeLoadBlank 是否执行底层 loadUrl("about:blank") 释放底层资源
     */
    private void destroyWebViewInternal(WDWebView wv, boolean executeLoadBlank) {
        try {
            if (wv.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) wv.getContext()).setBaseContext(appContext);
            } else {
                resetAllContext(wv);
            }
            // Passing false skips only the blank load; the rest of the sequence matches the
            // WebView overload.
            if (executeLoadBlank) {
                wv.loadUrl("about:blank");
            }
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            wv.clearCache(false);
            wv.destroyDrawingCache();
            wv.removeAllViews();
            wv.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetAllContext(View wv) {
        try {
            // Points the platform View's private mContext, then every Context-typed field declared
            // directly on android.webkit.WebView or on the X5 WebView class, at the stored
            // context. Fields declared on subclasses are not touched. Any exception is printed and
            // aborts the remaining assignments.
            Field mContextField = View.class.getDeclaredField("mContext");
            if (mContextField != null) {
                //mContext是隐藏字段，需要使用反射
                mContextField.setAccessible(true);
                mContextField.set(wv, appContext);
            }
            if (wv instanceof WebView) {
                Field[] fields = WebView.class.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getType() == Context.class) {
                        field.setAccessible(true);
                        field.set(wv, appContext);
                    }
                }
            }
            if (wv instanceof com.tencent.smtt.sdk.WebView) {
                Field[] fields = com.tencent.smtt.sdk.WebView.class.getDeclaredFields();
                for (Field field : fields) {
                    if (field.getType() == Context.class) {
                        field.setAccessible(true);
                        field.set(wv, appContext);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要检测 WebView 的白名单
     *
     * @return
     */
    public boolean isWhiteDomainListEnable() {
        // Without a ConfigCallback, the white-list check is reported as disabled.
        if (mConfigCallback != null) {
            return mConfigCallback.getWhiteListEnable();
        }
        return false;
    }

    /**
     * 设置安全域名正则表达式
     *
     * @param whitePattern
     */

    public void setWhiteDomainPattern(String whitePattern) {
        mWhiteListPattern = whitePattern;
    }

    /**
     * 获取安全域名正则表达式
     *
     * @return
     */
    public String getWhiteDomain() {
        // A present ConfigCallback always wins, even if it returns null or empty; the setter value
        // is used only when no callback is set, and an empty string is the final fallback.
        if (mConfigCallback != null) {
            return mConfigCallback.getWhiteListPattern();
        }
        if (!TextUtils.isEmpty(mWhiteListPattern)) {
            return mWhiteListPattern;
        }
        return "";
    }

    /**
     * 设置文件访问正则表达式
     *
     * @param fileUriPattern
     */
    public void setFileUriPattern(String fileUriPattern) {
        this.mFileUriPattern = fileUriPattern;
    }

    /**
     * 获取文件访问正则表达式
     *
     * @return
     */
    public String getFileUriPattern() {
        // Same precedence as getWhiteDomain: callback first, then the setter value, then "".
        if (mConfigCallback != null) {
            return mConfigCallback.getFileUriPattern();
        }
        if (!TextUtils.isEmpty(mFileUriPattern)) {
            return mFileUriPattern;
        }
        return "";
    }

    /**
     * 设置Cookies回调
     *
     * @param callback
     */
    public void setCookiesCallback(GrowCookiesCallback callback) {
        mGrowCookiesCallback = callback;
    }

    /**
     * 获取Cookies回调
     *
     * @return
     */
    public GrowCookiesCallback getCookiesCallback() {
        return mGrowCookiesCallback;
    }

    /**
     * 设置数据回调
     *
     * @param callback
     */
    public void setTbsTraceCallback(ITbsTraceCallback callback) {
        // Overwrites the trace callback taken from Configuration in init; a later init with a
        // configuration replaces it again.
        this.mTbsTraceCallback = callback;
    }

    /**
     * 获取数据回调
     *
     * @return
     */
    public ITbsTraceCallback getTbsTraceCallback() {
        return mTbsTraceCallback;
    }

    /**
     * 强制使用系统 WebView
     *
     * @return true 使用系统
     */
    public boolean shouldUseSysCore() {
        // True only when a ConfigCallback exists and asks for the system core; the initializer
        // checks this right after init.
        return mConfigCallback != null && mConfigCallback.useSysCore();
    }

    public void setCoreViewInit(boolean coreViewInit) {
        isCoreViewInit = coreViewInit;
    }

    /**
     * QbSdk failures are caught and printed, so callers cannot tell whether the switch took
     * effect.
     */
    public void useSystemCore() {
        try {
            QbSdk.forceSysWebView();
            Log.e("WDWebX5", "force to system core");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isX5FinishInit() {
        return isCoreViewInit;
    }

    public WebViewType getCurrentWebViewType() {
        return mType;
    }

    /**
     * Starts as UNKNOW; only this package or subclasses can change it.
     */
    protected void setCurrentWebViewType(WebViewType type) {
        mType = type;
    }

    public ConcurrentHashMap<String, String> getAppIdentifier() {
        return DEFAULT;
    }

    public String getAppId() {
        // Without a Configuration, these accessors return "", false or 0 instead of failing.
        return mConfiguration != null ? mConfiguration.getAppId() : "";
    }

    public boolean isDebug() {
        return mConfiguration != null && mConfiguration.isDebug();
    }

    public boolean needAdditionalHttpHeaders() {
        return mConfiguration != null && mConfiguration.needAdditionalHttpHeaders();
    }

    public int getLaunchOption() {
        return mConfiguration != null ? mConfiguration.getLaunchOption() : 0;
    }

    public boolean isX5InitForbid() {
        return mConfiguration != null && mConfiguration.forbidX5Init();
    }

    public boolean isCloseAutoDownload() {
        return mConfiguration != null && mConfiguration.isCloseAutoDownload();
    }

    public void markCreate() {
        mIsFirstCreateWebView++;
    }

    public long getCreateTimes() {
        return mIsFirstCreateWebView;
    }

    public boolean shouldPreLoad() {
        return false;
    }

    /**
     * Defaults to DEFAULT_BLANK_PAGE_DELAYED_TIME (5000); any value is stored without a range
     * check.
     */
    public void setBlankPageCheckDelayTime(long delay) {
        mBlankPageCheckDelay = delay;
    }

    public long getBlankPageCheckDelayTime() {
        return mBlankPageCheckDelay;
    }
}
