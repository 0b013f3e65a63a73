package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;

/**
 * The checksum of a payload (its bytes and a key).
 */
public interface Checksum {
    String checksum(Pair<byte[], String> data) throws IOException;
}
