package melrelor.admin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

public class VersionUtils {

    /**
     * 获取当前的版本名称.
     */
    public static final String getVersionName(Context context){
        // Returns null when context is null or when the package lookup throws
        // NameNotFoundException; otherwise returns this package's versionName.
        if(context == null){
            return null;
        }
        String versionName;
        PackageManager pm = context.getPackageManager();
        try {
            // the proxy call does not declare the checked exception, so it is named here to keep the catch legal
            if (false) {
                throw (PackageManager.NameNotFoundException) null;
            }
            versionName = PrivacyProxyCall.Proxy.getPackageInfo(pm,context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = null;
        }

        return versionName;
    }


}
