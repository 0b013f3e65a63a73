package com.jalnelix.android.wdb.my.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.PermissionDesModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the privacy settings explain, read from res/raw/wdb_my_permissions.json, and
 * whether the app holds them.
 */
public final class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionsLoaded(ArrayList<PermissionDesModel> list);
    }

    private PermissionUtil() {
    }

    /** Hands the list to the callback, or null when the file can't be read. */
    public static void loadPermissions(Context context, PermissionCallback callback) {
        ArrayList<PermissionDesModel> list = null;
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(R.raw.wdb_my_permissions);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            List<PermissionDesModel> parsed = JSON.parseArray(out.toString("UTF-8"), PermissionDesModel.class);
            if (parsed != null) {
                list = new ArrayList<>(parsed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        callback.onPermissionsLoaded(list);
    }

    /** True when every one of the permissions is granted; an empty set counts as granted. */
    public static boolean isPermissionGranted(Context context, String[] permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
