/*
 * Reads an HTTP response body fully into memory as bytes. parseResponse copies the stream through
 * a pooled buffer into a pooling output stream and publishes a percentage after each chunk. It
 * gives up with a null result as soon as the request entity reports cancellation. Otherwise the
 * complete bytes pass through prepareResponseData, which subclasses override to transform them.
 * Every lifecycle callback is empty, so subclasses override only the ones they need.
 */
package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.net.RequestEntity;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class DefaultResponseHandler extends IResponseHandler<byte[]> {

    /**
     * Size given to the ByteArrayPool that each parseResponse call creates; the read buffer is
     * then requested from that pool at 1024 bytes.
     */
    protected static final int DEFAULT_POOL_SIZE = 4096;
    protected static final Logger logger = Logger.getLogger("analysis_net");

    @Override
    public void onStart() {}

    @Override
    public void onFinish() {}

    @Override
    public void onCancel() {}

    @Override
    public void onProgress(int progress) {}

    @Override
    public void onRetry(RequestError error) {}

    @Override
    public void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseData) {}

    @Override
    public void onFailure(IRequest request, int statusCode, Header[] headers, byte[] responseData, Throwable error) {}

    public byte[] prepareResponseData(IRequest request, Header[] headers, byte[] responseData) throws Exception {
        return responseData;
    }

    @Override
    public byte[] parseResponse(IRequest request, Header[] headers, InputStream responseBody, int contentLength, RequestEntity entity) throws Exception {
        byte[] responseData = null;
        byte[] buffer = null;
        ByteArrayPool byteArrayPool = new ByteArrayPool(DEFAULT_POOL_SIZE);
        PoolingByteArrayOutputStream poolingByteArrayOutputStream = new PoolingByteArrayOutputStream(byteArrayPool, contentLength);
        try {
            if (responseBody == null) {
                throw new IOException("obtain nothing，something is wrong");
            }
            buffer = byteArrayPool.getBuf(1024);
            int lenth = 0;
            int totalRead = 0;
            while ((lenth = responseBody.read(buffer)) != -1) {
                // Returning here still runs the finally block, so the buffer goes back to the pool
                // and the output stream is closed.
                if (entity.isCancelled()) {
                    // 取消请求，这里都返回为空，表示失败
                    return responseData;
                }
                poolingByteArrayOutputStream.write(buffer, 0, lenth);
                totalRead += lenth;
                if (!entity.isCancelled()) {
                    // Long arithmetic keeps totalRead*100 from overflowing int on large bodies.
                    // For example, 512 of 2048 bytes gives 25, and an unknown length (zero or
                    // less) reports 100 after every chunk.
                    int progress = contentLength <= 0 ? 100 : (int) (totalRead * 100L / contentLength);
                    publishProgress(progress);
                }
            }
            if (entity.isCancelled()) {
                return responseData;
            }
            responseData = prepareResponseData(request, headers, poolingByteArrayOutputStream.toByteArray());
        } catch (OutOfMemoryError e) {
            System.gc();
            throw new IOException("HTTP entity too large to be buffered in memory");
        } finally {
            byteArrayPool.returnBuf(buffer);
            poolingByteArrayOutputStream.close();
        }
        return responseData;
    }

}
