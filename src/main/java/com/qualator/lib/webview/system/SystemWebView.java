package com.qualator.lib.webview.system;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The system web view, used where the X5 core is not wanted; keeps its page's lifecycle listeners.
 */
public class SystemWebView extends WebView {
    private final List<WebLifeCycle> mWebLifeCycles = new ArrayList<>();
    private long mInitStartTime;
    private com.qualator.lib.webview.WDWebView.ExceptionsMonitor mBlankPageMonitor;

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("deprecation")
    public SystemWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public SystemWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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

    /**
     * Told when a finished page may be blank.
     */
    public void setBlankPageMonitor(com.qualator.lib.webview.WDWebView.ExceptionsMonitor monitor) {
        this.mBlankPageMonitor = monitor;
    }

    public com.qualator.lib.webview.WDWebView.ExceptionsMonitor getBlankPageMonitor() {
        return mBlankPageMonitor;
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

    @Override
    public void destroy() {
        for (WebLifeCycle lifeCycle : getWebLifeCycles()) {
            lifeCycle.onDestroy();
        }
        mWebLifeCycles.clear();
        super.destroy();
    }
}
