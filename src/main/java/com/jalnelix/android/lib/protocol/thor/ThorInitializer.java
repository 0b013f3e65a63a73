package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

/**
 * Supplies the configuration ThorManager is initialised with.
 */
public interface ThorInitializer {
    ThorConfiguration getThorConfiguration(Context context);
}
