/*
 * Declares how request bodies are built from raw bytes, a byte slice given by offset and count, a
 * ByteBuffer, a file, or form and multipart builders, each with a type string.
 */
package com.jalnelix.android.lib.client.core;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public interface RequestBodyFactory {
    RequestBody create(String type, byte[] content);

    RequestBody create(String type, ByteBuffer content);

    RequestBody create(String type, byte[] content, int offset, int byteCount);

    RequestBody create(String type, File file);

    RequestBody create(String type, RandomAccessFile file);

    RequestBody create(Form builder);

    RequestBody create(Multipart builder);
}
