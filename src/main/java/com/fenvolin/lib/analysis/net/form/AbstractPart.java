package com.fenvolin.lib.analysis.net.form;

import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a multipart/form-data body: the boundary line, its headers, a blank line, then the
 * content written by the subclass (which ends it with CR LF).
 */
public abstract class AbstractPart {

    protected static final Logger logger = Logger.getLogger("analysis_net");

    protected static final byte[] CR_LF = "\r\n".getBytes();
    protected static final byte[] TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary\r\n".getBytes();
    protected static final byte[] TRANSFER_ENCODING_8BIT = "Content-Transfer-Encoding: 8bit\r\n".getBytes();
    protected static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    protected final String mName;
    protected final String mFileName;
    protected final String mContentType;

    private byte[] mBoundaryLine = new byte[0];
    private byte[] mHeader;
    private IUploadProgressListener mUploadProgressListener;

    protected AbstractPart(String name, String fileName, String contentType) {
        mName = name;
        mFileName = fileName;
        mContentType = TextUtils.isEmpty(contentType) ? DEFAULT_CONTENT_TYPE : contentType;
    }

    /** Set by {@link MultipartBody#addPart(AbstractPart)}. */
    void setBoundaryLine(byte[] boundaryLine) {
        mBoundaryLine = boundaryLine == null ? new byte[0] : boundaryLine;
        mHeader = null;
    }

    public String getName() {
        return mName;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getContentType() {
        return mContentType;
    }

    /** The whole part in bytes, headers included; negative when unknown. */
    public abstract long getTotalLength() throws IOException;

    /** The Content-Transfer-Encoding header line, CR LF included. */
    public abstract byte[] getTransferEncoding();

    /** Writes the content followed by CR LF. */
    public abstract void writeTo(OutputStream out) throws IOException;

    /** Writes the boundary line and headers, then the content. */
    public void writeToServer(OutputStream out) throws IOException {
        out.write(getHeader());
        updateUploadProgress(getHeaderLength(), getTotalLength());
        writeTo(out);
    }

    protected long getHeaderLength() {
        return getHeader().length;
    }

    private byte[] getHeader() {
        if (mHeader == null) {
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            try {
                header.write(mBoundaryLine);
                StringBuilder disposition = new StringBuilder("Content-Disposition: form-data; name=\"")
                        .append(mName).append('"');
                if (!TextUtils.isEmpty(mFileName)) {
                    disposition.append("; filename=\"").append(mFileName).append('"');
                }
                header.write(disposition.toString().getBytes("UTF-8"));
                header.write(CR_LF);
                header.write(("Content-Type: " + mContentType).getBytes("UTF-8"));
                header.write(CR_LF);
                header.write(getTransferEncoding());
                header.write(CR_LF);
            } catch (IOException e) {
                logger.e("build part header error", e);
            }
            mHeader = header.toByteArray();
        }
        return mHeader;
    }

    public void setUploadProgressListener(IUploadProgressListener listener) {
        mUploadProgressListener = listener;
    }

    protected void updateUploadProgress(long uploadedBytes, long totalBytes) {
        if (mUploadProgressListener != null) {
            mUploadProgressListener.updateProgress(uploadedBytes, totalBytes);
        }
    }
}
