/*
 * Describes one request: its address (url, or scope, name and version), flags for auth, encryption
 * and UI callback, HTTP method, params, headers, encryption values, timeout, an extra Bundle, a
 * request object and path params. Fields are set once from a Builder, and the class has no
 * setters. The Builder rejects empty strings and a null method, ignores null or empty maps passed
 * to its map setters, and merges values through its add methods. build passes its maps and Bundle
 * by reference rather than copying them, so a request and its builder share those objects.
 */
package com.fenvolin.android.kdnetworkadapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.weishop.network.HttpMethod;
import com.qualator.framework.annotation.Export;

import java.util.HashMap;
import java.util.Map;

@Export
public class RequestInfo {

    @Deprecated
    private final String url;

    private final String scope;

    private final String name;

    private final String version;

    private final boolean auth;

    private final boolean encrypt;

    private final boolean callbackOnUI;

    private final HttpMethod httpMethod;

    @Deprecated
    private final Map<String, String> params;

    /** 请求头数据**/
    private final Map<String, String> headers;

    @Deprecated
    private HashMap<String, String> encryptionMap;

    @Deprecated
    private Context pageContext;

    /**
     * Stays 0 unless the builder was given a positive value.
     */
    private long connectTimeout;

    /**存储其他额外信息**/
    private Bundle extraInfo;

    private Object request;

    private Map<String, String> extraPathParams;

