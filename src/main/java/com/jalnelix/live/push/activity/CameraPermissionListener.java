package com.jalnelix.live.push.activity;

import android.content.Intent;
import android.widget.Toast;
import com.fenvolin.compat.permission.OnPermissionListener;
import java.util.List;

/**
 * With the permissions granted the create page opens for its result (request 100, which opens the new live); denied,
 * the anchor is told what needs them, with the code given.
 */
final class CameraPermissionListener implements OnPermissionListener {
    private final MyLiveListActivity activity;
    private final String displayName;
    private final int errorCode;

    CameraPermissionListener(MyLiveListActivity activity, String displayName, int errorCode) {
        this.activity = activity;
        this.displayName = displayName;
        this.errorCode = errorCode;
    }

    @Override
    public void onGranted(List<String> permissionList) {
        activity.startActivityForResult(new Intent(activity, CreateLiveActivity.class), 100);
    }

    @Override
    public void onDenied(List<String> permissionList) {
        Toast.makeText(activity, displayName + "需要摄像头、麦克风和存储权限(" + errorCode + ")", Toast.LENGTH_SHORT).show();
    }
}
