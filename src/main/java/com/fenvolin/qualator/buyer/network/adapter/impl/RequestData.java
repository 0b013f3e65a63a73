package com.fenvolin.qualator.buyer.network.adapter.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * What a caller hands to IHttpService: the url, headers, params, the encrypt key id and, for a
 * download, the file path the body is written to.
 */
public class RequestData {
    private String url;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> params = new HashMap<>();
    private String encryptKid;
    private String downloadFilePath;

    public RequestData() {
    }

    public RequestData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public RequestData setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * The live header map; null keys or values are never stored.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestData addHeader(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return this;
    }

    public RequestData setHeaders(Map<String, String> newHeaders) {
        headers.clear();
        if (newHeaders != null) {
            for (Map.Entry<String, String> entry : newHeaders.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public RequestData addParam(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    public RequestData setParams(Map<String, String> newParams) {
        params.clear();
        if (newParams != null) {
            for (Map.Entry<String, String> entry : newParams.entrySet()) {
                addParam(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    public String getEncryptKid() {
        return encryptKid;
    }

    public RequestData setEncryptKid(String encryptKid) {
        this.encryptKid = encryptKid;
        return this;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public RequestData setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
        return this;
    }
}
