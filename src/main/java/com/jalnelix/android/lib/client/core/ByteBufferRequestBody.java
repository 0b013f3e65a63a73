/*
 * Request body that sends the bytes of one ByteBuffer. When a progress listener is set, the bytes
 * go through a progress-reporting stream sized by contentLength. The buffer is written through a
 * channel wrapped around the chosen output stream.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

final class ByteBufferRequestBody extends RequestBody {
    private final ByteBuffer content;
    private final String mediaType;

    ByteBufferRequestBody(String mediaType, ByteBuffer byteBuffer) {
        this.content = byteBuffer;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        // The limit equals the byte count only while the content starts at index 0, as the slices
        // made by DefaultRequestBodyProvider do: wrapping offset 10 and length 20, then slicing,
        // gives a limit of 20.
        return content.limit();
    }

    @Override
    public String contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        melrelor.progress.ProgressOutputStream progressOutput =null;
        if (mProgressListener != null) {
            progressOutput = new melrelor.progress.ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream output = progressOutput == null? outputStream: progressOutput;
        WritableByteChannel channel = Channels.newChannel(output);
        // write() moves the position, also when it fails partway. Rewinding first lets writeTo run
        // again, for example on a retry, and send the same bytes.
        content.rewind();
        channel.write(content);
        output.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
        if(content != null)
            content.clear();
    }

}
