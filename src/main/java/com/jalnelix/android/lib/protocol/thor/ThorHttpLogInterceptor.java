/*
 * Logs each HTTP exchange that passes through an OkHttp interceptor chain, with the amount of
 * detail set by a volatile level. NONE passes the call straight through, BASIC logs the request
 * and response summary lines, HEADERS adds headers, and BODY adds bodies. A request whose host,
 * URL or x-schema header matches fixed patterns has its form body parsed as a query string, with
 * context and param decoded, decrypted and unzipped through ThorManager's adaptee manager when
 * x-schema is https. Those fields are then pretty-printed as JSON, and a debug link is written to
 * the error channel. A matching response is checksum-verified, decrypted and unzipped as its
 * headers require, then its status, result and formRequest fields are printed; any other body is
 * printed only when a sample of its first bytes looks like text.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.util.Log;
import android.util.Pair;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.Buffer;
import okio.BufferedSource;

/**
 * 无线管理平台，Http日志拦截器。
 *
 * Form Query参数打印格式化
 */

final class ThorHttpLogInterceptor implements Interceptor {
    /**
     * Fallback charset, used when a body has no content type or its content type names no charset.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Ordered from least to most output; intercept treats BODY as implying headers, and HEADERS as
     * implying the summary lines.
     */
    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    /**
     * Output sink with two channels: error receives only the debug link block printed for matching
     * request bodies, and everything else goes to log2.
     */
    public interface Logger2 {
        void log2(String message);

        void error(String message);

        /**
         * Default sink: log2 forwards to the adaptee manager's log method under the tag
         * thor-http-log, while error writes straight to Android's error log under the same tag.
         */
        Logger2 DEFAULT_LOGGER = new Logger2() {
            @Override
            public void log2(String message) {
                ThorManager.getInstance().getAdapteeManager().log("thor-http-log", message);
            }

            @Override
            public void error(String message) {
                Log.e("thor-http-log", message);
            }
        };
    }

    /**
     * Uses the default sink; the level starts at BODY, so a new instance logs everything until
     * setLevel lowers it.
     */
    public ThorHttpLogInterceptor() {
        this(Logger2.DEFAULT_LOGGER);
    }

    /**
     * Volatile so that a setLevel call made on another thread is seen by later calls to intercept;
     * each call reads the field only once.
     */
    private volatile Level level = Level.BODY;
    private final Logger2 logger;

    public ThorHttpLogInterceptor(Logger2 logger2) {
        this.logger = logger2;
    }

