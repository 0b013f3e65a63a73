// Stand-in for the Soter fingerprint SDK's authentication result: a code (0 for success) and its message.
package com.tencent.soter.wrapper.wrap_callback;

public class SoterProcessAuthenticationResult {
    /** The device has no Soter support. */
    public static final int ERR_SOTER_NOT_SUPPORTED = 2;

    public int errCode;
    public String errMsg;

    public SoterProcessAuthenticationResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }

    @Override
    public String toString() {
        return "SoterProcessAuthenticationResult{errCode=" + errCode + ", errMsg='" + errMsg + "'}";
    }
}
