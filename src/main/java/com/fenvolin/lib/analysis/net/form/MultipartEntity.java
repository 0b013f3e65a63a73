/*
 * Adapts a multipart body to an HttpClient entity that reports a fixed content length and a
 * multipart/form-data content type carrying the body's boundary. It writes each part in order and
 * then the closing boundary. Whole-entity progress comes from shifting each part's own progress by
 * the lengths of the parts already written. The entity is neither chunked nor streaming, and its
 * content can only be obtained through writeTo.
 */
package com.fenvolin.lib.analysis.net.form;

import com.fenvolin.lib.analysis.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class MultipartEntity implements HttpEntity {

    private Logger logger = Logger.getLogger("analysis_net");

    private MultipartBody mMultipartBody;

    private boolean isRepeatable = false;

    private IUploadProgressListener mUploadProgressListener;

    private long mUploadedLength = 0;

    public MultipartEntity(MultipartBody multipartBody) {
        mMultipartBody = multipartBody;
    }

    @Override
    public long getContentLength() {
        // Stays -1 if fetching the parts throws before the sum starts.
        long contentLength = -1;
        try {
            List<AbstractPart> httpParts = mMultipartBody.getHttpParts();
            contentLength = 0;
            if(httpParts != null) {
                for (AbstractPart p : httpParts) {
                    long len = p.getTotalLength();
                    // Any part of unknown length makes the whole length unknown, so -1 is returned
                    // at once.
                    if (len < 0) {
                        return -1;
                    }
                    contentLength += len;
                }
            }
            // For example, parts of 100 and 50 bytes plus a 40-byte closing boundary give 190.
            contentLength += mMultipartBody.getBoundaryEnd().length;
        } catch (IOException e) {
            logger.e("An exception occured when calling getContentLength", e);
        }
        return contentLength;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + mMultipartBody.getBoundary());
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    public void setIsRepeatable(boolean isRepeatable) {
        this.isRepeatable = isRepeatable;
    }

    @Override
    public boolean isRepeatable() {
        return isRepeatable;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        List<AbstractPart> httpParts = mMultipartBody.getHttpParts();
        // Computed once up front, so every progress callback reports the same total.
        final long totalLength = getContentLength();
        mUploadedLength = 0;
        if (httpParts != null) {
            for (int i = 0; i < httpParts.size(); i++) {
                AbstractPart p = httpParts.get(i);
                // Before part i, this adds the length of part i-1, so mUploadedLength holds the
                // bytes of all earlier parts; with parts of 100 and 50 bytes, the second part's
                // progress starts at 100.
                if (i>0) {
                    mUploadedLength += httpParts.get(i - 1).getTotalLength();
                }
                // A fresh wrapper for each part offsets that part's own progress by the earlier
                // parts' bytes; the closing boundary written afterwards is never reported.
                p.setUploadProgressListener(new IUploadProgressListener() {

                    @Override
                    public void updateProgress(long uploadedBytes, long totalBytes) {
                        if (mUploadProgressListener != null) {
                            mUploadProgressListener.updateProgress(mUploadedLength + uploadedBytes, totalLength);
                        }
                    }
                });
                p.writeToServer(outstream);
            }
        }
        outstream.write(mMultipartBody.getBoundaryEnd());
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public void consumeContent() throws IOException, UnsupportedOperationException {
        // isStreaming always returns false here, so nothing is thrown and there is nothing to
        // consume.
        if (isStreaming()) {
            throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
        }
    }

    @Override
    public InputStream getContent() throws IOException, UnsupportedOperationException {
        throw new UnsupportedOperationException("getContent() is not supported. Use writeTo() instead.");
    }

    public void setUploadProgressListener(IUploadProgressListener l) {
        mUploadProgressListener = l;
    }

}
