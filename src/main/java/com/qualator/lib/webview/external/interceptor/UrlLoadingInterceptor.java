package com.qualator.lib.webview.external.interceptor;

/**
 * May take a URL a page navigates to before the page loads it.
 */
public interface UrlLoadingInterceptor {
    boolean shouldOverrideUrlLoading(String url);
}
