/*
 * Default factory that turns files, buffers, byte arrays, forms and multipart data into
 * RequestBody objects. File sources become FileRequestBody instances whose channel is opened
 * lazily through a FileChannelProvider. Memory sources become ByteBufferRequestBody instances over
 * a slice.
 */
package com.jalnelix.android.lib.client.core;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DefaultRequestBodyProvider implements RequestBodyFactory {
    private static final String TAG = "DefRequestBodyProvider";

    @Override
    public final RequestBody create(final String mediaType,final RandomAccessFile file) {
        // The RandomAccessFile's own channel is used, so its current file pointer becomes the
        // body's starting position when FileRequestBody first opens it.
        return new FileRequestBody(mediaType, new FileChannelProvider() {
            @Override
            public FileChannel getChannel() throws IOException {
                Log.d(TAG, "getChannel 1");
                return file.getChannel();
            }
        });
    }

    @Override
    public final RequestBody create(final String mediaType,final File file) {
        return new FileRequestBody(mediaType, new FileChannelProvider() {
            @Override
            public FileChannel getChannel() throws IOException {
                Log.d(TAG, "getChannel2" + ": file = " + file.getAbsolutePath() + ";osVersion = " + Build.VERSION.SDK_INT);
                // Nothing is opened until FileRequestBody first asks for the channel.
                return melrelor.upload.ContentFileOpener.openFile(mediaType, file).getChannel();
            }
        });
    }

    @Override
    public final RequestBody create(String mediaType,final ByteBuffer byteBuffer) {
        // The slice starts at the caller's current position and shares its content, so later moves
        // of the caller's position or limit do not change the body.
        return new ByteBufferRequestBody(mediaType, byteBuffer.slice());
    }

    @Override
    public final RequestBody create(String mediaType,final byte[] bytes,final int offset, final int length) {
        return new ByteBufferRequestBody(mediaType, ByteBuffer.wrap(bytes, offset, length).slice());
    }

    @Override
    public final RequestBody create(String mediaType,final byte[] bytes) {
        return create(mediaType, bytes, 0, bytes.length);
    }

    @Override
    public RequestBody create(Form form) {
        return new FormRequestBody(form);
    }

    @Override
    public RequestBody create(Multipart multipart) {
        return new MultipartRequestBody(multipart);
    }
}
