/*
 * Sends an IRequest through one shared OkHttp client and repackages the reply as an Apache
 * HttpResponse. doRequest records the body length in the request's monitor params and builds an
 * OkHttp Request from the URL, headers and method code. It serializes any body with convertParams,
 * executes the call synchronously, then copies the status, headers and a streaming body entity
 * into a BasicHttpResponse. The client comes from a lazily initialized holder, so every instance
 * shares one client.
 */
package com.fenvolin.net;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.monitor.AppMonitorAgaent;
import com.fenvolin.net.request.IRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Implementation of the HTTP stack that handles HTTP and HTTPS connections using okhttp
 *
 */
class HttpOKHttpRequester implements IHttpRequestor {

	private Logger logger;

	public HttpOKHttpRequester() {
		logger = KDUtil.getDefaultLogger();
	}

	public HttpResponse doRequest(IRequest request) throws Exception {
		HttpEntity httpentity = request.getBody();
		if (httpentity != null) {
			long lgth = httpentity.getContentLength();
			request.putMonitorParams("request_length", "" + lgth);
			// Bodies over 500 * 1000 = 500000 bytes also raise a request_tooLarge event: a
			// 600000-byte body is reported with url "<url>-[size:600000]", while an unknown length
			// of -1 is only stored in request_length.
			if (lgth > 500 * 1000) {
				Map<String, String> monitorParams = new HashMap<String, String>();
				monitorParams.put("url", request.getUrl() + "-[size:" + lgth + "]");
				AppMonitorAgaent.trackEvent("request_tooLarge", monitorParams, true);
			}
		}
		Request.Builder builder = new Request.Builder();
		builder.url(request.getUrl());
		Map<String, String> headers = request.getHeaders();
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (String key : keys) {
				builder.addHeader(key, headers.get(key));
			}
		}
		// method 0 is GET
		if (request.getMethod() == 0) {
			builder.get();
		} else {
			// Any non-zero method code goes through getMethod and sends the bytes from
			// convertParams, typed with the media type parsed from getBodyContentType.
			builder.method(HttpOKHttpRequester.getMethod(request.getMethod()), RequestBody.create(MediaType.parse(request.getBodyContentType()), convertParams(httpentity)));
		}
		Response okResponse = HttpOKHttpRequester.getOKHttpClient().newCall(builder.build()).execute();
		final int responseCode = okResponse.code();
		if (responseCode == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}
		ResponseBody okBody = okResponse.body();
		ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
		BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, okResponse.code(), okResponse.message());
		BasicHttpResponse response = new BasicHttpResponse(responseStatus);
		// The entity streams from okBody instead of buffering it, so the caller reads and closes
		// the returned entity to release the OkHttp connection.
		response.setEntity(entityFromConnection(okBody));
		Headers okHeaders = okResponse.headers();
		if (okHeaders != null) {
			// Headers are copied by index, so a name repeated in the response, such as two
			// Set-Cookie lines, becomes two separate headers.
			for (int i = 0; i < okHeaders.size(); i++) {
				response.addHeader(new BasicHeader(okHeaders.name(i), okHeaders.value(i)));
			}
		}
		return response;
	}

	@Override
	public void abort() {

	}

	@Override
	public void close() {

	}

	/**
	 * Serializes the entity into memory via writeTo; a null entity yields null, and a write
	 * failure is logged and rethrown as IllegalStateException, so doRequest fails instead of
	 * sending a partial body.
	 */
	private byte[] convertParams(HttpEntity httpentity) {
		byte[] result = null;
		ByteArrayOutputStream bos = null;
		try {
			if (httpentity != null) {
				bos = new ByteArrayOutputStream();
				httpentity.writeTo(bos);
				result = bos.toByteArray();
			}
		} catch (Exception e) {
			logger.e("convert params error", e);
			throw new IllegalStateException("convert params error", e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ie) {

				}
			}
		}
		return result;
	}

	/**
	 * okHttpClient 单例
	 * 
	 */
	private static OkHttpClient getOKHttpClient() {
		return OKHttpClientHolder.okHttpClient;
	}

	/**
	 * okHttpClient 只使用单例即可，不需要构造多实例
	 */
	public static final class OKHttpClientHolder {
		/**
		 * Holder idiom: the JVM creates this client once, on first access, under thread-safe class
		 * initialization, with OkHttp's default settings.
		 */
		public static final OkHttpClient okHttpClient = new OkHttpClient();
	}

	/**
	 * Initializes an {@link HttpEntity} from an okhttp {@link ResponseBody}.
	 * 
	 * @param okBody
	 * @return an HttpEntity populated with data from <code>okBody</code>.
	 */
	private static HttpEntity entityFromConnection(ResponseBody okBody) throws Exception {
		BasicHttpEntity entity = new BasicHttpEntity();
		InputStream inputStream = okBody.byteStream();
		entity.setContent(inputStream);
		entity.setContentLength(okBody.contentLength());
		if (okBody.contentType() != null) {
			entity.setContentType(okBody.contentType().toString());
		}
		return entity;
	}

	/**
	 * Maps the method code to a verb: 1 gives POST, while 0 and every other code give GET.
	 */
	private static String getMethod(int drmMethod) {
		String method;
		switch (drmMethod) {
		case 0:
			method = "GET";
			break;
		case 1:
			method = "POST";
			break;
		default:
			method = "GET";
			break;
		}
		return method;
	}
}
