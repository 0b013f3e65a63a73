/*
 * A multipart part whose content is an in-memory byte array, written in one go and followed by
 * CRLF, with binary transfer encoding.
 */
package com.fenvolin.lib.analysis.net.form;

import java.io.IOException;
import java.io.OutputStream;

public class BytesPart extends AbstractPart {

    public byte[] mBytes;

    public BytesPart(String name, byte[] bytes) {
        this(name, bytes, null);
    }

    public BytesPart(String name, byte[] bytes, String contentType) {
        this(name, bytes, null, contentType);
    }

    public BytesPart(String name, byte[] bytes, String fileName, String contentType) {
        super(name, fileName, contentType);
        mBytes = bytes;
    }

    @Override
    public long getTotalLength() {
        // Counts the header, the array and the trailing CRLF; for example, an 80-byte header and
        // 10 bytes of content give 80 + 10 + 2 = 92.
        return getHeaderLength() + mBytes.length + CR_LF.length;
    }

    @Override
    public byte[] getTransferEncoding() {
        return TRANSFER_ENCODING_BINARY;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(mBytes);
        out.write(CR_LF);
        // Progress is reported only once, as complete, after the whole array and CRLF are written.
        updateUploadProgress(getTotalLength(), getTotalLength());
    }

}
