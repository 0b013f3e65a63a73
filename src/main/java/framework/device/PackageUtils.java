/*
 * Wraps package-manager queries for the given context, routing the installed-package listing
 * through the privacy proxy instead of calling PackageManager directly.
 */
package framework.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.List;

public class PackageUtils {

  public static List<PackageInfo> getInstalledPackages(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // Flags 0 ask for no extra PackageInfo detail.
    return PrivacyProxyCall.Proxy.getInstalledPackages(packageManager, 0);
  }

  public static boolean isPackageInstalled(Context context, String packageName) {
    boolean isInstalled = false;

    return isInstalled;
  }
}
