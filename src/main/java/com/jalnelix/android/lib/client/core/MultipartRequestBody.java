/*
 * Request body that writes a multipart entity, followed by a closing boundary. Each part gets a
 * boundary line, its headers, optional Content-Type and Content-Length lines from the part body, a
 * blank line, the body bytes and a CRLF. writeMultipart both measures and writes. When measuring,
 * the framing goes to a CountingOutputStream and each part's declared length is added without its
 * body being written. close forwards to every part body.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class MultipartRequestBody extends RequestBody {
    private static final byte[] HEADER_SEPARATOR = {':', ' '};
    private static final byte[] CRLF              = {'\r', '\n'};
    private static final byte[] DASHES            = {'-', '-'};

    private long contentLengthCache = -1;
    private Multipart multipart;

    MultipartRequestBody(final Multipart multipart) {
        Objects.requireNonNull(multipart, "multipart == null");
        this.multipart = multipart;
    }

    @Override
    public String contentType() {
        StringBuilder builder = new StringBuilder();
        builder.append(multipart.getType())
                .append("; boundary=")
                .append(multipart.getBoundary());
        return builder.toString();
    }

    @Override
    public long contentLength() throws IOException {
        // -1 means an unknown length and is also the empty-cache sign, so when any part has an
        // unknown length the total is recomputed on every call.
        return contentLengthCache != -1 ? contentLengthCache :
                (contentLengthCache = writeMultipart(null, true));
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (multipart != null) {
            List<Part> parts = multipart.getParts();
            if (parts != null && parts.size() > 0) {
                for (int i = 0; i < parts.size(); i++) {
                    Part part = parts.get(i);
                    if (part == null) {
                        continue;
                    }

                    RequestBody body = part.body();
                    if (body == null) {
                        continue;
                    }

                    // Each body is closed in its own try, so one failing part does not stop the
                    // others from being closed.
                    try {
                        body.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        melrelor.progress.ProgressOutputStream progressOutput = null;
        // Skips wrapping when the given stream is already a ProgressOutputStream, so that stream
        // is not wrapped a second time.
        if (mProgressListener != null & !(outputStream instanceof melrelor.progress.ProgressOutputStream)) {
            progressOutput = new melrelor.progress.ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream body = progressOutput == null ? outputStream : progressOutput;
        writeMultipart(body, false);
    }

    private long writeMultipart(OutputStream target, boolean isForLength) throws IOException {
        long result = 0;
        if (isForLength) {
            target = new CountingOutputStream();
        }

        List<Part> parts = multipart.getParts();
        String boundary = multipart.getBoundary();
        int partCount = parts.size();
        for (int i = 0; i < partCount; i++) {
            Part part = parts.get(i);
            Map<String, String> headers = part.headers;
            RequestBody body = part.body;
            target.write(DASHES);//实体分界线的标识符
            target.write(boundary.getBytes());
            target.write(CRLF);

            if (headers != null && headers.size() > 0) {
                Set<String> headerNames = headers.keySet();
                // Headers are written in the map's key order. A null value still yields "name: "
                // followed by a CRLF.
                for (String headerName : headerNames) {
                    target.write(headerName.getBytes());
                    target.write(HEADER_SEPARATOR);
                    String headerValue = headers.get(headerName);
                    if (headerValue != null) {
                        target.write(headerValue.getBytes());
                    }
                    target.write(CRLF);
                }
            }

            String partType = body.contentType();
            if (partType != null) {
                target.write("Content-Type: ".getBytes());
                target.write(partType.getBytes());
                target.write(CRLF);
            }

            long bodyLength = body.contentLength();
            // An unknown length only aborts measuring, returning -1 for the whole body. When
            // writing, the part is still sent, just without a Content-Length line.
            if (bodyLength != -1) {
                target.write(("Content-Length: " + bodyLength).getBytes());
                target.write(CRLF);
            } else if (isForLength) {
                return -1;
            }

            target.write(CRLF);
            if (isForLength && target instanceof CountingOutputStream) {
                result += bodyLength;
            } else {
                // The part body writes into the same stream, so when that stream is a progress
                // wrapper the part's bytes count toward this body's progress.
                body.writeTo(target);
            }

            target.write(CRLF);
        }

        //end
        target.write(DASHES);
        target.write(boundary.getBytes());
        target.write(DASHES);
        target.write(CRLF);

        if (isForLength && target instanceof CountingOutputStream) {
            CountingOutputStream out = (CountingOutputStream) target;
            result += out.getCount();
        } else if (target != null) {
            target.flush();
        }
        return result;
    }
}
