/*
 * Holds one HTTP request: method, URL, headers, params, retry policy and priority. It turns them
 * into either a URL with a query string or a form-encoded body. Each change to the URL or params
 * recomputes an MD5 unique code over the URL and params, and equals compares those codes, so two
 * requests with the same URL and params count as equal. A static counter gives every instance a
 * sequence number in creation order.
 */
package com.fenvolin.lib.analysis.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.DefaultRetryPolicy;
import com.fenvolin.lib.analysis.net.IRetryPolicy;
import com.fenvolin.lib.analysis.net.NetAppUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class DefaultRequest implements IRequest {
    protected static final Logger logger =  Logger.getLogger("analysis_net");
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;
    /**
     * Shared by all instances; the first request gets sequence 1.
     */
    private static AtomicInteger mSequenceGenerator = new AtomicInteger(0);

    private int mMethod;
    private String mUrl;
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;
    private int mSequence;
    private int mPrior;

    private String mTag;
    private String mUniqueCode;
    private IRetryPolicy mRetryPolicy;
    private Map<String, String> mMonitorParams = new HashMap<String, String>();

    public DefaultRequest(Context context, int method, String url) {
        mMethod = method;
        mUrl = url;
        mSequence = mSequenceGenerator.incrementAndGet();
        // The retry policy starts from getTimeout, which is 15000 ms unless overridden.
        mRetryPolicy = new DefaultRetryPolicy(getTimeout());
        if (context != null) {
            // Without a context no tag is set and getTag falls back to the URL.
            setTag(NetAppUtil.createTag(context));
        }
        
        //初始AppContextHolder
        AppContextHolder.init(context);
        
        // Computed last, after method and URL are set, because getUrl reads both.
        updateUniqueCode();
    }

    public DefaultRequest(Context context, String url) {
        this(context, 0, url);
    }

    public String getUrl() {
        String url = null;
        if (!TextUtils.isEmpty(mUrl)) {
            String hostPrefix = "";
            if (!mUrl.startsWith("http")) {
                hostPrefix = "http://";
                url = hostPrefix + mUrl;
            }
            if (getMethod() == 0) {
                url = hostPrefix + createUrlWithParams();
            }
            if (TextUtils.isEmpty(url)) {
                url = mUrl;
            }
        }
        return url;
    }

    public void setUrl(String url) {
        mUrl = url;
        updateUniqueCode();
    }

    public int getMethod() {
        return mMethod;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
    
    public void addParam(String key, String value) {
    	if (mParams == null) {
    		// IdentityHashMap matches keys by reference, so adding an equal key string that is a
    		// different object keeps both entries rather than replacing one.
    		mParams = new IdentityHashMap<String, String>();
    	}
    	mParams.put(key, value);
    	// Params feed the unique code, so it is recomputed after every change; headers take no
    	// part in it.
    	updateUniqueCode();
    }
    
    public void addParams(Map<String, String> params) {
        if (mParams == null) {
            // The map is created even for empty input, but the unique code is recomputed only when
            // something is added.
            mParams = new IdentityHashMap<String, String>();
        }
        if (params == null || params.size() == 0) {
            return;
        }

        mParams.putAll(params);
        updateUniqueCode();
    }
    
    public void addHeaders(Map<String, String> headers) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        if (headers == null || headers.size() == 0) {
            return;
        }

        mHeaders.putAll(headers);
    }

    public void addHeader(String key, String value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<String, String>();
        }
        mHeaders.put(key, value);
    }

    public HttpEntity getBody() {
        Map<String, String> params = getParams();
        // A null or empty params map gives no body.
        if (params != null && params.size() > 0) {
            HttpEntity entity = new ByteArrayEntity(
                    encodeParameters(params, getParamsEncoding()));
            return entity;
        }
        return null;
    }

    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    public IRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setRetryPolicy(IRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /**
     * Null keys are skipped, null or empty values become "", and pairs are joined with '&' with
     * the trailing '&' dropped, e.g. {a:"x y", b:null} gives "a=x+y&b=" in map order.
     */
    public byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(entry.getKey() == null){
                    continue;
                }
                String value = entry.getValue();
                if (TextUtils.isEmpty(value)) {
                    value = "";
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().substring(0, encodedParams.length() - 1).getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT_MS;
    }

    public final int getSequence() {
        return mSequence;
    }

    public final String getTag() {
        // Falls back to the URL when no context was given to the constructor.
        return mTag == null ? getUrl() : mTag;
    }

    private void setTag(String tag) {
        mTag = tag;
    }

    public int getPrior() {
        return mPrior;
    }

    public void setPrior(int prior) {
        mPrior = prior;
    }

    /**
     * Relies only on the unique code, so a request of another subclass with the same URL and
     * params is also equal.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (!(o instanceof DefaultRequest)) {
            result = false;
        } else {
            DefaultRequest other = (DefaultRequest) o;
            result = getUniqueCode().equals(other.getUniqueCode());
        }
        return result;
    }

    @Override
    public String getUniqueCode() {
        // Falls back to the URL while the code is empty.
        return TextUtils.isEmpty(mUniqueCode) ? getUrl() : mUniqueCode;
    }

    @Override
    public void putMonitorParams(String key, String value) {
        // Empty keys or values are dropped without notice.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mMonitorParams.put(key, value);
        }
    }

    @Override
    public String getMonitorParams(String key) {
        return mMonitorParams.get(key);
    }

    @Override
    public boolean isBackgroudRequest() {
        return false;
    }

    private void updateUniqueCode() {
        // The URL part comes from getUrl, which for method 0 already contains the params, and each
        // pair is appended as key:value with no separator; the MD5 of the whole string is the
        // code.
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(getUrl())) {
            sb.append(getUrl());
        }
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                String key = entry.getKey();
                String value = mParams.get(key);
                sb.append(key + ":" + value);
            }
        }
        mUniqueCode = StringUtil.md5(sb.toString());
    }

    private String createUrlWithParams() {
        Map<String, String> params = getParams();
        String url = mUrl;
        if (params != null && params.size() != 0) {
            // Keys are not encoded and pairs with empty values are left out; values go through the
            // single-argument URLEncoder.encode.
            String query = "";
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value)) {
                    query += key + "=" + URLEncoder.encode(value) + "&";
                }
            }
            if (!TextUtils.isEmpty(query)) {
                query = query.substring(0, query.length() - 1);
            }
            // The join is '&' when the URL already has a '?' after its first character, so
            // "h/p?x=1" plus {k:"v"} gives "h/p?x=1&k=v".
            String join = mUrl.indexOf("?") > 0 ? "&" : "?";
            url += join + query;
        }
        return url;
    }
}
