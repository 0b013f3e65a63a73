package com.jalnelix.android.lib.adapter;

import android.content.Context;

import com.jalnelix.android.lib.ut.api.UTApiFactory;

/**
 * The device ids of the analytics (WDUT) for the network layer.
 */
public final class StatisticsProvider implements com.jalnelix.android.lib.adaptee.StatisticsProvider {

    @Override
    public String getCUID(Context context) {
        return UTApiFactory.getInstance().getCUIDSync();
    }

    @Override
    public String getSUID(Context context) {
        return UTApiFactory.getInstance().getSUIDSync();
    }

    @Override
    public String getOAID(Context context) {
        return UTApiFactory.getInstance().getOAID();
    }
}
