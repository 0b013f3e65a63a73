/*
 * Request body that streams a file channel from the position the channel had when first opened.
 * The channel comes from a FileChannelProvider on the first call to contentLength or writeTo. Each
 * later call seeks back to that start, so the length can be measured and the body written, or
 * written again, from the same offset. close closes the channel, after which this body cannot be
 * sent again.
 */
package com.jalnelix.android.lib.client.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

final class FileRequestBody extends RequestBody {
    private final Object lock                           = new Object();
    private final FileChannelProvider provider;
    private long                                    position;
    private volatile    FileChannel                 channel;
    private final String mediaType;


    public FileRequestBody(String mediaType, FileChannelProvider provider) {
        this.provider = provider;
        this.mediaType = mediaType;
    }

    @Override
    public long contentLength() throws IOException {
        // For example, a 10,000-byte file whose channel was at 2,000 when first opened gives
        // 8,000.
        FileChannel channel = openChannel();
        // The number of bytes from the start position to the end of the file.
        long size = channel.size() - position;
        return size;
    }

    @Override
    public String contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        FileChannel channel = openChannel();
        melrelor.progress.ProgressOutputStream progressOutput = null;
        if (mProgressListener != null) {
            // contentLength also repositions the channel to the start, which is harmless here
            // because nothing has been read yet.
            progressOutput = new melrelor.progress.ProgressOutputStream(outputStream, mProgressListener, contentLength());
        }

        OutputStream output = progressOutput == null ? outputStream : progressOutput;
        WritableByteChannel out = Channels.newChannel(output);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 4);
        // Copies in 4 KiB chunks until the channel reports end of file. flip exposes the bytes
        // just read, and clear readies the buffer for the next read.
        while (channel.read(buffer) != -1) {
            buffer.flip();
            out.write(buffer);
            buffer.clear();
        }

        output.flush();
    }

    // 首次调用时打开通道并记下起始位置，之后每次都回到该位置
    private FileChannel openChannel() throws IOException {
        if (channel == null) {
            synchronized (lock) {
                if (channel == null) {
                    this.channel = provider.getChannel();
                    this.position = channel.position();
                }
            }
        }

        if (this.channel.position() != position) {
            this.channel.position(position);
        }

        return channel;
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (channel != null) {
            channel.close();
        }
    }
}
