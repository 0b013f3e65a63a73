/*
 * Picks app-specific folders on shared external storage when it is mounted, and in internal
 * storage otherwise, creating a jsbridge or jsbridge_cache subfolder. getAppCacheDir is where
 * base64 images are saved. The class also requests camera and write-storage permissions together
 * and answers through PermissionCallback. When the user has chosen never to be asked again, it
 * also offers a dialog that opens this app's settings page.
 */
package melrelor.util6;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.util.List;

public class StorageUtils2 {

    private static final String TAG = "StorageUtils";

    private static final String DIR_NAME = "jsbridge";
    private static final String CACHE_DIR_NAME = "jsbridge_cache";

    /**
     * A null context counts as not mounted; otherwise the result depends only on the global
     * storage state.
     */
    private static boolean isExternalStorageMounted(Context context) {
        if (context == null) {
            return false;
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 获取应用 存储图片、文件 的文件夹
     */
    public static File getAppExternalDir(Context context) {
        File dir;
        if (isExternalStorageMounted(context)) {
            File sdcardFilesDir = context.getExternalFilesDir(DIR_NAME);
            if (sdcardFilesDir != null) {
                dir = sdcardFilesDir;
            } else {
                // When the platform returns no folder, the standard Android/data/<package>/files
                // path is built by hand under the external storage root.
                dir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/files/" + DIR_NAME);
            }
            if (!dir.exists()) {
                // mkdir creates only the last folder, so if its parents are missing it fails, the
                // error is logged, and the File is still returned even though the folder does not
                // exist.
                if (!dir.mkdir()) {
                    Logger2.error("getAppExternalDir fail ,the reason is sdCard unknown exception !");
                }
            }
        } else {
            Logger2.error("getAppExternalDir fail ,the reason is sdCard unknown exception !");
            // 如果sdcard 没有挂载 使用内部
            dir = new File(context.getFilesDir(), DIR_NAME);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * 获取应用 存储任务相关 的缓存文件夹
     */
    public static File getAppCacheDir(Context context) {
        File dir;
        if (isExternalStorageMounted(context)) {
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache");
            }
            // Example: with an external cache folder of .../cache, the result is
            // .../cache/jsbridge_cache.
            dir = new File(cacheDir, CACHE_DIR_NAME);
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    Logger2.error("getAppCacheDir fail ,the reason is sdCard unknown exception !");
                }
            }
        } else {
            Logger2.error("getAppCacheDir fail ,the reason is sdCard unknown exception !");
            // The internal fallback creates the folder without checking the result, so callers
            // must cope with a missing folder; createImageFile does so by calling mkdirs on its
            // own subfolder.
            dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return dir;
    }

    /**
     * 申请相机权限和读写存储权限
     */
    public static void requestCameraAndStoragePermission(final FragmentActivity activity, final PermissionCallback callback) {
        // Without a callback, nothing is requested at all.
        if (callback == null) {
            return;
        }
        //6.0以下不需要检查权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }
        //如果已经授权则直接授权通过
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // In this case and the pre-M case, the callback runs synchronously on the calling
            // thread before the method returns.
            callback.onGranted();
            return;
        }

        // Both permissions go in one request, and the listener maps granted, denied and
        // never-ask-again to the three callback methods, logging each.
        new WDPermission(activity)
                .request(new VDCommonPDefaultListener() {

                    @Override
                    public void onPermissionGranted() {
                        Logger2.debugTagged(TAG, "onPermissionGranted");
                        callback.onGranted();
                    }

                    @Override
                    public void onPermissionDenied(WDPermission wdPermission, List<Permission> list) {
                        Logger2.debugTagged(TAG, "onPermissionDenied");
                        callback.onDenied();
                    }

                    @Override
                    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> list) {
                        Logger2.debugTagged(TAG, "onNeverAskAgain");
                        // The callback is told first. Then a non-cancelable dialog is shown whose
                        // positive button opens app settings and whose negative button just closes
                        // it.
                        callback.onNeverAskAgain2();

                        new AlertDialog.Builder(activity)
                                .setTitle("")
                                .setMessage("请在设置中开启相机和存储权限，以正常拍摄")
                                .setPositiveButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        openAppSettings(activity);
                                    }
                                })
                                .setNegativeButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        //do nothing
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                });
    }

    private static void openAppSettings(Context context) {
        Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the settings screen at this app's own details page. The activity
        // is passed as the context, so no new-task flag is needed.
        permissionIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(permissionIntent);
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onNeverAskAgain2();
    }
}
