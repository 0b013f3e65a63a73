package com.fenvolin.lib.analysis.net;

import android.content.Context;
import android.os.Build;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.request.IRequest;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * HttpURLConnection transport, chosen on API 9 and above.
 */
class HttpUrlRequestor implements IHttpRequestor {

	/** The Constant HEADER_CONTENT_TYPE. */
	private static final String HEADER_CONTENT_TYPE = "Content-Type";

	private Logger logger = CommonUtil.getDefaultLogger();
	
	/** The m connection. */
	private HttpURLConnection mConnection;

	@Override
	public HttpResponse doRequest(IRequest request) throws Exception{
		
		// 1.create http request
		URL url = new URL(request.getUrl());
		HttpEntity body = request.getBody();
		// Kept in a field so close() can disconnect it.
		mConnection = openConnection(url, request);
		//add headers
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			Set<String> headerNames = headers.keySet();
			for (String headerName : headerNames) {
				mConnection.addRequestProperty(headerName,
						headers.get(headerName));
			}
		}
		
		// Below API 19, each connection is closed after use instead of being reused.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mConnection.addRequestProperty("Connection", "close");
		}
		
		// Must run before getResponseCode, because the POST body is written here and reading the
		// response sends the request.
		setConnectionParametersForRequest(mConnection, request.getMethod(),
				body, request.getBodyContentType());
		// Initialize HttpResponse with data from the HttpURLConnection.
		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		int responseCode = mConnection.getResponseCode();
		
		if (responseCode == -1) {
			// -1 is returned by getResponseCode() if the response code could
			// not be retrieved.
			// Signal to the caller that something was wrong with the
			// connection.
			throw new IOException(
					"Could not retrieve response code from HttpUrlConnection.");
		}
		// Calling getResponseCode again returns the value already read.
		StatusLine responseStatus = new BasicStatusLine(protocolVersion,
				mConnection.getResponseCode(), mConnection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		// The entity keeps the live connection stream, so the body must be read before close()
		// disconnects it.
		response.setEntity(entityFromConnection(mConnection));

		// Only the first value of each header is kept. The status line appears under a null key
		// and is skipped.
		for (Entry<String, List<String>> header : mConnection
				.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				Header h = new BasicHeader(header.getKey(), header.getValue()
						.get(0));
				response.addHeader(h);
			}
		}

		return response;
	}
	
	/**
	 * There is no way to cancel here. Callers must use close() instead.
	 */
	@Override
	public void abort(){
		//empty implement
	}
	
	@Override
	public void close(){
		//Disconnect connection
		if (mConnection != null) {

			mConnection.disconnect();
			mConnection = null;
		}
	}
	
	/**
	 * open url connection
	 * 
	 * @param url
	 * @param request
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection openConnection(URL url, IRequest request)
			throws IOException {
		HttpURLConnection connection = createConnection(url);
		int timeoutMs = request.getTimeout();
		// The same timeout applies to connecting and to each read.
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		return connection;
	}
	
	/**
	 * create url connection
	 * 
	 * @param url
	 * @return url connection
	 * @throws IOException
	 */
	private HttpURLConnection createConnection(URL url) throws IOException {
		HttpURLConnection urlConnection;
		
		Context ctx = AppContextHolder.getContext();
		if(HttpUtil.shouldSetProxy(ctx)) {
			InetSocketAddress address = new InetSocketAddress(
					HttpUtil.getDefaultHost(ctx),
					HttpUtil.getDefaultPort(ctx)
				);
			urlConnection = (HttpURLConnection) url.openConnection(new Proxy(
					Proxy.Type.HTTP, address));
		}else {
			urlConnection = (HttpURLConnection) url.openConnection();
		}
		return urlConnection;
	}
	
	/**
	 * Initializes an {@link HttpEntity} from the given
	 * {@link HttpURLConnection}.
	 * 
	 * @param connection
	 * @return an HttpEntity populated with data from <code>connection</code>.
	 */
	private static HttpEntity entityFromConnection(HttpURLConnection connection)
			throws Exception {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		// This is -1 when the server sends no length.
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		return entity;
	}

	/**
	 * Calls into the provided {@link HttpURLConnection} to set various settings
	 * related to GET and POST methods.
	 * 
	 * @param connection
	 *            the connection for which the method and params are set.
	 * @param method
	 *            the method used for the requesting type.
	 * @param entity
	 *            if a POST method, this will be used to extract body data.
	 * @throws IllegalStateException
	 *             if the request method is not supported
	 */
	private static void setConnectionParametersForRequest(
			HttpURLConnection connection, int method, HttpEntity entity,
			String contentType) throws Exception {
		switch (method) {
		// 0 is GET and 1 is POST. Any other code throws.
		case 0:
			connection.setRequestMethod("GET");
			break;
		case 1:
			connection.setRequestMethod("POST");
			addBodyIfExists(connection, entity, contentType);
			break;
		default:
			throw new IllegalStateException("Unknown method type["+method+"]");
		}
	}

	private static void addBodyIfExists(HttpURLConnection connection,
			HttpEntity entity, String contentType) throws Exception {
		if (entity != null) {
			// Output must be enabled before getOutputStream. Unlike the HttpClient path,
			// Content-Type is added only when a body exists.
			connection.setDoOutput(true);
			connection.addRequestProperty(HEADER_CONTENT_TYPE, contentType);
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
		}
	}
	
}
