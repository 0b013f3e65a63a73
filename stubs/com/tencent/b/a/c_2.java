// Stand-in for the fingerprint (Soter) SDK's device check: this host has no fingerprint hardware.
package com.tencent.b.a;

import android.content.Context;

public class c_2 {
    /** Whether the device can enrol and check fingerprints; this host cannot. */
    public static boolean b(Context context) {
        return false;
    }
}
