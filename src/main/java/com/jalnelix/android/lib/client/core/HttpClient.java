/*
 * An abstract HTTP client base that leaves the real exchange to subclasses through
 * execute(Request) and a RequestBodyFactory. It builds request bodies and multipart parts, runs
 * requests directly or wraps them in CancellableTask objects, and sends those tasks to one of four
 * executor lanes: client, download, upload or image. Results go to Callback or DownloadCallback
 * instead of being thrown. Cancelling by tag goes through a shared CancellableManager, and a
 * download can report throttled progress while it writes to a file. A subclass is constructed,
 * used from any thread, and finally torn down with destroy(), which stops the executors for good.
 */
package com.jalnelix.android.lib.client.core;

import android.util.Pair;

import com.jalnelix.android.lib.client.core.async.Callback;
import com.jalnelix.android.lib.client.core.async.DownloadCallback;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.client.core.cancellable.CancellableManager;
import com.jalnelix.android.lib.client.core.cancellable.CancellableTask;
import melrelor.progress.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * http请求的抽象类，具体的请求实现依赖于子类
 */

public abstract class HttpClient {

    public static final int TIMEOUT = 10000;

    public static final String CONTENT_TYPE = "content-type";
    public static final String CONTENT_LENGTH = "content-length";

    /**
     * http版本
     */
    public static final String X_HTTP_VERSION = "x-http-version";

    /**
     * http字节处理情况 接收时间
     */
    public static final String X_RECEIVED_MILLIS = "x-received-millis";

    /**
     * http字节处理情况 发送时间
     */
    public static final String X_SENT_MILLIS = "x-sent-millis";

    /**
     * tls版本
     */
    public static final String X_TLS_VERSION = "x-tls-version";

    /**
     * tls加密方式
     */
    public static final String X_TLS_CIPHER_SUITE = "x-tls-cipher-suite";

    /**
     * socket路由信息
     */
    public static final String X_SOCKET_ROUTE = "x-socket-route";

    /**
     * 代理服务
     */
    public static final String X_PROXY_SERVER = "x-proxy-server";

    public static final String X_CLIENT_IDENTITY = "x-client-identity";

    /**
     * Maps request tags to Cancellable handles. save adds entries and cancel(tag) looks them up,
     * but this class never calls save itself, so only what subclasses register can be cancelled by
     * tag.
     */
    protected CancellableManager<String> cancellableManager;

    protected InterceptorManager interceptorManager;

    /**
     * Holds the one factory returned by requestBodyProvider() during construction. Every
     * createRequestBody overload forwards to this instance.
     */
    protected RequestBodyFactory requestBodyProvider;

    protected ExecutorManager executorManager;

    /**
     * Called from the HttpClient constructor, before any subclass field initializers or
     * constructor body have run, so an override must not depend on subclass instance state.
     * Returning null makes construction fail.
     */
    protected abstract RequestBodyFactory requestBodyProvider();

    /**
     * The single blocking entry point that subclasses implement. Every sync and async method below
     * ends up calling it, and the async ones run it on an executor thread.
     */
    public abstract Response execute(Request request) throws Exception;

    public HttpClient() {
        this(new InterceptorManager());
    }

    public HttpClient(InterceptorManager interceptorManager) {
        // The factory is fetched first, so a null result aborts construction before the manager
        // and executors are created.
        requestBodyProvider = requestBodyProvider();
        if (requestBodyProvider == null) {
            throw new IllegalArgumentException("requestBodyProvider == null");
        }
        cancellableManager = new CancellableManager<>();
        this.interceptorManager = interceptorManager;
        executorManager = new ExecutorManager();
    }

    /**
     * 当程序终止时，调用此方法，不再使用线程
     * 注意，这将终止所有的任务，任务中的任何操作都要注意空对象；
     */
    public void destroy() {
        // Cancels every registered handle before clearing the map, so running work is told to stop
        // before its handles are dropped. The executors are shut down last, after which execute,
        // download, upload and image cannot be expected to accept new tasks.
        cancellableManager.cancelAll();
        cancellableManager.clear();
        executorManager.shutdown();
    }

    /**
     * Returns null by default; subclasses may override it to give a name.
     */
    public String getName() {
        return null;
    }

    public InterceptorManager getInterceptorManager() {
        return interceptorManager;
    }

    /**
     * Replaces the manager with no null check; the constructor also accepts whatever is passed in.
     */
    public void setInterceptorManager(InterceptorManager interceptorManager) {
        this.interceptorManager = interceptorManager;
    }

