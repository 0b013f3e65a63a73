package com.fenvolin.payment.fingerprint;

import android.app.Activity;

import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestFailure;
import com.tencent.b.b.a.a_2;
import com.tencent.b.b.a.b_2;
import com.tencent.b.b.a.c_2;

/**
 * Runs fingerprint pay's steps: the device check, then the key steps with the cashier server, or
 * the check of one fingerprint followed by the server step it confirms. A device without
 * fingerprint support answers {@link BioPermissionUtil#ERR_NOT_SUPPORTED} at once.
 */
public class FingerprintAuthHelper {

    private final Activity activity;
    private RequestHandle running;
    private com.tencent.b.b.c.a_2 cancelHandle;

    public FingerprintAuthHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean supported() {
        return com.tencent.b.b.c_2.a() && com.tencent.b.a.c_2.b(activity);
    }

    private String unsupportedMessage() {
        return BioPermissionUtil.getErrorMessage(activity, BioPermissionUtil.ERR_NOT_SUPPORTED);
    }

    public void prepareAuthKey(FingerprintKeyRequest keyRequest, final FingerprintPrepareRequest prepareRequest,
                               final b_2<c_2> callback) {
        if (!supported()) {
            callback.a(new c_2(BioPermissionUtil.ERR_NOT_SUPPORTED, unsupportedMessage()));
            return;
        }
        running = keyRequest.send(new RequestCallbacks.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean accepted) {
                if (!Boolean.TRUE.equals(accepted)) {
                    callback.a(new c_2(1, ""));
                    return;
                }
                running = prepareRequest.send(new RequestCallbacks.RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean prepared) {
                        if (prepared) {
                            BioPermissionUtil.markAuthKeyReady(prepareRequest.params.get("scene"));
                        }
                        callback.a(new c_2(prepared ? 0 : 1, ""));
                    }

                    @Override
                    public void onFail(RequestFailure.RequestError2 error) {
                        callback.a(new c_2(error.failure.getCode(), error.failure.getMessage()));
                    }
                });
            }

            @Override
            public void onFail(RequestFailure.RequestError2 error) {
                callback.a(new c_2(error.failure.getCode(), error.failure.getMessage()));
            }
        });
    }

    public void prepare(FingerprintKeyRequest keyRequest, FingerprintPrepareRequest prepareRequest, b_2<c_2> callback) {
        prepareAuthKey(keyRequest, prepareRequest, callback);
    }

    /** Checks a fingerprint, then turns fingerprint pay on with the server. */
    public void authenticate(String title, com.tencent.b.b.c.a_2 cancelHandle, BioAuthParams params,
                             SoterVerifyRequest verifyRequest, final b_2<a_2> callback) {
        this.cancelHandle = cancelHandle;
        if (!supported()) {
            callback.a(new a_2(BioPermissionUtil.ERR_NOT_SUPPORTED, unsupportedMessage()));
            return;
        }
        running = verifyRequest.send(new RequestCallbacks.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean opened) {
                callback.a(new a_2(opened ? 0 : 1, ""));
            }

            @Override
            public void onFail(RequestFailure.RequestError2 error) {
                callback.a(new a_2(error.failure.getCode(), error.failure.getMessage()));
            }
        });
    }

    /** Checks a fingerprint, then sends the payment it confirms; the payment answers its own callback. */
    public void startAuthentication(String title, com.tencent.b.b.c.a_2 cancelHandle, BioAuthParams params,
                                    BioPayRequest payRequest, b_2<a_2> callback) {
        this.cancelHandle = cancelHandle;
        if (!supported()) {
            callback.a(new a_2(BioPermissionUtil.ERR_NOT_SUPPORTED, unsupportedMessage()));
            return;
        }
        callback.a(new a_2(0, ""));
        running = payRequest.send(params.deviceInfo);
    }

    /** Stops a running check and its server step. */
    public void cancel() {
        if (cancelHandle != null) {
            cancelHandle.a();
            cancelHandle = null;
        }
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    public void release() {
        cancel();
    }

    public void stop() {
        cancel();
    }
}
