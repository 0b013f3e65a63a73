/*
 * Sends an IRequest over a platform HttpURLConnection and wraps the reply in an Apache
 * HttpResponse. doRequest opens the connection, through a proxy when HttpUtil calls for one, and
 * applies the timeout, TLS socket factory and headers. It then writes any POST body, reads the
 * status, and copies the body stream and headers into a BasicHttpResponse. The open connection is
 * kept in mConnection for close() to disconnect, so a caller reads the response entity before
 * calling close(), and an instance handles one request at a time.
 */
package com.fenvolin.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.request.IRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Implementation of the HTTP stack that handles HTTP and HTTPS connections.
 * 
 */
class HttpUrlRequestor implements IHttpRequestor {

	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	/**
	 * Set by each doRequest and cleared by close(); a later doRequest overwrites it, so only the
	 * latest connection can be disconnected.
	 */
	private HttpURLConnection mConnection;

	private Logger logger;

	public HttpUrlRequestor() {
		logger = KDUtil.getDefaultLogger();
	}

	public HttpResponse doRequest(IRequest request) throws Exception {
		URL parsedUrl = new URL(request.getUrl());
		final HttpEntity httpentity = request.getBody();
		if (httpentity != null) {
			long lgth = httpentity.getContentLength();
			request.putMonitorParams("request_length", "" + lgth);
			// Bodies over 500000 bytes also emit a request_tooLarge event tagged with the url and
			// size; an unknown length of -1 is only stored in request_length.
			if (lgth > 500 * 1000) {
				Map<String, String> monitorParams = new HashMap<String, String>();
				monitorParams.put("url", request.getUrl() + "-[size:" + lgth + "]");
				AppMonitorAgaent.trackEvent("request_tooLarge", monitorParams, true);
			}
		}
		mConnection = openConnection(parsedUrl, request);
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				mConnection.addRequestProperty(key, headers.get(key));
			}
		}
		// Below API 19 (KitKat) each connection asks the server to close after the response; from
		// API 19 the socket may be kept for reuse.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			mConnection.setRequestProperty("Connection", "close");
		} else {
			mConnection.setRequestProperty("Connection", "keep-alive");
		}
		// Must follow the header loop: writing a POST body opens the output stream, which
		// connects, and HttpURLConnection rejects request-property changes once connected.
		setConnectionParametersForRequest(mConnection, request.getMethod(), httpentity, request.getBodyContentType());

		// For GET this call is what sends the request; -1 means the reply could not be read as
		// valid HTTP.
		final int responseCode = mConnection.getResponseCode();
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}

		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, mConnection.getResponseCode(), mConnection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		response.setEntity(entityFromConnection(mConnection));
		// getHeaderFields returns the status line under a null key, which is skipped; for each
		// name only the first value is copied, so repeated headers arrive as one.
		for (Map.Entry<String, List<String>> header : mConnection.getHeaderFields().entrySet()) {
			if (header.getKey() != null) {
				Header h = new BasicHeader(header.getKey(), header.getValue().get(0));
				response.addHeader(h);
			}
		}
		return response;
	}

	@Override
	public void abort() {

	}

	@Override
	public void close() {
		try {
			if (null != mConnection) {
				mConnection.disconnect();
				mConnection = null;
			}
		} catch (Exception e) {
		}
	}

	private HttpURLConnection openConnection(URL url, IRequest request) throws IOException {
		HttpURLConnection connection = createConnection(url);
		// The same millisecond value bounds both connecting and each read; under HttpURLConnection
		// rules 0 means no limit.
		int timeoutMs = request.getTimeout();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		connection.setUseCaches(false);
		connection.setDoInput(true);
		// A fresh factory is built for every connection; if creation fails it is null, and HTTPS
		// connections keep the platform default factory.
		SSLSocketFactory mSslSocketFactory = createSSLSocketFactory();
		// for HTTPS, install the SslSocketFactory on this connection only
		if ("https".equals(url.getProtocol()) && mSslSocketFactory != null) {
			((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
		}
		return connection;
	}

	private HttpURLConnection createConnection(URL url) throws IOException {
		// Chooses between a direct connection and one through the HTTP proxy host and port from
		// HttpUtil, which shouldSetProxy allows only on mobile networks whose extra info mentions
		// "wap".
		Context context = NetAppUtil.getAppContext();
		HttpURLConnection connection = null;
		if (HttpUtil.shouldSetProxy(context)) {
			String proxyHost = HttpUtil.getDefaultHost(context);
			int proxyPort = HttpUtil.getDefaultPort(context);
			InetSocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
			Proxy proxy = new Proxy(Proxy.Type.HTTP, sa);
			connection = (HttpURLConnection) url.openConnection(proxy);
		} else {
			connection = (HttpURLConnection) url.openConnection();
		}
		return connection;
	}

	/**
	 * Initializes an {@link HttpEntity} from the given
	 * {@link HttpURLConnection}.
	 * 
	 * @param connection
	 * @return an HttpEntity populated with data from <code>connection</code>.
	 */
	private static HttpEntity entityFromConnection(HttpURLConnection connection) throws Exception {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream = null;
		try {
			// getInputStream throws for status codes of 400 and above; falling back to the error
			// stream lets callers read the error body, which may be null when the server sent
			// none.
			inputStream = connection.getInputStream();
		} catch (IOException ioe) {
			inputStream = connection.getErrorStream();
		}
		entity.setContent(inputStream);
		entity.setContentLength(connection.getContentLength());
		entity.setContentEncoding(connection.getContentEncoding());
		entity.setContentType(connection.getContentType());
		return entity;
	}

	/**
	 * Sets the request method (0 is GET, 1 is POST) and, for POST, writes the body.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private static void setConnectionParametersForRequest(HttpURLConnection connection, int method, HttpEntity body, String contentType) throws Exception {
		// Only codes 0 (GET) and 1 (POST) are accepted; any other code throws before anything is
		// sent.
		String method1;
		switch (method) {
		case 0:
			method1 = "GET";
			connection.setRequestMethod(method1);
			break;
		case 1:
			method1 = "POST";
			connection.setRequestMethod(method1);
			addBodyIfExists(connection, body, contentType);
			break;
		default:
			throw new IllegalStateException("Unknown method type[" + method + "]");
		}
	}

	/**
	 * A null body sends no Content-Type and leaves doOutput off; otherwise getOutputStream
	 * connects, the entity is streamed out, and the stream is closed in finally even if writeTo
	 * fails.
	 */
	private static void addBodyIfExists(HttpURLConnection connection, HttpEntity body, String contentType) throws Exception {
		if (body != null) {
			connection.setDoOutput(true);
			connection.addRequestProperty(HEADER_CONTENT_TYPE, contentType);
			DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
			try {
				body.writeTo(dataOutputStream);
			} finally {
				dataOutputStream.close();
			}
		}
	}

	/**
	 * 使用该方法创建SSLSocketFactory
	 * 
	 * @return SSLSocketFactory
	 */
	@SuppressLint("TrulyRandom")
	private SSLSocketFactory createSSLSocketFactory() {
		// Builds a TLS context with no client key managers and a TrustAllManager as its only trust
		// manager; any failure is logged and yields null.
		SSLSocketFactory ssfFactory = null;
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, new TrustManager[] { new TrustAllManager() }, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (Exception e) {
			logger.e("can't create SSLSocketFactory", e);
		}
		return ssfFactory;
	}

	/**
	 * Initializing the factory with a null KeyStore loads the system CA store; the first
	 * X509TrustManager found is returned, and null comes back when none exists or the lookup
	 * fails.
	 */
	private X509TrustManager findDefaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (Exception e) {
			logger.e("can't get default TrustManager", e);
		}
		return null;
	}

	/**
	 * 该类创建的实例使用系统默认的证书校验
	 */
	private class TrustAllManager implements X509TrustManager {
		/**
		 * Resolved once per TrustAllManager instance, and so once for each SSLSocketFactory that
		 * createSSLSocketFactory builds.
		 */
		private final X509TrustManager mDefaultManager = findDefaultTrustManager();

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
			// With no default manager, every client chain is rejected instead of accepted.
			if (mDefaultManager == null) {
				throw new CertificateException("no default TrustManager");
			}
			mDefaultManager.checkClientTrusted(x509Certificates, s);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
			// Server chains go to the platform default manager; as with client chains, having none
			// means every chain fails.
			if (mDefaultManager == null) {
				throw new CertificateException("no default TrustManager");
			}
			mDefaultManager.checkServerTrusted(x509Certificates, s);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	}

	/**
	 * 该类创建的实例可以接受所有域名
	 */
	private class TrustAllHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String s, SSLSession sslSession) {
			return true;
		}
	}
}
