package com.jalnelix.android.lib.adaptee;

import android.util.Pair;

import java.io.IOException;
import java.util.Map;

/**
 * Signs request parameters with a key.
 */
public interface Signer {
    String sign(Pair<Map<String, String>, String> params) throws IOException;
}
