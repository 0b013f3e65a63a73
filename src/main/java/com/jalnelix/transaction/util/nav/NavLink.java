/*
 * Holds the parts of a navigation URL (scheme, host, path and query parameters) and turns them
 * back into a string through NavHelper.buildUrl. Fields stay null until set, and the query map is
 * kept by reference, so later changes to it show up in buildUrl.
 */
package com.jalnelix.transaction.util.nav;

import androidx.collection.SimpleArrayMap;

public class NavLink {

    private String path;
    private String host;
    private String scheme;
    // 所有参数
    private SimpleArrayMap<String, String> queryParams;

    public SimpleArrayMap<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(SimpleArrayMap<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }


    public String buildUrl() {
        return NavHelper.buildUrl(scheme, host, path, queryParams);
    }

}
