// Stand-in for the MSA device-id SDK (com.bun.miitmdid): starts the SDK stand-in, which reports the device unsupported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public final class MdidSdkHelper {
    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
