/*
 * Shows and hides one loading dialog for the page. The dialog is created from the plugin's
 * activity on the first showLoading and reused by later calls.
 */
package com.qualator.lib.wdjsbridge.plugin;

import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import melrelor.loading.LoadingDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoadingPlugin extends AbsPlugin {

    private LoadingDialog2 dialog;

    public LoadingPlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("showLoading");
        identifiers.add("hideLoading");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        if ("showLoading".equals(identifier)) {
            // The dialog can only be created while an activity is available; without one and
            // without an earlier dialog, showLoading fails.
            if (dialog == null && getActivity() != null) {
                dialog = new LoadingDialog2(getActivity());
            }
            if (dialog == null) {
                callback.onFail("showLoading error");
                return;
            }
            
            String message = data.optString("content");
            // Both flags default to 0 when absent, so the dialog can only be cancelled when the
            // page sends a non-zero value. For example, cancelable 1 without
            // touchOutsideCancelable lets the back key close it but not a tap outside.
            int cancelable = data.optInt("cancelable");
            int touchOutsideCancelable = data.optInt("touchOutsideCancelable");
            dialog.setCancelable(cancelable != 0);
            dialog.setCanceledOnTouchOutside(touchOutsideCancelable != 0);
            try {
                dialog.showMessage(message);
            } catch (Exception e) {
                callback.onFail("showLoading error");
                return;
            }
        } else {
            // Every identifier other than showLoading takes this branch. The dismissed dialog is
            // kept in the field for the next showLoading.
            if (dialog == null) {
                return;
            }
            dialog.dismiss();
        }
        callback.onSuccess(null);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

}
