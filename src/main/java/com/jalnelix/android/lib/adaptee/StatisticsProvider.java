package com.jalnelix.android.lib.adaptee;

import android.content.Context;

/**
 * The device ids the analytics give the network layer.
 */
public interface StatisticsProvider {
    String getCUID(Context context);

    String getSUID(Context context);

    String getOAID(Context context);
}
