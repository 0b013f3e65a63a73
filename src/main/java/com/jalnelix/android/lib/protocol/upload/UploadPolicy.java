package com.jalnelix.android.lib.protocol.upload;

/**
 * How a file is sent: in one request, in chunks, or chosen by its size and type.
 */
public enum UploadPolicy {
    DIRECT,
    CHUNK,
    AUTO
}
