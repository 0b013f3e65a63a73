package com.jalnelix.android.lib.media.materialbox.source;

/**
 * Outcome of one material source call. On failure code and message say why; fromNetwork tells a
 * fresh server answer from a cached one.
 */
public class MaterialResult<T> {
    public boolean success = false;
    public T data;
    public int code;
    public String message;
    public boolean fromNetwork = false;
    // The request this result answers.
    public MaterialRequest request;

    @Override
    public String toString() {
        return "MaterialResult{success=" + success + ", code=" + code + ", message='" + message + '\''
                + ", fromNetwork=" + fromNetwork + ", data=" + data + '}';
    }
}
