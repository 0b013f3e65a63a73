package com.jalnelix.android.lib.protocol.thor.extension;

import android.content.Context;

import com.jalnelix.android.lib.protocol.thor.ThorLibraryLoader;

/**
 * Loads the Chromium network stack's native library from the app's own library directory.
 */
public class ThorChromiumLibraryLoader implements ThorLibraryLoader {
    @Override
    public void loadLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }
}
