package com.fenvolin.lib.analysis.net.form;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A plain text form field.
 */
public class StringPart extends AbstractPart {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private final byte[] mValue;

    public StringPart(String name, String value) {
        this(name, value, DEFAULT_CHARSET);
    }

    public StringPart(String name, String value, String charset) {
        super(name, null, "text/plain; charset=" + charset);
        byte[] bytes;
        try {
            bytes = (value == null ? "" : value).getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            bytes = (value == null ? "" : value).getBytes();
        }
        mValue = bytes;
    }

    @Override
    public long getTotalLength() {
        return getHeaderLength() + mValue.length + CR_LF.length;
    }

    @Override
    public byte[] getTransferEncoding() {
        return TRANSFER_ENCODING_8BIT;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mValue);
        out.write(CR_LF);
        updateUploadProgress(getTotalLength(), getTotalLength());
    }
}
