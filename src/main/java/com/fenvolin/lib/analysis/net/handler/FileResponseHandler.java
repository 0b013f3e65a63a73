/*
 * Streams the response body straight into a file instead of memory. parseResponse creates missing
 * parent directories, copies the body in 4096-byte chunks with the same progress and cancellation
 * handling as the in-memory handler, and returns null because the content is on disk. The final
 * success override forwards to both file-based onSuccess callbacks. The final failure override
 * first deletes the file so a partial download is not left behind, then calls both file-based
 * onFailure callbacks.
 */
package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.RequestEntity;
import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;

public class FileResponseHandler extends DefaultResponseHandler {

    private final File mFile;

    public FileResponseHandler(File file) {
        mFile = file;
    }

    public void onSuccess(int statusCode, Header[] headers, File file) {}

    public void onSuccess(int statusCode, File file) {}

    public void onFailure(int statusCode, File file, Throwable error) {}

    public void onFailure(Header[] headers, File file, Throwable error) {}

    @Override
    public final void onSuccess(IRequest request, int statusCode, Header[] headers, byte[] responseData) {
        onSuccess(statusCode, headers, mFile);
        onSuccess(statusCode, mFile);
    }

    @Override
    public final void onFailure(IRequest request, int statusCode, Header[] headers, byte[] responseData, Throwable error) {
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
        onFailure(headers, mFile, error);
        onFailure(statusCode, mFile, error);
    }

    @Override
    public byte[] parseResponse(IRequest request, Header[] headers, InputStream responseBody, int contentLength, RequestEntity entity) throws Exception {
        // With no body or no target file, nothing is written and null comes back without an error.
        if (responseBody == null || mFile == null) {
            return null;
        }
        File parentFile = mFile.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        int bufferSize = 4096;
        // Opening the stream truncates any existing file. A cancel mid-download returns with the
        // partially written file still on disk.
        FileOutputStream fos = new FileOutputStream(mFile);
        try {
            int lenth = 0;
            int totalRead = 0;
            byte[] buffer = new byte[bufferSize];
            while ((lenth = responseBody.read(buffer)) != -1) {
                if (entity.isCancelled()) {
                    // 取消请求，这里都返回为空，表示失败
                    return null;
                }
                totalRead += lenth;
                fos.write(buffer, 0, lenth);
                if (!entity.isCancelled()) {
                    int progress = contentLength <= 0 ? 100 : (int) (totalRead * 100L / contentLength);
                    publishProgress(progress);
                }
            }
        } finally {
            // Flushing and closing run even after a cancel or a read error; a failure in close is
            // ignored.
            fos.flush();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return null;// 此处不需要返回数据
    }

}
