package com.jalnelix.android.lib.imagecompress.base.error;

/** The memory budget could not give the bytes a step (decode or compress) needs. */
public class AllocMemFailedException extends Exception {

    private final long size;

    public AllocMemFailedException(long size, String step) {
        super("Alloc " + size + " bytes for " + step + " failed");
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
