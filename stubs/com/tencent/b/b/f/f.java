// Stand-in for the fingerprint (Soter) SDK's key store: this host holds no keys, so removing them does nothing.
package com.tencent.b.b.f;

public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    /** Removes the app's keys; a host without Soter holds none. */
    public void b() {
    }
}
