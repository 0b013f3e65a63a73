package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient transport. createdDefaultHttpRequestor picks it only below API 9.
 */
class HttpClientRequestor implements IHttpRequestor{

	/** The Constant HEADER_CONTENT_TYPE. */
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private Logger logger = CommonUtil.getDefaultLogger();
	
	/** The m http request. */
	private HttpUriRequest mHttpRequest;

	/** The client that executed the last request; its connections are released in close(). */
	private HttpClient mHttpClient;

	@Override
	public HttpResponse doRequest(IRequest request) throws Exception{
		
		// 1.create http request
		HttpEntity body = request.getBody();
		// Kept in a field so abort() can cancel the request in flight.
		mHttpRequest = createHttpRequest(request, body);
		// 2.add header to request
		addHeaders(mHttpRequest, request.getHeaders());
		// 3.send request and get response
		HttpParams httpParameters = mHttpRequest.getParams();
		// The same timeout applies to connecting and to each socket read.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				request.getTimeout());
		HttpConnectionParams.setSoTimeout(httpParameters, request.getTimeout());
		
		// getHttpClient builds a new client on every request.
		mHttpClient = getHttpClient();
		HttpResponse response = mHttpClient.execute(mHttpRequest);
		
		return response;
	}
	
	@Override
	public void abort(){
		if(mHttpRequest !=null){
			mHttpRequest.abort();
		}
	}
	
	@Override
	public void close(){
		if(mHttpClient != null){
			mHttpClient.getConnectionManager().shutdown();
			mHttpClient = null;
		}
	}
	
	/**
	 * Creates the http request.
	 * 
	 * @param request
	 *            the request
	 * @param entity
	 *            the entity
	 * @return the http uri request
	 */
	private static HttpUriRequest createHttpRequest(IRequest request,
			HttpEntity entity) {
		HttpUriRequest httpRequest;
		// Method codes: 0 is GET and 1 is POST, the same codes HttpUrlRequestor uses. Any other
		// code throws.
		switch (request.getMethod()) {
		case 0:
			httpRequest = new HttpGet(request.getUrl());
			break;
		case 1:
			HttpPost httpPost = new HttpPost(request.getUrl());
			httpRequest = httpPost;
			// Content-Type is set on every POST, even when there is no body.
			httpPost.addHeader(HEADER_CONTENT_TYPE, request.getBodyContentType());
			setEntityIfNonEmptyBody(httpPost,entity);
			break;
		default:
			throw new IllegalStateException("Unknown request method.");
		}
		return httpRequest;
	}
	
	private static void setEntityIfNonEmptyBody(
			HttpEntityEnclosingRequestBase httpRequest, HttpEntity entity) {
		if (entity != null) {
			httpRequest.setEntity(entity);
		}
	}

	/**
	 * Adds the headers.
	 * 
	 * @param request
	 *            the request
	 * @param headers
	 *            the headers
	 */
	private static void addHeaders(HttpUriRequest request,
			Map<String, String> headers) {
		if (headers != null) {
			for (String key : headers.keySet()) {
				// setHeader replaces any header with the same name, so a Content-Type in the map
				// overrides the one set for POST.
				request.setHeader(key, headers.get(key));
			}
		}
	}

	/**
	 * Create Http client
	 * 
	 * @return the http client
	 */
	private HttpClient getHttpClient() {
		// Fallback when there is no context or package info. Otherwise the agent is package name
		// plus version, e.g. "com.example.app/2.0".
		String userAgent = "com.fenvolin.default/1";
		Context ctx = AppContextHolder.getContext();
		if (ctx != null) {
			try {
				String pkgName = ctx.getPackageName();
				PackageInfo info = ctx.getPackageManager().getPackageInfo(
						pkgName, 0);
				userAgent = pkgName + "/" + info.versionName;
			} catch (Exception e) {
				logger.d("create user agent error", e);
			}
		}

		// A plain HttpClient carrying the same user agent (android.net.http.AndroidHttpClient is gone
		// from the platform).
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		// Proxy host and port come from HttpUtil when it says a proxy is needed.
		if(HttpUtil.shouldSetProxy(ctx)) {
			HttpHost proxy = new HttpHost(
					HttpUtil.getDefaultHost(ctx),
					HttpUtil.getDefaultPort(ctx)
				);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		return httpClient;
	}
}
