// Stand-in for the privacy proxy library (com.yl.lib): hands permission requests on to the activity or fragment.
package com.yl.lib.privacy_proxy;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class PrivacyPermissionProxy {
    public static class Proxy {
        public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }

        @SuppressWarnings("deprecation")
        public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }
}
