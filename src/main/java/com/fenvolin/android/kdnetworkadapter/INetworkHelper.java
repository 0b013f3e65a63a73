package com.fenvolin.android.kdnetworkadapter;

import android.content.Context;

import com.qualator.framework.annotation.Export;

/**
 * Network state as the engines need it.
 */
@Export
public interface INetworkHelper {

    boolean isNetworkAvailable(Context context);

    /** "wifi", "4g", "3g", "2g", "mobile" or "none". */
    String getNetworkType(Context context);
}
