package com.qualator.lib.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's web view: the X5 web view that keeps the lifecycle listeners of its page, records
 * the URL it last loaded and tells a monitor when a page may have stayed blank.
 */
public class WDWebView extends WebView {

    /**
     * Told when a finished page may be blank.
     */
    public interface ExceptionsMonitor {
        void notifyMaybeBlankPage(String url);
    }

    private final List<WebLifeCycle> mWebLifeCycles = new ArrayList<>();
    private ExceptionsMonitor mBlankPageMonitor;
    private String mLoadedUrl;
    private long mInitStartTime;

    public WDWebView(Context context) {
        super(context);
        WDWebX5.getInstance().markCreate();
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WDWebX5.getInstance().markCreate();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WDWebX5.getInstance().markCreate();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        WDWebX5.getInstance().markCreate();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr, Map<String, Object> javaScriptInterfaces,
                     boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        WDWebX5.getInstance().markCreate();
    }

    /**
     * When the host started making this web view, for the creation time it reports.
     */
    public void setWebViewInitStartTime(long time) {
        this.mInitStartTime = time;
    }

    public long getWebViewInitStartTime() {
        return mInitStartTime;
    }

    public void addWebLifeCycle(WebLifeCycle webLifeCycle) {
        if (webLifeCycle != null && !mWebLifeCycles.contains(webLifeCycle)) {
            mWebLifeCycles.add(webLifeCycle);
        }
    }

    public void removeWebLifeCycle(WebLifeCycle webLifeCycle) {
        mWebLifeCycles.remove(webLifeCycle);
    }

    public List<WebLifeCycle> getWebLifeCycles() {
        return new ArrayList<>(mWebLifeCycles);
    }

    public void setBlankPageMonitor(ExceptionsMonitor monitor) {
        this.mBlankPageMonitor = monitor;
    }

    public ExceptionsMonitor getBlankPageMonitor() {
        return mBlankPageMonitor;
    }

    @Override
    public void loadUrl(String url) {
        rememberUrl(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, java.util.Map<String, String> additionalHttpHeaders) {
        rememberUrl(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void rememberUrl(String url) {
        if (url != null && !url.startsWith("javascript:")) {
            mLoadedUrl = url;
        }
    }

    /**
     * The last page URL given to loadUrl (scripts left out).
     */
    public String getLoadedUrl() {
        return mLoadedUrl;
    }

    /**
     * Clears what a pooled web view kept of its last page before it is handed out again.
     */
    public void resetConfig() {
        mWebLifeCycles.clear();
        mBlankPageMonitor = null;
        mLoadedUrl = null;
        setWebViewClient(null);
        setWebChromeClient(null);
        clearHistory();
    }

    @Override
    public void destroy() {
        for (WebLifeCycle lifeCycle : getWebLifeCycles()) {
            lifeCycle.onDestroy();
        }
        mWebLifeCycles.clear();
        super.destroy();
    }
}
