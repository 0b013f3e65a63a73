/*
 * Builds a user-agent string from the app's own package name, version name and the default
 * locale's language, looking up package details through PrivacyProxyCall each time.
 */
package com.megvii.meglive_sdk.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.Locale;

public final class PackageInfo2 {

    public Context context;

    public PackageInfo2(Context context){
        this.context = context;
    }

    public final String getPackageName(){
        // Stays empty if the package lookup throws.
        String packageName = "";
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(pkgManager, context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }
    public final String getVersionName(){
        String versionName = "";
        PackageManager pkgManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(pkgManager, context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public final String getUserAgent(){
        // Each call looks up the package info twice, once for each getter. The result is the fixed
        // prefix, package name, version name and language joined by slashes, for example ending in
        // /com.example.app/1.2/en; a null versionName appears as the text null.
        return "MegVii-SDK/MegLiveStill 3.5.9A/" + getPackageName() + "/" + getVersionName() + "/" + Locale.getDefault().getLanguage();
    }
}