    /**
     * A null request is silently ignored, so callers need not check it first.
     */
    protected void setCancellableDelegateForRequest(Request request, Cancellable delegate) {
        if (request == null) {
            return;
        }
        request.setCancellableDelegate(delegate);
    }

    /**
     * The null guards here and in the cancel methods only matter if cancellableManager is reset,
     * since the constructor always assigns it.
     */
    protected void save(String tag, Cancellable cancellable) {
        if (cancellableManager != null) cancellableManager.put(tag, cancellable);
    }

    public void cancel(String tag) {
        if (cancellableManager != null) cancellableManager.cancel(tag);
    }

    public void cancelAll() {
        if (cancellableManager != null) cancellableManager.cancelAll();
    }

    /**
     * Subclasses can call this between steps of a transfer. Because InterruptedIOException is an
     * IOException, a cancel reaches callers, and the async callbacks' onFail, as an ordinary I/O
     * failure.
     */
    protected void checkCancel(Request request) throws IOException {
        // 如果被取消 则抛出中断异常
        if (request.isCanceled()) throw new InterruptedIOException("canceled");
    }

    /**
     * 要求客户端实现file转换成`RequestBody`的逻辑，put请求中常用
     *
     * @param name body对应的值
     * @param file body中的file对象
     */
    public RequestBody createRequestBody(final String name, final RandomAccessFile file) {
        // This overload and the ones below pass their arguments unchanged to the factory, so null
        // handling and the body's content type are decided there.
        return requestBodyProvider.create(name, file);
    }

    /**
     * 要求客户端实现file转换成`RequestBody`的逻辑，put请求中常用
     *
     * @param name body对应的值
     * @param file body中的file对象
     */
    public RequestBody createRequestBody(final String name, final File file) {
        return requestBodyProvider.create(name, file);
    }

    /**
     * 要求客户端实现ByteBuffer转换成`RequestBody`的逻辑，put请求中常用
     *
     * @param name   body对应的值
     * @param buffer body中的数据
     */
    public RequestBody createRequestBody(final String name, final ByteBuffer buffer) {
        return requestBodyProvider.create(name, buffer);
    }

    /**
     * 要求客户端实现byte[]转换成`RequestBody`的逻辑，put请求中常用
     *
     * @param name   body对应的值
     * @param bytes  body中的byte数组
     * @param offset 数组下标偏移量
     * @param length 数组的长度
     */
    public RequestBody createRequestBody(final String name, final byte[] bytes, final int offset, final int length) {
        return requestBodyProvider.create(name, bytes, offset, length);
    }

    /**
     * 要求客户端实现byte[]转换成`RequestBody`的逻辑，put请求中常用
     *
     * @param name  body对应的值
     * @param bytes body中的byte数组
     */
    public RequestBody createRequestBody(final String name, final byte[] bytes) {
        return requestBodyProvider.create(name, bytes);
    }

    /**
     * 要求客户端实现forms表单转换成`RequestBody`的逻辑，post请求form表单式中常用
     *
     * @param formData 表单数据
     */
    public RequestBody createRequestBody(final Form formData) {
        return requestBodyProvider.create(formData);
    }

    /**
     * 要求客户端实现forms表单转换成`RequestBody`的逻辑，post请求multipart表单式中常用，还可以上传大文件
     *
     * @param multipart master part
     */
    public RequestBody createRequestBody(final Multipart multipart) {
        return requestBodyProvider.create(multipart);
    }

    /**
     * 创建一个部分，multipart/form-data请求
     *
     * @param headers Headers or null.
     * @param body    body不能为null.
     */
    public Part createPart(Map<String, String> headers, RequestBody body) {
        // Content-Type and Content-Length are refused because they describe the body itself. Map
        // lookups are case-sensitive, so only the two spellings tested below are caught.
        Objects.requireNonNull(body, "body == null");
        if (headers != null) {
            if (headers.get("Content-Type") != null || headers.get("content-type") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Type");
            }
            if (headers.get("Content-Length") != null || headers.get("content-length") != null) {
                throw new IllegalArgumentException("Unexpected header: Content-Length");
            }
        }
        return new Part(headers, body);
    }

    /**
     * 创造一个部分，multipart/form-data请求
     *
     * @param body body不能为null.
     */
    public Part createPart(RequestBody body) {
        return createPart(null, body);
    }

