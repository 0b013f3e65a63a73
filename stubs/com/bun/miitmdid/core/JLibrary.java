// Stand-in for the MSA device-id SDK (com.bun.miitmdid), a device service not rebuilt here: its native entry has nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
