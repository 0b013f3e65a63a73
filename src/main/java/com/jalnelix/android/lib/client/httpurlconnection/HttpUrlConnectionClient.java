/*
 * Runs one HTTP exchange over an HttpURLConnection supplied by a ConnectionFactory and returns the
 * status, headers and body as a Response. execute rewrites the URL through path-specific then
 * global rewriters, opens and registers the connection for cancellation, lets interceptors edit
 * request headers, sends any body, collects response headers for interceptors, and wraps the input
 * or error stream as the body. checkCancel runs between stages, and exceptions raised inside the
 * exchange go to the factory's handleException, so the factory decides what callers see.
 */
package com.jalnelix.android.lib.client.httpurlconnection;

import android.os.SystemClock;

import com.jalnelix.android.lib.client.core.HeaderMapFactory;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.core.Request;
import com.jalnelix.android.lib.client.core.RequestBody;
import com.jalnelix.android.lib.client.core.RequestBodyFactory;
import com.jalnelix.android.lib.client.core.RequestHeaderInterceptor;
import com.jalnelix.android.lib.client.core.Response;
import com.jalnelix.android.lib.client.core.ResponseBody;
import com.jalnelix.android.lib.client.core.ResponseHeaderInterceptor;
import com.jalnelix.android.lib.client.core.UrlConverter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class HttpUrlConnectionClient extends HttpClient {

    private HttpUrlConnectionClientFactory.ConnectionFactory connectionFactory;

    HttpUrlConnectionClient(HttpUrlConnectionClientFactory.ConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    @Override
    public String getName() {
        return connectionFactory != null ? connectionFactory.getName() : null;
    }

    @SuppressWarnings("all")
    @Override
    public Response execute(Request request) throws Exception {
        // The response is created first so client identity and timing headers can be attached
        // during the exchange, and so it can still be returned if handleException swallows an
        // error.
        Response response = new Response();
        String clientName = null;
        if (connectionFactory != null) {
            clientName = connectionFactory.getName();
            response.putHeader("x-client-identity", clientName);
            // A caller-set identity is kept; only a missing one is filled with the factory name.
            if (request != null && request.getClientIdentity() == null) {
                request.setClientIdentity(clientName);
            }
        }
        response.setRequest(request);

        String realUrl = request.getUrl().toString();

        // The path is taken once from the original URL, so rewriters and interceptors are all
        // looked up by it even after the URL is rewritten.
        String path = URI.create(realUrl).getPath();

        if (interceptorManager != null && interceptorManager.hasUrlRewriters(path)) {
            List<UrlConverter> rewriters = interceptorManager.getAllUrlRewriters(path);
            if (rewriters != null && rewriters.size() > 0) {
                // Rewriters run in list order, each receiving the previous one's output; one that
                // throws leaves the URL as it was, while one that returns null stops the request.
                for (UrlConverter rewriter : rewriters) {
                    if (rewriter != null) {
                        String newRealUrl = null;
                        try {
                            newRealUrl = rewriter.convert(realUrl);
                        } catch (Throwable ignore) {
                            newRealUrl = realUrl;
                        }
                        if (newRealUrl == null) {
                            throw new IllegalStateException("URL blocked by path rewriter: " + realUrl);
                        }
                        realUrl = newRealUrl;
                    }
                }
            }
        }
        // Global rewriters run after path-specific ones and see their result.
        if (interceptorManager != null && interceptorManager.hasGlobalUrlRewriters()) {
            List<UrlConverter> rewriters = interceptorManager.getAllGlobalUrlRewriters();
            if (rewriters != null && rewriters.size() > 0) {
                for (UrlConverter rewriter : rewriters) {
                    if (rewriter != null) {
                        String newRealUrl = null;
                        try {
                            newRealUrl = rewriter.convert(realUrl);
                        } catch (Throwable ignore) {
                            newRealUrl = realUrl;
                        }
                        if (newRealUrl == null) {
                            throw new IllegalStateException("URL blocked by global rewriter: " + realUrl);
                        }
                        realUrl = newRealUrl;
                    }
                }
            }
        }
        // The rewritten URL is stored back on the request, so executing the same request again
        // feeds the already rewritten URL to the rewriters.
        request.setUrl(realUrl);
        HttpURLConnection urlConnection = null;

        if (connectionFactory == null) {
            throw new IllegalStateException("httpURLConnectionFactory == null");
        }

        urlConnection = connectionFactory.openConnection(new URL(realUrl));
        // The connection is registered for this request before the first checkCancel, and the
        // request is saved under its tag, which gets a random UUID when none was set.
        setCancellableDelegateForRequest(request, new ConnectionDelegate(urlConnection));
        if (null == request.getTag()) {
            request.setTag(UUID.randomUUID().toString());
        }
        save(request.getTag(), request);

        try {
            // The try starts after the connection opens, so failures in rewriting or opening are
            // not passed to handleException.
            checkCancel(request);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(request.getConnectTimeout());
            urlConnection.setReadTimeout(request.getReadTimeout());

            try {
                urlConnection.setRequestMethod(request.getMethod());
            } catch (ProtocolException e) {
                throw e;
            }
            // Interceptors edit the request's own header map in place; path-specific ones run
            // before global ones, so a global interceptor can override their values, and an
            // interceptor that throws is ignored.
            Map<String, String> headers = request.getHeaders();
            if (interceptorManager != null && interceptorManager.hasRequestHeaderInterceptors(path)) {
                List<RequestHeaderInterceptor> interceptors = interceptorManager.getAllRequestHeaderInterceptors(path);
                if (interceptors != null && interceptors.size() > 0) {
                    for (RequestHeaderInterceptor interceptor : interceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(realUrl, headers);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            }
            if (interceptorManager != null && interceptorManager.hasGlobalRequestHeaderInterceptors()) {
                List<RequestHeaderInterceptor> interceptors = interceptorManager.getAllGlobalRequestHeaderInterceptors();
                if (interceptors != null && interceptors.size() > 0) {
                    for (RequestHeaderInterceptor interceptor : interceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(realUrl, headers);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            }
            // Headers are copied to the connection only after all interceptors have run.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // HEAD requests on the plain HttpURLConnection client ask for uncompressed content.
            if ("HEAD".equalsIgnoreCase(request.getMethod())
                    && ("httpurlconnection".equalsIgnoreCase(clientName))) {
                urlConnection.setRequestProperty("Accept-Encoding", "identity");
            }
            checkCancel(request);

            RequestBody body = request.getBody();
            if (body != null) {
                urlConnection.setDoOutput(true);
                String contentType = body.contentType();
                if (contentType != null) {
                    urlConnection.setRequestProperty("content-type", contentType);
                }
                try {

                    // A content length of zero or less, such as -1 for an unknown size, sets no
                    // content-length header and no streaming mode.
                    long contentLength = body.contentLength();
                    if (contentLength > 0) {
                        urlConnection.setRequestProperty("content-length", String.valueOf(contentLength));
                        if (contentType != null && contentType.startsWith("multipart")) {
                            // 16 << 10 is 16384; a 5000-byte multipart body streams in one
                            // 5000-byte chunk, while a 100000-byte one uses 16384-byte chunks.
                            int fixedChunk = (int) Math.min(contentLength, 16 << 10);
                            urlConnection.setChunkedStreamingMode(fixedChunk);
                        }
                    }
                } catch (IOException e) {
                    throw e;
                }
            }

            // The send time uses uptime milliseconds, the same clock as x-received-millis, so the
            // two can be subtracted.
            String sentMillisStr = String.valueOf(SystemClock.uptimeMillis());
            request.putHeader("x-sent-millis", sentMillisStr);
            response.putHeader("x-sent-millis", sentMillisStr);
            // Without a body, connect opens the exchange; with one, getOutputStream connects and
            // the body is written straight into it.
            if (body == null) {
                checkCancel(request);
                try {
                    urlConnection.connect();
                } catch (IOException e) {
                    throw e;
                }
            } else {
                checkCancel(request);
                try {
                    body.writeTo(urlConnection.getOutputStream());
                } catch (IOException e) {
                    throw e;
                }
            }

            checkCancel(request);
            int responseCode = 0;
            String responseMessage = null;
            try {
                // getResponseCode makes the connection read the server's status line, so this is
                // where the reply is first awaited.
                responseCode = urlConnection.getResponseCode();
                responseMessage = urlConnection.getResponseMessage();
            } catch (IOException e) {
                throw e;
            }

            response.setStatusCode(responseCode);
            response.setStatusMessage(responseMessage);
            response.putHeader("x-received-millis", String.valueOf(SystemClock.uptimeMillis()));
            // The version header is always http/1.1 here, whatever protocol the connection used.
            response.putHeader("x-http-version", "http/1.1");
            Map<String, String> responseHeaders = HeaderMapFactory.create();
            Map<String, List<String>> tempHeaders = urlConnection.getHeaderFields();
            if (tempHeaders != null && tempHeaders.size() > 0) {
                Iterator<Map.Entry<String, List<String>>> iterator = tempHeaders.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> entry = iterator.next();
                    // Only the first value of each header is kept; the null key, which
                    // HttpURLConnection uses for the status line, and any header named status are
                    // dropped.
                    if (entry.getKey() != null && !"status".equalsIgnoreCase(entry.getKey())) {
                        responseHeaders.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
            }
            // Response interceptors may edit responseHeaders before it is attached, path-specific
            // ones first, then global ones; thrown errors are ignored.
            if (interceptorManager != null && interceptorManager.hasResponseHeaderInterceptors(path)) {
                List<ResponseHeaderInterceptor> interceptors = interceptorManager.getAllResponseHeaderInterceptors(path);
                if (interceptors != null && interceptors.size() > 0) {
                    for (ResponseHeaderInterceptor interceptor : interceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(realUrl, responseHeaders);
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                }
            }
            if (interceptorManager != null && interceptorManager.hasGlobalResponseHeaderInterceptors()) {
                List<ResponseHeaderInterceptor> interceptors = interceptorManager.getAllGlobalResponseHeaderInterceptors();
                if (interceptors != null && interceptors.size() > 0) {
                    for (ResponseHeaderInterceptor interceptor : interceptors) {
                        if (interceptor != null) {
                            try {
                                interceptor.intercept(realUrl, responseHeaders);
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
            response.setHeaders(responseHeaders);

            checkCancel(request);

            InputStream content;
            try {
                // An error status makes getInputStream throw; the error stream is then buffered
                // fully in memory and used as the body, so an error page still reaches the caller,
                // and only when there is no error stream does the original exception go on.
                content = urlConnection.getInputStream();
            } catch (IOException e) {
                ByteArrayInputStream errorStream = readToByteArrayStream(urlConnection.getErrorStream());
                if (errorStream == null) {
                    throw e;
                }
                content = errorStream;
            }
            // The length comes from the server's header, not the buffered error body; a missing or
            // unparsable value leaves -1.
            String contentLengthStr = responseHeaders.get("content-length");

            long contentLength = -1;
            if (contentLengthStr != null && contentLengthStr.length() > 0) {
                try {
                    contentLength = Long.parseLong(contentLengthStr);
                } catch (Exception ignored) {
                }
            }

            response.setBody(ResponseBody.create(contentLength, content));

            checkCancel(request);
        } catch (Exception e) {
            // The receive time is recorded on both request and response even on failure, before
            // the factory maps or rethrows the error.
            String receivedMillisStr = String.valueOf(SystemClock.uptimeMillis());
            request.putHeader("x-received-millis", receivedMillisStr);
            response.putHeader("x-received-millis", receivedMillisStr);
            if (connectionFactory == null) {
                throw e;
            } else {
                // If handleException returns instead of throwing, execution falls through and the
                // partly filled response is returned.
                connectionFactory.handleException(e);
            }
        }
        return response;
    }

    /**
     * Reads the stream to its end in 1 KB steps and returns the bytes as an in-memory stream; null
     * input or a read error gives null, and a non-null input is closed in every case.
     */
    private static ByteArrayInputStream readToByteArrayStream(InputStream in) {
        if (in != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                int read;
                byte[] buffer = new byte[1024];
                while ((read = in.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
                return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public RequestBodyFactory requestBodyProvider() {
        return new HttpUrlConnectionRequestBodyProvider();
    }

}
