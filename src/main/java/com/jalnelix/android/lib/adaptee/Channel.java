package com.jalnelix.android.lib.adaptee;

import android.content.Context;

/**
 * The app's distribution channel and build, as the network layer sends them.
 */
public interface Channel {
    String channel(Context context);

    String build(Context context);
}
