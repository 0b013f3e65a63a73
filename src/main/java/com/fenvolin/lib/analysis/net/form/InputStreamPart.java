package com.fenvolin.lib.analysis.net.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A part whose content is read from a stream, which is closed after writing. Its length is
 * unknown (-1) unless a subclass knows it.
 */
public class InputStreamPart extends AbstractPart {

    private static final int BUFFER_SIZE = 4096;

    protected InputStream mInputStream;

    public InputStreamPart(String name, InputStream inputStream) {
        this(name, inputStream, null, null);
    }

    public InputStreamPart(String name, InputStream inputStream, String fileName) {
        this(name, inputStream, fileName, null);
    }

    public InputStreamPart(String name, InputStream inputStream, String fileName, String contentType) {
        super(name, fileName, contentType);
        mInputStream = inputStream;
    }

    @Override
    public long getTotalLength() throws IOException {
        return -1;
    }

    @Override
    public byte[] getTransferEncoding() {
        return TRANSFER_ENCODING_BINARY;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        long total = getTotalLength();
        long written = getHeaderLength();
        if (mInputStream != null) {
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = mInputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    written += len;
                    updateUploadProgress(written, total);
                }
            } finally {
                try {
                    mInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        out.write(CR_LF);
        updateUploadProgress(written + CR_LF.length, total);
    }
}
