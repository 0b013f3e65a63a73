package com.fenvolin.payment.jsbridge;

import com.fenvolin.payment.fingerprint.FingerprintAuthHelper;
import com.fenvolin.payment.fragment.H5PayFragment;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The calls an H5 cashier page makes to the app (module "pay"): "payResult" hands the page's
 * outcome ({sdkType, json}) to the H5 pay screen, and "cancelFingerprint" stops fingerprint pay
 * for the buyer.
 */
public class JsBridgePlugin extends AbsPlugin<ICallback> {

    public interface OnFingerprintCancelListener {
        void onRequestCancelFingerprint();
    }

    private final H5PayFragment fragment;
    private final FingerprintAuthHelper fingerprintHelper;
    private final String uid;
    private final String buyerId;
    private final String uss;
    private final int requestCode;
    private OnFingerprintCancelListener cancelListener;

    public JsBridgePlugin(H5PayFragment fragment, FingerprintAuthHelper fingerprintHelper, String uid, String buyerId,
                          String uss, int requestCode) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.fingerprintHelper = fingerprintHelper;
        this.uid = uid;
        this.buyerId = buyerId;
        this.uss = uss;
        this.requestCode = requestCode;
    }

    public void setOnFingerprintCancelListener(OnFingerprintCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("payResult");
        identifiers.add("cancelFingerprint");
        return identifiers;
    }

    @Override
    public String module() {
        return "pay";
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        if ("payResult".equals(identifier)) {
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = param.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, param.optString(key));
            }
            if (fragment.handleNativeCallback(getContext(), null, param.optString("sdkType"), map)) {
                callback.onSuccess(null);
            } else {
                callback.onFail("empty pay result");
            }
        } else if ("cancelFingerprint".equals(identifier)) {
            if (fingerprintHelper != null) {
                fingerprintHelper.cancel();
            }
            if (cancelListener != null) {
                cancelListener.onRequestCancelFingerprint();
            }
            callback.onSuccess(null);
        }
    }
}
