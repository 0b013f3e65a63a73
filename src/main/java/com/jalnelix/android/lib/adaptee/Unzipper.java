package com.jalnelix.android.lib.adaptee;

import java.io.IOException;

/**
 * Uncompresses what a {@link Zipper} compressed.
 */
public interface Unzipper {
    byte[] unZip(byte[] data) throws IOException;
}
