package framework.hr;

import android.content.Context;

/**
 * Tells NativeLibraryLoader which APK file holds a native library; null leaves the installed APK.
 */
public interface ApkPathResolver {
    String getApkPath(Context context, String apkPath, String path);
}
