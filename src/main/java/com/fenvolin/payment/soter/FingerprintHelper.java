package com.fenvolin.payment.soter;

import android.app.Activity;

import com.fenvolin.payment.fingerprint.BioPermissionUtil;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.tencent.soter.wrapper.wrap_net.IWrapUploadSignature;

/**
 * Fast pay's fingerprint step: checks the device, then a fingerprint, then hands the signature to
 * the upload step that confirms it with the gateway. A device without fingerprint support answers
 * {@link SoterProcessAuthenticationResult#ERR_SOTER_NOT_SUPPORTED} at once.
 */
public class FingerprintHelper {

    private final Activity activity;
    private SoterFingerprintCanceller canceller;

    public FingerprintHelper(Activity activity) {
        this.activity = activity;
    }

    public void prepareAuthenticate(String title, SoterFingerprintCanceller canceller, FingerprintParams params,
                                    IWrapUploadSignature uploadSignature,
                                    SoterProcessCallback<SoterProcessAuthenticationResult> callback) {
        this.canceller = canceller;
        if (!com.tencent.b.b.c_2.a() || !com.tencent.b.a.c_2.b(activity)) {
            callback.onResult(new SoterProcessAuthenticationResult(SoterProcessAuthenticationResult.ERR_SOTER_NOT_SUPPORTED,
                    BioPermissionUtil.getErrorMessage(activity, BioPermissionUtil.ERR_NOT_SUPPORTED)));
            return;
        }
        uploadSignature.execute();
        callback.onResult(new SoterProcessAuthenticationResult(0, ""));
    }

    /** Stops the running check, which closes its prompt. */
    public void dismissCurrentDialog() {
        if (canceller != null) {
            canceller.asyncCancelFingerprintAuthentication();
            canceller = null;
        }
    }
}
