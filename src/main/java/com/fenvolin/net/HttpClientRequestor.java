/*
 * Sends one request through Apache HttpClient: it builds a GET or POST from the request's method,
 * copies its headers, applies its timeout to both connecting and reading, and executes it on a
 * client that carries a user agent and, when needed, a proxy. The built request and the client are
 * kept in fields, so abort can cancel the request in flight and close can shut down the client's
 * connections.
 */
package com.fenvolin.net;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.request.IRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpClientRequestor implements IHttpRequestor{

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private HttpUriRequest mHttpRequest;
	private HttpClient mHttpClient;
    private Logger logger = KDUtil.getDefaultLogger();

	@Override
	public HttpResponse doRequest(IRequest req) throws Exception {
		HttpEntity httpEntity = req.getBody();
        
        // The body size is recorded in the monitor params, and an unknown length is reported as
        // -1. A body over 500000 bytes also sends a request_tooLarge event with the URL and size.
        if (httpEntity != null) {
            long totalBytes = httpEntity.getContentLength();
            req.putMonitorParams("request_length", totalBytes+"");
            if(totalBytes > 500000) {
                Map<String,String> extraMap = new HashMap<String, String>();
                extraMap.put("url", req.getUrl()+"-[size:"+totalBytes+"]");
                AppMonitorAgaent.trackEvent("request_tooLarge", extraMap, true);//上传bug信息
            }
        }
	    
	    mHttpRequest = createHttpRequest(req, httpEntity);
	    
	    addHeaders(mHttpRequest, req.getHeaders());
	    
	    HttpParams httpParams = mHttpRequest.getParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, req.getTimeout());
	    HttpConnectionParams.setSoTimeout(httpParams, req.getTimeout());
	    
	    mHttpClient = getHttpClient();
	    return mHttpClient.execute(mHttpRequest);
	}

	@Override
	public void abort() {
		if(mHttpRequest != null){
			mHttpRequest.abort();
		}
	}

	/**
	 * Both fields are null before the first doRequest, so abort and close do nothing then; close
	 * clears the client, so a second close also does nothing.
	 */
	@Override
	public void close() {
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
	
    /**
     * Method 0 builds a GET and 1 a POST with the request's content type and body; any other value
     * throws IllegalStateException before anything is sent.
     */
    private static HttpUriRequest createHttpRequest(IRequest req,HttpEntity httpEntity) {
        switch (req.getMethod()) {
            case 0:
                return new HttpGet(req.getUrl());
            case 1:
                HttpPost post = new HttpPost(req.getUrl());
                post.addHeader(HEADER_CONTENT_TYPE, req.getBodyContentType());
                setEntityIfNonEmptyBody(post, httpEntity);
                return post;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
    }
    
    private static void setEntityIfNonEmptyBody(HttpEntityEnclosingRequestBase httpRequest,HttpEntity httpEntity) {
        if (httpEntity != null) {
            httpRequest.setEntity(httpEntity);
        }
    }
    
    /**
     * setHeader replaces a header of the same name, so a request header can override the content
     * type set for a POST.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        if(headers != null){
        	for (String key : headers.keySet()) {
        		httpRequest.setHeader(key, headers.get(key));
        	}
        }
    }

    /**
     * The user agent is packageName/versionName, e.g. a package at version 2.1 gives its name
     * followed by /2.1; with a null context or a failed lookup, the built-in default is kept.
     */
    private HttpClient getHttpClient(){
    	String userAgentStr = "com.fenvolin.default/1";
    	Context context = NetAppUtil.getAppContext();
		if(context != null){
    		try {
				String packageName = context.getPackageName();
				userAgentStr = packageName+"/"+context.getPackageManager().getPackageInfo(packageName, 0).versionName;
	    	} catch (Exception e) {
	            logger.e("create user agent error",e);
	    	}	
		}
    	
    	// A new client is created for every doRequest call; a plain HttpClient with the user agent,
    	// as android.net.http.AndroidHttpClient is gone from the platform.
    	HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();
    	httpClient.getParams().setParameter(org.apache.http.params.CoreProtocolPNames.USER_AGENT, userAgentStr);
    	
    	// When HttpUtil says a proxy is required, its host and port become the default route proxy
    	// for every request sent on this client.
    	if (HttpUtil.shouldSetProxy(context)) {
            HttpHost proxy = new HttpHost(HttpUtil.getDefaultHost(context), HttpUtil.getDefaultPort(context));
            httpClient.getParams().setParameter("http.route.default-proxy", proxy);
        }
    	
    	return httpClient;
    }
}
