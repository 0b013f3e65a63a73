package com.jalnelix.android.lib.client.okhttp;

import com.jalnelix.android.lib.client.core.DefaultRequestBodyProvider;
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
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.internal.http.HttpMethod;
import okio.BufferedSink;

/**
 * HttpClient over OkHttp. URL rewriters and header interceptors of the InterceptorManager run as
 * in the HttpURLConnection client; the request's own timeouts override the client's.
 */
final class OkHttp3Client extends HttpClient {
    static final String NAME = "okhttp";

    private final OkHttpClient okHttpClient;

    OkHttp3Client(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @Override
    protected RequestBodyFactory requestBodyProvider() {
        return new DefaultRequestBodyProvider();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Response execute(final Request request) throws Exception {
        Response response = new Response();
        response.putHeader(X_CLIENT_IDENTITY, NAME);
        if (request.getClientIdentity() == null) {
            request.setClientIdentity(NAME);
        }
        response.setRequest(request);

        String realUrl = request.getUrl();
        String path = URI.create(realUrl).getPath();
        if (interceptorManager != null && interceptorManager.hasUrlRewriters(path)) {
            realUrl = rewrite(interceptorManager.getAllUrlRewriters(path), realUrl);
        }
        if (interceptorManager != null && interceptorManager.hasGlobalUrlRewriters()) {
            realUrl = rewrite(interceptorManager.getAllGlobalUrlRewriters(), realUrl);
        }
        request.setUrl(realUrl);

        Map<String, String> headers = request.getHeaders();
        if (interceptorManager != null) {
            if (interceptorManager.hasRequestHeaderInterceptors(path)) {
                interceptRequest(interceptorManager.getAllRequestHeaderInterceptors(path), realUrl, headers);
            }
            if (interceptorManager.hasGlobalRequestHeaderInterceptors()) {
                interceptRequest(interceptorManager.getAllGlobalRequestHeaderInterceptors(), realUrl, headers);
            }
        }

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(realUrl);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        String method = request.getMethod();
        RequestBody body = request.getBody();
        okhttp3.RequestBody okBody = null;
        if (body != null) {
            okBody = new BodyAdapter(body);
        } else if (HttpMethod.requiresRequestBody(method)) {
            okBody = okhttp3.RequestBody.create(null, new byte[0]);
        }
        builder.method(method, okBody);

        OkHttpClient client = okHttpClient.newBuilder()
                .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        final Call call = client.newCall(builder.build());
        setCancellableDelegateForRequest(request, new Cancellable() {
            @Override
            public boolean cancel() {
                call.cancel();
                return true;
            }
        });
        if (request.getTag() == null) {
            request.setTag(UUID.randomUUID().toString());
        }
        save(request.getTag(), request);
        checkCancel(request);

        okhttp3.Response okResponse = call.execute();
        response.setStatusCode(okResponse.code());
        response.setStatusMessage(okResponse.message());
        Map<String, String> responseHeaders = HeaderMapFactory.create();
        Headers okHeaders = okResponse.headers();
        for (int i = 0, size = okHeaders.size(); i < size; i++) {
            if (!responseHeaders.containsKey(okHeaders.name(i))) {
                responseHeaders.put(okHeaders.name(i), okHeaders.value(i));
            }
        }
        responseHeaders.put(X_HTTP_VERSION, okResponse.protocol().toString());
        responseHeaders.put(X_SENT_MILLIS, String.valueOf(okResponse.sentRequestAtMillis()));
        responseHeaders.put(X_RECEIVED_MILLIS, String.valueOf(okResponse.receivedResponseAtMillis()));
        if (okResponse.handshake() != null) {
            responseHeaders.put(X_TLS_VERSION, okResponse.handshake().tlsVersion().javaName());
            responseHeaders.put(X_TLS_CIPHER_SUITE, okResponse.handshake().cipherSuite().javaName());
        }
        if (interceptorManager != null) {
            if (interceptorManager.hasResponseHeaderInterceptors(path)) {
                interceptResponse(interceptorManager.getAllResponseHeaderInterceptors(path), realUrl, responseHeaders);
            }
            if (interceptorManager.hasGlobalResponseHeaderInterceptors()) {
                interceptResponse(interceptorManager.getAllGlobalResponseHeaderInterceptors(), realUrl, responseHeaders);
            }
        }
        response.setHeaders(responseHeaders);
        okhttp3.ResponseBody okBodyIn = okResponse.body();
        if (okBodyIn != null) {
            response.setBody(ResponseBody.create(okBodyIn.contentLength(), okBodyIn.byteStream()));
        }
        return response;
    }

    private static String rewrite(List<UrlConverter> rewriters, String realUrl) {
        for (UrlConverter rewriter : rewriters) {
            if (rewriter == null) {
                continue;
            }
            String newUrl;
            try {
                newUrl = rewriter.convert(realUrl);
            } catch (Throwable ignore) {
                newUrl = realUrl;
            }
            if (newUrl == null) {
                throw new IllegalStateException("URL blocked by rewriter: " + realUrl);
            }
            realUrl = newUrl;
        }
        return realUrl;
    }

    private static void interceptRequest(List<RequestHeaderInterceptor> interceptors, String url, Map<String, String> headers) {
        for (RequestHeaderInterceptor interceptor : interceptors) {
            if (interceptor == null) {
                continue;
            }
            try {
                interceptor.intercept(url, headers);
            } catch (Throwable ignore) {
            }
        }
    }

    private static void interceptResponse(List<ResponseHeaderInterceptor> interceptors, String url, Map<String, String> headers) {
        for (ResponseHeaderInterceptor interceptor : interceptors) {
            if (interceptor == null) {
                continue;
            }
            try {
                interceptor.intercept(url, headers);
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Lets OkHttp write one of our request bodies.
     */
    private static final class BodyAdapter extends okhttp3.RequestBody {
        private final RequestBody body;

        BodyAdapter(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            String type = body.contentType();
            return type == null ? null : MediaType.parse(type);
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            body.writeTo(sink.outputStream());
            sink.flush();
        }
    }
}
