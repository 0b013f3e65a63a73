// Stand-in for the MSA device-id SDK (com.bun.miitmdid): no device supplier exists here, so every start reports the device unsupported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {
    /** The result of a start on a device without a supplier. */
    public static final int NOT_SUPPORTED = -1;

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return NOT_SUPPORTED;
    }
}
