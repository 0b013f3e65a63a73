package com.jalnelix.android.wdb.webview.interfaces;

/**
 * url check 拦截器
 */
public interface UrlCheckInterceptor {
    /**
     * 返回 true 表示拦截
     *
     * @param url 访问的 url
     * @return 是否拦截，true拦截，false 不拦截
     */
    boolean intercept(String url);
}
