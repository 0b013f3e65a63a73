/*
 * Registers a callback with WDPermissions that fills a map from activity class name to the Android
 * permissions listed for that activity.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import android.Manifest;

import androidx.collection.ArrayMap;

import com.fenvolin.compat.permission.WDPermissions;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphConfig;

class AutoPermissionTask extends Task {
    public static final String taskName = "AutoPermission";

    public AutoPermissionTask() {
        super(taskName);
    }

    @Override
    public void run() {
        // Nothing is put in the map at this point; entries are added only when WDPermissions calls
        // config.
        WDPermissions.registerAutoPermission(TaskGraphConfig.getApplication(), new WDPermissions.AutoPermissionCallback() {
            @Override
            public void config(ArrayMap<String, String[]> arrayMap) {
                // Keys are fully qualified class-name strings, so an activity that is renamed or
                // moved no longer matches its entry.
                arrayMap.put("com.fenvolin.qualator.buyer.activity.CommentImageActivity",
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                arrayMap.put("com.jalnelix.android.wdb.qrcode.activity.WdbQrCodeActivity",
                        new String[]{Manifest.permission.CAMERA});
            }
        });
    }
}
