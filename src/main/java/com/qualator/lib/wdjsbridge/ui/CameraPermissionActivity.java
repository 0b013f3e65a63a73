/*
 * Shows no UI of its own. On API 23 or later, when the camera permission is currently denied, it
 * asks for it through PrivacyPermissionProxy and stays open until the answer arrives, then
 * finishes with a result code. If the permission is already held, or the device is older, it
 * finishes at once. Finishing and starting other activities also notify ActivityStore.
 */
package com.qualator.lib.wdjsbridge.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.vidan.android.navtomain.ActivityStore;
import com.yl.lib.privacy_proxy.PrivacyPermissionProxy;

public class CameraPermissionActivity extends AppCompatActivity{

    private final static int CAMERA_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permissions exist only from API 23; below that the activity simply finishes
        // without calling setResult, so the caller gets the activity's default result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                PrivacyPermissionProxy.Proxy.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
                // Returning here keeps the activity alive until onRequestPermissionsResult
                // delivers the user's answer.
                return;
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code still reaches the finish call below, but only this code sets a result.
        // An empty grantResults, as on an interrupted request, counts as refused.
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Granted is reported as 0, anything else as -1
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setResult(0);
            } else {
                setResult(-1);
            }
        }
        finish();
    }

    /**
     * ActivityStore is notified before the base finish. The launch overrides below notify it after
     * starting, except startActivityIfNeeded, which notifies first.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
