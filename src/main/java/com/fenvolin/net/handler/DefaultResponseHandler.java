package com.fenvolin.net.handler;

import com.fenvolin.net.RequestEntity;
import com.fenvolin.net.request.IRequest;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the whole answer into bytes, telling the progress as it goes; its callbacks do nothing, so
 * a subclass overrides the ones it needs. A cancelled read gives null.
 */
public class DefaultResponseHandler extends IResponseHandler<byte[]> {
    protected static final int DEFAULT_POOL_SIZE = 4096;

    @Override
    public void onSuccess(IRequest request, int httpStatusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(IRequest request, int httpStatusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Runs on the whole body before it is handed on; a subclass decrypts or unzips it here.
     */
    protected byte[] prepareResponseData(IRequest request, Header[] headers, byte[] data) throws Exception {
        return data;
    }

    @Override
    public byte[] parseResponse(IRequest request, Header[] headers, InputStream is, int contentLen, RequestEntity entity) throws Exception {
        if (is == null) {
            throw new IOException("the response has no body");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(contentLen > 0 ? contentLen : DEFAULT_POOL_SIZE);
        byte[] buffer = new byte[DEFAULT_POOL_SIZE];
        long read = 0;
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                if (entity != null && entity.isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, len);
                read += len;
                publishProgress(read, contentLen);
            }
        } catch (OutOfMemoryError e) {
            throw new IOException("HTTP entity too large to be buffered in memory");
        }
        if (entity != null && entity.isCancelled()) {
            return null;
        }
        return prepareResponseData(request, headers, out.toByteArray());
    }
}
