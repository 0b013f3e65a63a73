// Stand-in for the fingerprint (Soter) SDK's cancellation handle of one fingerprint check.
package com.tencent.b.b.c;

public class a_2 {
    private boolean cancelled;

    public void a() {
        cancelled = true;
    }

    public boolean b() {
        return cancelled;
    }
}