    /**
     * Takes the builder's map and Bundle objects as they are, so calling addParam or addExtraInfo
     * on the same builder after build also changes this request.
     */
    private RequestInfo(Builder builder) {
        this.url = builder.url;
        this.scope = builder.scope;
        this.name = builder.name;
        this.version = builder.verson;
        this.auth = builder.auth;
        this.encrypt = builder.encrypt;
        this.callbackOnUI = builder.callbackOnUI;
        this.httpMethod = builder.httpMethod;
        this.params = builder.params;
        this.headers = builder.headers;
        this.encryptionMap = builder.encryptionMap;
        this.pageContext = builder.pageContext;
        this.connectTimeout = builder.connectTimeout;
        this.request = builder.request;
        this.extraPathParams = builder.extraPathParams;
        this.extraInfo = builder.extraInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getScope() {
        return this.scope;
    }

    public String getName() {
        return this.name;
    }

    public String getVersion() {
        return this.version;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isCallbackOnUI() {
        return callbackOnUI;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * A null or empty key returns null without a lookup. Any other key returns its encryption
     * value, or null when it is absent.
     */
    public String getEncryptionValue(String key) {
        return TextUtils.isEmpty(key) ? null : this.encryptionMap.get(key);
    }

    public Context getPageContext() {
        return pageContext;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /**
     * Named connectTimeout() rather than a getter; it returns 0 when no timeout was set.
     */
    public long connectTimeout() {
        return connectTimeout;
    }

    public Object getRequest() {
        return request;
    }

    public Map<String, String> getExtraPathParams() {
        return extraPathParams;
    }

    @Export
    public static final class Builder {

        @Deprecated
        private String url;

        private String scope;

        private String name;

        private String verson;

        private boolean auth;

        private boolean encrypt;

        private boolean callbackOnUI;

        private HttpMethod httpMethod;

        /**
         * Starts as an empty HashMap so that addParam works without params being called first.
         */
        @Deprecated
        private Map<String, String> params = new HashMap<String, String>();

        /** 请求头数据**/
        private Map<String, String> headers = new HashMap<String, String>();

        @Deprecated
        private HashMap<String, String> encryptionMap = new HashMap<String, String>();

        /** 路径拼接参数 **/
        private Map<String, String> extraPathParams = new HashMap<String, String>();

        @Deprecated
        private Context pageContext;

        private long connectTimeout;

        /**
         * Starts as an empty Bundle that addExtraInfo merges into.
         */
        private Bundle extraInfo = new Bundle();

        private Object request;

        public Builder() {

        }

        /**
         * Package-private copy builder. It takes the source's maps and Bundle by reference, so
         * addParam here writes into the params map of the source RequestInfo.
         */
        Builder(RequestInfo requestInfo) {
            this.url = requestInfo.url;
            this.scope = requestInfo.scope;
            this.name = requestInfo.name;
            this.verson = requestInfo.version;
            this.auth = requestInfo.auth;
            this.encrypt = requestInfo.encrypt;
            this.callbackOnUI = requestInfo.callbackOnUI;
            this.httpMethod = requestInfo.httpMethod;
            this.params = requestInfo.params;
            this.headers = requestInfo.headers;
            this.encryptionMap = requestInfo.encryptionMap;
            this.pageContext = requestInfo.pageContext;
            this.connectTimeout = requestInfo.connectTimeout;
            this.request = requestInfo.request;
            this.extraPathParams = requestInfo.extraPathParams;
            this.extraInfo = requestInfo.extraInfo;
        }

        public Builder url(String url) {
            // TextUtils.isEmpty rejects "" as well as null, even though the message mentions only
            // null.
            if (TextUtils.isEmpty(url))  throw new IllegalArgumentException("url cannot be null");
            this.url = url;
            return this;
        }

        public Builder scope(String scope) {
            if (TextUtils.isEmpty(scope))  throw new IllegalArgumentException("scope cannot be null");
            this.scope = scope;
            return this;
        }

        public Builder name(String name) {
            if (TextUtils.isEmpty(name))  throw new IllegalArgumentException("name cannot be null");
            this.name = name;
            return this;
        }

        public Builder verson(String verson) {
            if (TextUtils.isEmpty(verson))  throw new IllegalArgumentException("verson cannot be null");
            this.verson = verson;
            return this;
        }

        public Builder auth(boolean auth) {
            this.auth = auth;
            return this;
        }

        public Builder encrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder callbackOnUI(boolean callbackOnUI) {
            this.callbackOnUI = callbackOnUI;
            return this;
        }

        public Builder httpMethod(HttpMethod httpMethod) {
            if (httpMethod == null) throw new IllegalArgumentException("HttpMethod cannot be null");
            this.httpMethod = httpMethod;
            return this;
        }

        /**
         * Replaces the map only when the one given is non-empty, and uses it directly. Later
         * addParam calls then write into the caller's map, while null or empty keeps the current
         * entries.
         */
        public Builder params(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                this.params = params;
            }
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            if (headers != null && headers.size() > 0) {
                this.headers = headers;
            }
            return this;
        }

        /**
         * Writes into whatever map is current, which may be the caller's map set through params.
         */
        public Builder addParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        /**
         * Merges into the current map. A key already present takes the new value, so adding {a=2}
         * to {a=1} leaves {a=2}.
         */
        public Builder addParams(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                this.params.putAll(params);
            }
            return this;
        }

        /**
         * Only null is ignored here. An empty map is merged as a no-op, where params treats it as
         * a skip.
         */
        public Builder addEncryption(HashMap<String, String> encryption) {
            if (encryption != null) {
                this.encryptionMap.putAll(encryption);
            }
            return this;
        }

        /**
         * An empty key is dropped, but a null value is stored.
         */
        public Builder addEncryption(String key, String value) {
            if (!TextUtils.isEmpty(key)) {
                this.encryptionMap.put(key, value);
            }
            return this;
        }

        /**
         * Non-positive values are ignored and keep the previous timeout. For example,
         * connectTimeout(3000) followed by connectTimeout(-5) leaves 3000.
         */
        public Builder connectTimeout(long timeout) {
            if (timeout > 0) {
                this.connectTimeout = timeout;
            }
            return this;
        }

        public Builder addExtraInfo(Bundle extraInfo) {
            if (extraInfo != null) {
               this.extraInfo.putAll(extraInfo);
            }
            return this;
        }

        public Builder pageContext(Context context) {
            this.pageContext = context;
            return this;
        }

        public Builder request(Object request) {
            this.request = request;
            return this;
        }

        /**
         * Same replace-if-non-empty rule as params, and the given map is used directly.
         */
        public Builder setExtraPathParams(Map<String, String> extraPathParams) {
            if (extraPathParams != null && extraPathParams.size() > 0) {
                this.extraPathParams = extraPathParams;
            }

            return this;
        }

        /**
         * Checks no required fields, so any field never set stays null, false or 0 in the result.
         */
        public RequestInfo build() {
            return new RequestInfo(this);
        }
    }
}
