/*
 * Requests the storage write permission for an activity and ends that activity when the user
 * refuses: a rationale prompt goes straight on to asking again, a plain denial finishes it, and a
 * never-ask-again state shows a forced dialog whose dismissal finishes it.
 */
package com.fenvolin.videolib.recorder;

import android.app.Activity;

import com.fenvolin.lib.permission.PermissionUi;
import com.fenvolin.lib.permission.request.PermissionRequest;
import com.fenvolin.lib.permission.request.RationalRequest;

public abstract class VideoStoragePermissionRequest extends PermissionRequest {

    private final Activity mActivity;
    private static final String[] permissionManifest = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public VideoStoragePermissionRequest(Activity activity) {
        // The activity is both the request context and, through mActivity, the one finished on
        // refusal.
        super(activity, 201, permissionManifest);
        mActivity = activity;
    }

    @Override
    public void onReqRational(RationalRequest rationalRequest) {
        rationalRequest.proceed();
    }

    @Override
    public void onReqNeverAsk() {
        PermissionUi.showForceDialog(getAppContext(), "在设置-应用-微店-权限中开启照相权限，方可正常使用微店",
                new PermissionUi.OnRequestDismissListener() {
                    @Override
                    public void onSetting() {
                        //do nothing
                    }

                    @Override
                    public void onDismiss() {
                        mActivity.finish();
                    }
                });
    }

    @Override
    public void onReqDenied() {
        mActivity.finish();
    }
}