    /**
     * 创建multipart/form-data请求的一个表单数据部分，如果文件名不为null，将附带filename参数
     *
     * @param name     The field name. May not be null.
     * @param filename The filename. May be null.
     * @param body     body不能为null.
     */
    public Part createPart(String name, String filename, RequestBody body) {
        Objects.requireNonNull(name, "name == null");
        // Builds the Content-Disposition value. For example, name a"b with filename x.txt gives
        // form-data; name="a%22b"; filename="x.txt".
        StringBuilder disposition = new StringBuilder("form-data; name=");
        appendQuotedString(disposition, name);

        if (filename != null) {
            disposition.append("; filename=");
            appendQuotedString(disposition, filename);
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Disposition", disposition.toString());
        return createPart(headers, body);
    }

    /**
     * 创建一个部分，multipart/form-data请求
     *
     * @param name  The field name. 字段不能为null.
     * @param value 字段的值，可以为空。
     */
    public Part createPart(String name, String value) {
        // The value is encoded with the platform default charset. A null value passes a null byte
        // array to the factory, which decides how an empty field is sent.
        return createPart(name, null, createRequestBody(null, value != null ? value.getBytes() : null));
    }

    /**
     * 给字符串加上双引号，并将换行、回车和双引号转义为百分号编码
     */
    static StringBuilder appendQuotedString(StringBuilder target, String key) {
        target.append('"');
        // Quotes the value and percent-encodes CR, LF and double quotes, so a value cannot end the
        // quoted string or start a new header line. Every other character is copied as is. For
        // example, a\nb becomes "a%0Ab".
        for (int i = 0, len = key.length(); i < len; i++) {
            char ch = key.charAt(i);
            switch (ch) {
                case '\n':
                    target.append("%0A");
                    break;
                case '\r':
                    target.append("%0D");
                    break;
                case '"':
                    target.append("%22");
                    break;
                default:
                    target.append(ch);
                    break;
            }
        }
        target.append('"');
        return target;
    }

    /**
     * ------------------------异步线程-------------------------
     **/
    public void execute(Runnable runnable) {
        // These four methods choose the executor lane; the async methods below go through them
        // rather than using executorManager directly.
        executorManager.executeOnClient(runnable);
    }

    public void download(Runnable runnable) {
        executorManager.executeOnDownload(runnable);
    }

    public void upload(Runnable runnable) {
        executorManager.executeOnUpload(runnable);
    }

    public void image(Runnable runnable) {
        executorManager.executeOnImage(runnable);
    }

    /**
     * ------------------------异步任务-------------------------
     **/

    public Cancellable executeAsync(final Request request, final Callback resultCallback) {
        // The Callable catches every Throwable, so the task itself never fails. On error it
        // reports through onFail and yields null. The callback runs on the executor thread. If
        // onSuccess throws, the catch also calls onFail for the same request.
        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                try {
                    Response response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                    return response;
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                    return null;
                }
            }
        }) {
            @Override
            public boolean cancel() {
                // With a tag set, cancelling also goes through the manager by tag, and the task
                // itself is cancelled in every case.
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        // The task is submitted before it is returned, so it may already be running or finished
        // when the caller gets the handle.
        execute(cancellable);
        return cancellable;
    }

    public Response easyExecute(String url) throws Throwable {
        Request request = new Request(url);
        request.setMethod("GET");
        // A fresh random tag keeps each call's manager entry separate, but the tag is not
        // returned, so this request cannot be cancelled by tag from outside.
        request.setTag(UUID.randomUUID().toString());
        return execute(request);
    }

    public Cancellable easyExecuteAsync(String url, final Callback resultCallback) {
        final Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());

        // Same flow as executeAsync, except the request is a GET built here with a random tag, so
        // cancel() always goes through the manager as well.
        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                try {
                    Response response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                    return response;
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                    return null;
                }
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        execute(cancellable);
        return cancellable;
    }

    /**
     * ------------------------下载-------------------------
     **/

    /**
     * 模拟普通请求实现下载，bitmap等
     *
     * @param request 请求必须为GET请求，其余参数可以随意<br/>
     */
    public Response downloadFile(Request request) throws Throwable {
        return execute(request);
    }

    /**
     * 模拟普通请求实现下载，bitmap等
     *
     * @param request        请求必须为GET请求，其余参数可以随意
     */
    public Cancellable downloadFileAsync(final Request request, final Callback resultCallback) {
        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                try {
                    Response response = execute(request);
                    // Any status of 300 or above, redirects included, is treated as a failure
                    // here. The thrown exception goes to the catch below, so the caller sees it
                    // through onFail, not as a thrown error.
                    if (response.getStatusCode() >= 300) {
                        throw new RuntimeException("http code error: " + response.getStatusCode());
                    }
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                    return response;
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                    return null;
                }
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        download(cancellable);
        return cancellable;
    }

    public boolean easyDownloadFile(String tag, String downloadUrl, File downloadFile) throws Throwable {
        Request request = new Request(downloadUrl);
        request.setMethod("GET");
        request.setTag(tag);
        Response response = execute(request);
        // Same 300-or-above rule as the async download. On success the body is written to
        // downloadFile and toFile's boolean result is returned.
        if (response.getStatusCode() >= 300) {
            throw new RuntimeException("http code error: " + response.getStatusCode());
        }
        return response.getBody().toFile(downloadFile);
    }

    public boolean easyDownloadFile(String tag, File downloadFile) throws Throwable {
        // The tag doubles as the URL, so callers of this overload key cancellation by the address
        // itself.
        return easyDownloadFile(tag, tag, downloadFile);
    }

    public Cancellable easyDownloadFileAsync(String tag, String downloadUrl, final File downloadFile, final DownloadCallback downloadCallback) {
        final Request request = new Request(downloadUrl);
        request.setMethod("GET");
        request.setTag(tag);

        // The result pairs the response with the target file. It is null whenever onFail was
        // called, which covers bad status, a write error and toFile returning false.
        CancellableTask<Pair<Response, File>> cancellable = new CancellableTask<Pair<Response, File>>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Pair<Response, File> perform() throws Exception {

                try {
                    Response response = execute(request);
                    if (response.getStatusCode() >= 300) {
                        throw new RuntimeException("http code error: " + response.getStatusCode());
                    }
                    ResponseBody responseBody = response.getBody();

                    // Attaches the throttled progress listener and then writes the body, so
                    // progress callbacks arrive on this download thread before onSuccess.
                    boolean successful = getDownloadProgress(responseBody, downloadFile, downloadCallback);

                    if (successful) {
                        if (downloadCallback != null) {
                            downloadCallback.onSuccess(response, downloadFile);
                        }
                        return Pair.create(response, downloadFile);
                    } else {
                        // A false result from toFile is turned into an exception so that it
                        // reaches onFail in the same way as other failures.
                        throw new RuntimeException("download file fail");
                    }
                } catch (Throwable throwable) {
                    if (downloadCallback != null) {
                        downloadCallback.onFail(throwable);
                    }
                }

                return null;
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        download(cancellable);
        return cancellable;
    }

    public Cancellable easyDownloadFileAsync(String tag, File downloadFile, DownloadCallback downloadCallback) {
        return easyDownloadFileAsync(tag, tag, downloadFile, downloadCallback);
    }

    /**
     * 进度回调最多每100ms输出一次（完成时必定输出）
     */
    private boolean getDownloadProgress(ResponseBody responseBody, final File downloadFile, final DownloadCallback downloadCallback)
            throws IOException {
        responseBody.withProgress(new ProgressListener() {
            // Per-download state kept inside the listener instance. On the first call lastTime is
            // 0, so deltaTime is the full wall-clock time, the gate always passes and innerSpeed
            // comes out close to 0.
            long lastTime = 0;
            long lastBytes = 0;

            @Override
            public void onProgressChanged(long progress, long max, float speed) {
                // All three values equal to -1 act as a marker that is skipped without updating
                // the counters.
                if (progress == -1 && max == -1 && speed == -1) {
                    return;
                }
                long time = System.currentTimeMillis();
                long deltaTime = time - lastTime;
                // A report is sent if at least 100 ms have passed, if progress has reached max, or
                // if speed is 1.0 or more. For example, 40 ms after the last report with progress
                // below max and speed 0.5, the call is dropped.
                if (!(deltaTime >= 100 || progress == max || speed >= 1.0F)) {
                    return;
                }
                // Keeps the elapsed time in milliseconds and lifts 0 to 1 so the next division
                // never divides by zero. Example: 1500 ms and 300000 new bytes give innerSpeed
                // 200000 bytes per second.
                deltaTime = deltaTime == 0 ? deltaTime + 1 : deltaTime;
                // Bytes received since the last report that got through. Because dropped calls do
                // not move lastBytes, the next report covers them too.
                long deltaSize = progress - lastBytes;
                long innerSpeed = deltaSize * 1000 / deltaTime;
                if (downloadCallback != null) {
                    downloadCallback.onDownloadProgress(progress, max, speed, innerSpeed);
                }
                // The time is read again after the callback, so time spent inside
                // onDownloadProgress is left out of the next deltaTime.
                lastTime = System.currentTimeMillis();
                lastBytes = progress;
            }
        });
        // The listener must be attached before this call for toFile to report through it; the
        // boolean result says whether the write succeeded.
        return responseBody.toFile(downloadFile);
    }

    /**
     * ------------------------image-------------------------
     **/

    /**
     * 模拟普通请求实现下载，bitmap等<br/>
     *
     * @param request 请求必须为GET请求，其余参数可以随意<br/>
     */
    public Response loadImage(Request request) throws Throwable {
        return execute(request);
    }

    /**
     * 模拟普通请求实现下载，bitmap等<br/>
     *
     * @param request        请求必须为GET请求，其余参数可以随意<br/>
     */
    public Cancellable loadImageAsync(final Request request, final Callback resultCallback) {
        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                // Unlike executeAsync, the response is kept outside the try. If onSuccess throws,
                // onFail runs and the task still yields that response, not null.
                Response response = null;
                try {
                    response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                }
                // This is null only when execute itself failed.
                return response;
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        image(cancellable);
        return cancellable;
    }

    public Response easyLoadImage(String url) throws Throwable {
        // Same as easyExecute, but a caller can tell image loads apart from other requests by the
        // method used.
        Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());
        return execute(request);
    }

    public Cancellable easyLoadImageAsync(String url, final Callback resultCallback) {
        final Request request = new Request(url);
        request.setMethod("GET");
        request.setTag(UUID.randomUUID().toString());

        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                try {
                    Response response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                    return response;
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                    return null;
                }
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        image(cancellable);
        return cancellable;
    }

    /**
     * ------------------------上传-------------------------
     **/

    /**
     * 上传文件<br/>
     *
     * @param request 请求必须为POST请求，其余参数可以随意
     */
    public Response upload(Request request) throws Throwable {
        return execute(request);
    }

    /**
     * 上传文件<br/>
     *
     * @param request        请求必须为POST请求，其余参数可以随意
     */
    public Cancellable uploadAsync(final Request request, final Callback resultCallback) {
        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                // Same flow as loadImageAsync: the stack trace is printed, and a response already
                // received is returned even if onSuccess failed.
                Response response = null;
                try {
                    response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                }
                return response;
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        upload(cancellable);
        return cancellable;
    }

    public Response easyUpload(String url, String name, String filename, File uploadFile) throws Throwable {
        // Builds a single-part multipart body from the file. createPart requires a non-null name,
        // so a null name throws here, before any request is made.
        Multipart master = Multipart.newMultipart().addPart(createPart(name, filename, createRequestBody(null, uploadFile)));
        Request request = new Request(url);
        request.setTag(UUID.randomUUID().toString());
        request.setMethod("POST");
        request.setBody(createRequestBody(master));
        return execute(request);
    }

    public Cancellable easyUploadAsync(String url, String name, String filename, File uploadFile, final Callback resultCallback) {
        // The body is built on the caller's thread, so a null name or a failing factory throws
        // from this method itself and never reaches resultCallback.
        Multipart master = Multipart.newMultipart().addPart(createPart(name, filename, createRequestBody(null, uploadFile)));
        final Request request = new Request(url);
        request.setTag(UUID.randomUUID().toString());
        request.setMethod("POST");
        request.setBody(createRequestBody(master));

        CancellableTask<Response> cancellable = new CancellableTask<Response>(new Callable() {
            @Override
            public Object call() throws Exception {
                return perform();
            }

            public Response perform() throws Exception {
                try {
                    Response response = execute(request);
                    if (resultCallback != null) {
                        resultCallback.onSuccess(response);
                    }
                    return response;
                } catch (Throwable throwable) {
                    if (resultCallback != null) {
                        resultCallback.onFail(throwable);
                    }
                    return null;
                }
            }
        }) {
            @Override
            public boolean cancel() {
                if (null != request.getTag()) {
                    HttpClient.this.cancel(request.getTag());
                }
                return super.cancel();
            }
        };
        upload(cancellable);
        return cancellable;
    }

    /**
     * Does nothing here; subclasses that pool connections may override it.
     */
    public void clearConnection() {

    }

    public void setURLStreamHandlerFactory(URLStreamHandlerFactory factory) {
        try {
            // The JDK allows this factory to be set only once per process, and it affects every
            // URL in the process, not just this client. A second call throws an Error, which is
            // caught and printed, so the first factory stays in place.
            URL.setURLStreamHandlerFactory(factory);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
