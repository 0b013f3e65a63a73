// Stand-in for the Soter fingerprint SDK's handle that cancels one fingerprint check.
package com.tencent.soter.wrapper.wrap_fingerprint;

public class SoterFingerprintCanceller {
    private boolean cancelled;

    public boolean asyncCancelFingerprintAuthentication() {
        boolean wasRunning = !cancelled;
        cancelled = true;
        return wasRunning;
    }
}
