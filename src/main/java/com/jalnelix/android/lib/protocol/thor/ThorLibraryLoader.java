package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * Loads a native library the HTTP stack needs.
 */
public interface ThorLibraryLoader {
    void loadLibrary(Context context, String libName);
}
