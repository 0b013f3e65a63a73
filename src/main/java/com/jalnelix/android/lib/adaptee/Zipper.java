package com.jalnelix.android.lib.adaptee;

import java.io.IOException;

/**
 * Compresses bytes.
 */
public interface Zipper {
    byte[] zip(byte[] data) throws IOException;
}
