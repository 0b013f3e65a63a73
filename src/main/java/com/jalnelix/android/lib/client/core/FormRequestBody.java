/*
 * Request body that writes a Form as name=value pairs joined by '&'. A single routine, writeForm,
 * serves both needs. With isForLength it writes into a CountingOutputStream to measure the size;
 * otherwise it writes through a buffer to the real stream.
 */
package com.jalnelix.android.lib.client.core;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;

final class FormRequestBody extends RequestBody {
    private long contentLengthCache = -1;
    private Form form;

    FormRequestBody(final Form form) {
        Objects.requireNonNull(form, "form == null");
        this.form = form;
    }

    @Override
    public long contentLength() throws IOException {
        // The measured length is cached on the first call and never recomputed, so later changes
        // to the form are not reflected. For example, names [a, bc] and values [1, 23] give
        // "a=1&bc=23", which is 9 bytes.
        return contentLengthCache != -1 ? contentLengthCache :
                (contentLengthCache = writeForm(null, true));
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        melrelor.progress.ProgressOutputStream progressOutput = null;
        if (mProgressListener != null) {
            progressOutput = new melrelor.progress.ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream body = progressOutput == null ? outputStream : progressOutput;
        writeForm(body, false);
    }

    private long writeForm(OutputStream target, boolean isForLength) throws IOException {
        long result = 0;
        OutputStream form = isForLength ? new CountingOutputStream() :
                new BufferedOutputStream(target);
        List<String> names = this.form.getKeys();
        List<String> values = this.form.getValues();
        // Pairs are matched by index, so values must have at least as many entries as names. An
        // empty form writes nothing and measures 0.
        int count = names.size();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                form.write('&');
            }

            form.write(names.get(i).getBytes());
            form.write('=');
            form.write(values.get(i).getBytes());
        }

        if (isForLength && form instanceof CountingOutputStream) {
            CountingOutputStream out = (CountingOutputStream) form;
            result = out.getCount();
        } else {
            // The stream is only flushed, not closed, so the caller's stream stays open for the
            // rest of the request.
            form.flush();
        }

        return result;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

}