    /**
     * Null is rejected rather than treated as NONE; the method returns this so that it can be
     * chained after construction.
     */
    public ThorHttpLogInterceptor setLevel(Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Copied into a local so that a single exchange is logged at one level, even if setLevel
        // runs while it is in flight.
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        // BODY implies headers: at HEADERS, logBody is false and logHeaders is true, while at
        // BASIC both are false.
        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        // Connection is null for application interceptors, and in that case no protocol is
        // appended to the start line.
        Connection connection = chain.connection();
        String requestStartMessage =
                "--> " + request.method() + ' ' + request.url() + (connection != null ? " " + connection.protocol() : "");
        // At BASIC the body size joins the start line, because no header or body lines follow; the
        // size printed may be -1 when the length is unknown.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logger.log2(requestStartMessage);

        // Content-Type and Content-Length come from the body object rather than the header list,
        // and a length of -1 is not printed.
        if (logHeaders) {
            if (hasRequestBody) {
                if (requestBody.contentType() != null) {
                    logger.log2("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logger.log2("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(
                        name)) {
                    logger.log2(name + ": " + headers.value(i));
                }
            }

            // Three endings: no body or no body logging, a compressed body that isEncoded rejects,
            // or a body that is read and printed.
            if (!logBody || !hasRequestBody) {
                logger.log2("--> END " + request.method());
            } else if (isEncoded(request.headers())) {
                logger.log2("--> END " + request.method() + " (encoded body omitted)");
            } else {
                // The form-decoding path is taken when the host starts with thor and ends with a
                // fixed domain suffix, when x-schema is https, or when the full URL contains thor
                // anywhere; any other request goes to the generic text-or-binary printer.
                String xSchema = request.header("x-schema");
                if ((request.url().host().startsWith("thor") && request.url().host()
                        .endsWith("shop.example")) ||
                        "https".equalsIgnoreCase(xSchema) ||
                        request.url().toString().contains("thor")) {
                    // The body's bytes are written into a fresh buffer, which this branch drains
                    // and then discards.
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);

                    // The content type's charset, or UTF-8 when there is none, turns the body
                    // bytes into the query string parsed below.
                    Charset charset = UTF_8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF_8);
                    }

                    logger.log2("");
                    try {
                        // Any exception thrown inside this try, including the runtime exceptions
                        // raised below, is caught at its end and only printed, so the request
                        // still proceeds.
                        byte[] postQueryData = buffer.readByteArray();
                        if (null != postQueryData) {
                            // 解析参数
                            HttpUrl paramHttpUrl = request.url().newBuilder()
                                    .encodedQuery(new String(postQueryData, charset.name()))
                                    .build();

                            // The body is parsed by installing it as the encoded query of a copy
                            // of the request URL, and missing keys give null. The local v receives
                            // the appkey value and API receives the v value; for a body of
                            // appkey=a&v=1.0, v is a and API is 1.0. Both are written back and
                            // logged under their own keys.
                            String v = paramHttpUrl.queryParameter("appkey");
                            String API = paramHttpUrl.queryParameter("v");
                            String context = paramHttpUrl.queryParameter("context");
                            String param = paramHttpUrl.queryParameter("param");
                            String sign = paramHttpUrl.queryParameter("sign");
                            String timestamp = paramHttpUrl.queryParameter("timestamp");

                            // Env 1 and env 2 each select their own debug host; env 3 and any
                            // other value share a single host.
                            int env = ThorManager.getInstance().getEnv();
                            String debugUrlDomain;
                            if (env == 1) {
                                debugUrlDomain = "houtu.daily.vendor.example";
                            } else if (env == 2) {
                                debugUrlDomain = "houtu.pre.vendor.example";
                            } else if (env == 3) {
                                debugUrlDomain = "houtu.vendor.example";
                            } else {
                                debugUrlDomain = "houtu.vendor.example";
                            }

                            // When true, context and param go into the debug link unchanged and
                            // are then decoded, decrypted and unzipped for printing; when false,
                            // they pass through encode2 for the link and are printed as they
                            // arrived.
                            boolean isHttps = null != xSchema && xSchema.equalsIgnoreCase("https");

                            List<String> paths = request.url().pathSegments();

                            // The request path needs at least three segments; with fewer, get
                            // throws, and the outer catch skips the rest of the form logging,
                            // including the END line.
                            String seed = paths.get(0);
                            String encode = paths.get(1);
                            // The debug link keeps the request's query and adds selected headers
                            // run through encode2 plus the parsed form fields. It then switches to
                            // plain http on port 80, the env-chosen host, and a /thorDebug/ path
                            // ending in these three segments. An absent header adds its name with
                            // no value, because encode2 returns null for it.
                            String signVersion = paths.get(2);

                            // 新构建一个URL
                            HttpUrl newUrl = request.url().newBuilder()
                                    .addQueryParameter("x-schema", encode2(request.header("x-schema")))
                                    .addQueryParameter("x-encrypt", encode2(request.header("x-encrypt")))
                                    .addQueryParameter("x-origin", encode2(request.header("x-origin")))
                                    .addQueryParameter("x-encrypt", encode2(request.header("x-encrypt")))
                                    .addQueryParameter("accept-encoding", encode2(request.header("accept-encoding")))
                                    .addQueryParameter("referer", encode2(request.header("referer")))
                                    .addQueryParameter("referrer", encode2(request.header("referrer")))
                                    .addQueryParameter("origin", encode2(request.header("origin")))
                                    .addQueryParameter("user-agent", encode2(request.header("user-agent")))
                                    .addQueryParameter("appkey", v)
                                    .addQueryParameter("v", API)
                                    .addQueryParameter("context", isHttps ? context : encode2(context))
                                    .addQueryParameter("param", isHttps ? param : encode2(param))
                                    .addQueryParameter("sign", sign)
                                    .addQueryParameter("timestamp", timestamp)
                                    .scheme("http")
                                    .host(debugUrlDomain)
                                    .port(80)
                                    .encodedPath("/thorDebug/" + seed + "/" + encode + "/" + signVersion)
                                    .build();

                            //解密
                            if (null != xSchema && xSchema.equalsIgnoreCase("https")) {
                                // Each field passes through the adaptee decoder, then the
                                // decryptor with ThorManager's encrypt key, then the unzipper. A
                                // null from any stage throws, and the catch rethrows with one
                                // generic message per field, which the outer catch prints before
                                // skipping the rest.
                                if (null != context) {
                                    try {
                                        byte[] postcontextData = ThorManager.getInstance()
                                                .getAdapteeManager().getDecoder().decode(context);
                                        if (null == postcontextData) {
                                            throw new RuntimeException("form context base64 decode error");
                                        }
                                        postcontextData = ThorManager.getInstance()
                                                .getAdapteeManager().getDecryptor()
                                                .decrypt(
                                                        Pair.create(postcontextData, ThorManager.getInstance().getEncryptKey()));
                                        if (null == postcontextData) {
                                            throw new RuntimeException("form context decrypt error");
                                        }
                                        postcontextData = ThorManager.getInstance().getAdapteeManager()
                                                .getUnzip().unZip(postcontextData);
                                        if (null == postcontextData) {
                                            throw new RuntimeException("form context unzip error");
                                        }
                                        // The decoded bytes are read as UTF-8 whatever charset the
                                        // form body used.
                                        context = new String(postcontextData, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new RuntimeException("form context get error");
                                    }
                                }
                                // The same three-stage pipeline used for context, applied to
                                // param.
                                if (null != param) {
                                    try {
                                        byte[] paramData = ThorManager.getInstance()
                                                .getAdapteeManager().getDecoder().decode(param);
                                        if (null == paramData) {
                                            throw new RuntimeException("form param base64 decode error");
                                        }
                                        paramData = ThorManager.getInstance()
                                                .getAdapteeManager().getDecryptor().decrypt(
                                                        Pair.create(paramData, ThorManager.getInstance().getEncryptKey()));
                                        if (null == paramData) {
                                            throw new RuntimeException("form param decrypt error");
                                        }
                                        paramData = ThorManager.getInstance()
                                                .getAdapteeManager().getUnzip().unZip(paramData);
                                        if (null == paramData) {
                                            throw new RuntimeException("form param unzip error");
                                        }
                                        param = new String(paramData, "UTF-8");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        throw new RuntimeException("form param get error");
                                    }
                                }
                            }

                            // The adaptee JSON converter parses each field into a generic object
                            // and re-serialises it in formatted form; what a null or non-JSON
                            // field produces depends on that converter.
                            String contextJsonString = ThorManager.getInstance()
                                    .getAdapteeManager().getJsonConverter().toFormatJSONString(
                                            ThorManager.getInstance()
                                                    .getAdapteeManager().getJsonConverter()
                                                    .parseToObject(Object.class, context)
                                    );
                            String paramJsonString = ThorManager.getInstance()
                                    .getAdapteeManager().getJsonConverter().toFormatJSONString(
                                            ThorManager.getInstance()
                                                    .getAdapteeManager().getJsonConverter()
                                                    .parseToObject(Object.class, param)
                                    );


                            // The fields are printed in this fixed order, whatever their order in
                            // the body.
                            logger.log2("Form param [v]: " + API);
                            logger.log2("Form param [timestamp]: " + timestamp);
                            logger.log2("Form param [appkey]: " + v);
                            logger.log2("Form param [context]:\n" + contextJsonString);
                            logger.log2("Form param [param]:\n" + paramJsonString);
                            logger.log2("Form param [sign]: " + sign);

                            // The debug block goes to the error channel; with the default logger
                            // that is Android's error log, not the adaptee manager's log.
                            logger.error("-------------------------------------------无线管理平台Debug Url-------------------------------------------------------");
                            logger.error("Thor API:/" + seed + "/" + encode + "/" + signVersion);
                            logger.error("点击跳转:" + newUrl.toString());
                            logger.error("--------------------------------------------点击该url查看请求信息-------------------------------------------------------");
                        }
                        // Reached only when every step above succeeded; it reports the body as
                        // omitted even though its fields were printed above.
                        logger.log2(
                                "--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Generic path for requests that do not match the patterns: the body is
                    // printed as text only if isPlainText accepts its first bytes.
                    Buffer buffer = new Buffer();
                    requestBody.writeTo(buffer);

                    Charset charset = UTF_8;
                    MediaType contentType = requestBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF_8);
                    }

                    logger.log2("");
                    if (isPlainText(buffer)) {
                        logger.log2(buffer.readString(charset));
                        logger.log2(
                                "--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                    } else {
                        logger.log2("--> END " + request.method() + " (binary " + requestBody.contentLength() + "-byte body omitted)");
                    }
                }
            }
        }

        // The timing covers only chain.proceed, so the logging work done above is not counted.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // Failures are logged and rethrown unchanged, so callers see the same exception they
            // would see without this interceptor.
            logger.log2("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        // A length of -1 becomes unknown-length, while 512 prints as 512-byte; the size appears on
        // the status line only at BASIC.
        long contentLength = responseBody.contentLength();
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        // An empty reason phrase, as HTTP/2 responses have, is left out together with its leading
        // space.
        logger.log2("<-- "
                + response.code()
                + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' '
                + response.request().url()
                + " (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')');

        // Logged at every level except NONE, unlike the protocol on the start line, which needs a
        // connection.
        logger.log2("<-- http protocol " + response.protocol());

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logger.log2(headers.name(i) + ": " + headers.value(i));
            }

            // HttpHeaders.hasBody decides from the request method and status code, so HEAD and 204
            // responses end here.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                logger.log2("<-- END HTTP");
            } else if (isEncoded(response.headers())) {
                logger.log2("<-- END HTTP (encoded body omitted)");
            } else {
                // Read before the branch because these headers both select the decoding path and
                // drive the checksum, decrypt and unzip steps inside it.
                String checksum = response.header("x-checksum");
                String encrypt = response.header("x-encrypt");
                String encoding = response.header("Content-Encoding");

                // Besides the host and URL tests used for requests, any x-checksum header, an
                // x-encrypt of 1, or a Content-Encoding of GLZip sends the response down the
                // decoding path.
                if ((request.url().host().startsWith("thor") && request.url()
                        .host()
                        .endsWith("shop.example")) ||
                        null != checksum ||
                        "1".equalsIgnoreCase(encrypt) ||
                        "GLZip".equalsIgnoreCase(encoding) ||
                        request.url().toString().contains("thor")) {
                    // request(Long.MAX_VALUE) pulls the whole body into the source's buffer; all
                    // reading below happens on clones, so the buffered bytes remain for the caller
                    // to read.
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();

                    // Skipped only for a declared length of zero; an unknown length of -1 still
                    // enters.
                    if (contentLength != 0) {
                        logger.log2("");
                        try {
                            byte[] postQueryData = buffer.clone().readByteArray();
                            if (null != postQueryData) {
                                // 校验
                                if (null != checksum && checksum.length() > 0) {
                                    String md5 = ThorManager.getInstance().getAdapteeManager().getChecksum()
                                            .checksum(Pair.create(postQueryData, null));
                                    if (null == md5 || !md5.equalsIgnoreCase(checksum)) {
                                        throw new RuntimeException("checksum reponse error");
                                    }
                                }
                                // 解密
                                if (null != encrypt && encrypt.equalsIgnoreCase("1")) {
                                    postQueryData = ThorManager.getInstance()
                                            .getAdapteeManager().getDecryptor().decrypt(
                                                    Pair.create(postQueryData, ThorManager.getInstance().getEncryptKey()));
                                    if (null == postQueryData) {
                                        throw new RuntimeException("decrypt reponse error");
                                    }
                                }
                                // 解压
                                if (null != encoding && encoding.equalsIgnoreCase(
                                        ThorManager.getInstance().getGzip(true))) {
                                    // Unzipping depends on Content-Encoding matching the value of
                                    // getGzip(true), the same value that isEncoded treats as
                                    // printable.
                                    postQueryData = ThorManager.getInstance()
                                            .getAdapteeManager().getUnzip().unZip(postQueryData);
                                    if (null == postQueryData) {
                                        throw new RuntimeException("unzip reponse error");
                                    }
                                }

                                // The converter extracts the status and result fields from the
                                // decoded text; status is always reparsed as a Map and formatted.
                                Pair statusAndResult = ThorManager.getInstance()
                                        .getAdapteeManager().getJsonConverter().getString(new String(postQueryData, "UTF-8"), "status", "result");
                                String statusJsonString = ThorManager.getInstance()
                                        .getAdapteeManager().getJsonConverter().toFormatJSONString(
                                                ThorManager.getInstance()
                                                        .getAdapteeManager().getJsonConverter()
                                                        .parseToObject(Map.class, null != statusAndResult.first ? statusAndResult.first.toString() : null)
                                        );
                                String resultJsonString = null;
                                // A result held as a String is printed as is, while any other
                                // value, including null, is reparsed and formatted.
                                if (statusAndResult.second == null || statusAndResult.second.getClass() != String.class) {
                                    resultJsonString = ThorManager.getInstance()
                                            .getAdapteeManager().getJsonConverter().toFormatJSONString(
                                                    ThorManager.getInstance()
                                                            .getAdapteeManager().getJsonConverter()
                                                            .parseToObject(Object.class, null != statusAndResult.second ? statusAndResult.second.toString() : null)
                                            );
                                }else{
                                    resultJsonString = null != statusAndResult.second ? statusAndResult.second.toString() : null;
                                }

                                // A section whose formatted text is null is not printed.
                                if (null != statusJsonString) {
                                    logger.log2("status:");
                                    logger.log2(statusJsonString);
                                    logger.log2("");
                                }
                                if (null != resultJsonString) {
                                    logger.log2("result:");
                                    logger.log2(resultJsonString);
                                    logger.log2("");
                                }

                                // A second lookup fetches only formRequest, passing null as the
                                // second key, and its value is printed the same way.
                                statusAndResult = ThorManager.getInstance()
                                        .getAdapteeManager().getJsonConverter().getString(new String(postQueryData, "UTF-8"), "formRequest", null);
                                String formRequestJsonString = ThorManager.getInstance()
                                        .getAdapteeManager().getJsonConverter().toFormatJSONString(
                                                ThorManager.getInstance()
                                                        .getAdapteeManager().getJsonConverter()
                                                        .parseToObject(Object.class, null != statusAndResult.first ? statusAndResult.first.toString() : null)
                                        );
                                if (null != formRequestJsonString) {
                                    logger.log2("formRequestString:");
                                    logger.log2(formRequestJsonString);
                                    logger.log2("");
                                }
                            }
                        } catch (Exception e) {
                            // A failure in verification, decoding or formatting prints only a
                            // stack trace; the END line still follows and the response is returned
                            // intact.
                            e.printStackTrace();
                        }
                    }

                    // buffer.size() is the full buffered body, still unread because only clones
                    // were consumed.
                    logger.log2("<-- END HTTP (" + buffer.size() + "-byte body)");
                } else {
                    // Generic path: the body is buffered the same way and printed in its declared
                    // charset, falling back to UTF-8.
                    BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();

                    Charset charset = UTF_8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF_8);
                    }

                    // A binary body returns early with the omitted marker, leaving the response
                    // untouched.
                    if (!isPlainText(buffer)) {
                        logger.log2("");
                        logger.log2("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                        return response;
                    }

                    // A declared zero-length body prints no text line.
                    if (contentLength != 0) {
                        logger.log2("");
                        logger.log2(buffer.clone().readString(charset));
                    }

                    logger.log2("<-- END HTTP (" + buffer.size() + "-byte body)");
                }
            }
        }

        return response;
    }

    /**
     * Returns null for null, so an absent header becomes a query parameter with no value.
     * Otherwise the string's bytes in the platform default charset are passed to the adaptee
     * encoder.
     */
    static String encode2(String string) {
        if (null == string) {
            return null;
        }

        return ThorManager.getInstance().getAdapteeManager().getEncoder().encode(
                string.getBytes());
    }

    /**
     * Returns true if the first code points of the buffer look like human readable text.
     */
    static boolean isPlainText(Buffer buffer) {
        // Copies at most 64 bytes rather than reading them, so the caller's buffer is not
        // consumed, then checks at most 16 code points. A body starting with a NUL byte counts as
        // binary, newlines and tabs pass as whitespace, and an empty buffer counts as text.
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // readUtf8CodePoint replaces malformed sequences rather than throwing, so only a
            // character cut short by the 64-byte limit reaches the catch.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Returns false for an absent or identity encoding and for the getGzip(true) encoding,
     * compared case-insensitively, and true for any other encoding; br, for example, returns true,
     * so such a body is not printed.
     */
    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase(
                ThorManager.getInstance().getGzip(true))) {
            return false;
        }
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
