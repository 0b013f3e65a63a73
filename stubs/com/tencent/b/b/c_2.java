// Stand-in for the fingerprint (Soter) SDK's support check: this host has no Soter support.
package com.tencent.b.b;

public class c_2 {
    /** Whether Soter is supported on the device; this host has none. */
    public static boolean a() {
        return false;
    }
}
