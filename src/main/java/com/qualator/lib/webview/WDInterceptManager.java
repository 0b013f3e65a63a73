package com.qualator.lib.webview;

import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * URL interceptors every web view asks, in order, before a page navigates; the first that takes
 * the URL stops the navigation.
 */
public class WDInterceptManager {
    private static final WDInterceptManager INSTANCE = new WDInterceptManager();
    private final List<UrlLoadingInterceptor> mUrlInterceptors = new CopyOnWriteArrayList<>();

    private WDInterceptManager() {
    }

    public static WDInterceptManager getInstance() {
        return INSTANCE;
    }

    public void registerUrlInterceptor(UrlLoadingInterceptor interceptor) {
        if (interceptor != null && !mUrlInterceptors.contains(interceptor)) {
            mUrlInterceptors.add(interceptor);
        }
    }

    public void registerUrlInterceptorInFirst(UrlLoadingInterceptor interceptor) {
        if (interceptor != null && !mUrlInterceptors.contains(interceptor)) {
            mUrlInterceptors.add(0, interceptor);
        }
    }

    public void unregisterUrlInterceptor(UrlLoadingInterceptor interceptor) {
        mUrlInterceptors.remove(interceptor);
    }

    public boolean shouldOverrideUrlLoading(String url) {
        for (UrlLoadingInterceptor interceptor : mUrlInterceptors) {
            if (interceptor.shouldOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }
}
