/*
 * Requests one runtime permission through a builder-configured helper and reports the result
 * through a three-way callback. It also resolves app storage directories, falling back to internal
 * storage when needed. Builder collects the permission list and the denied and never-ask texts,
 * and build hands them to the helper. prepare checks the first permission, finds a
 * FragmentActivity, may show an explanatory tip dialog, then posts the WDPermission request to the
 * main thread. The listener dismisses the tip and routes each result to a toast, the library's
 * default handling or a settings dialog before notifying the caller. The static directory methods
 * don't touch the permission flow; they share only the external-storage check and the internal
 * fallbacks.
 */
package com.jalnelix.android.wdb.business.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.compat.permission.WDGlobalPermissionTip;
import com.fenvolin.compat.permission.WDPermissionCompat;
import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.compat.R;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.util.List;

/**
 * 权限请求助手类
 *
 * <p>
 * 简化权限请求操作，使用回调方式来确定用户操作结果，适用于请求单一权限
 * </p>
 *
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Configuration read by prepare and by its listener callbacks; it is set once in the
     * constructor and never reassigned.
     */
    private Builder mBuilder;

    /**
     * Package-private, so callers obtain instances through Builder.build.
     */
    PermissionHelper(Builder builder) {
        mBuilder = builder;
    }

    /**
     * 预备权限请求，此方法中进行了权限检查和请求
     *
     * @param context  调用
     * @param callback 回调
     */
    public void prepare(final Context context, final PermissionCallback callback) {
        // These early returns invoke no callback, so the caller never hears back in these cases.
        if (context == null || mBuilder == null || mBuilder.permissionList == null) {
            return;
        }

        // Below API 23 permissions are granted at install time, so the request is reported as
        // granted straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onGranted();
            return;
        }

        // Only the first entry is checked, so with several permissions a granted first one reports
        // success even if the others are not granted.
        if (ContextCompat.checkSelfPermission(context, mBuilder.permissionList[0]) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }

        // This is null when the context is not a FragmentActivity and the application's top
        // activity isn't one either; the whole block below is then skipped and no callback fires.
        final FragmentActivity activity = getPermissionActivity(context);

        //单个权限申请，这里取第一个即可
        final WDPermission permission = new WDPermission(activity);
        if (activity != null) {
            // A tip is returned only for camera, record audio and write external storage; any
            // other permission gets an empty string, so no tip dialog is shown.
            String tip = getPermissionTip(context, mBuilder.permissionList[0]);


            // The dialog is created even when it won't be shown so the listener can refer to it;
            // the isAdded checks below keep a dialog that was never shown from being dismissed.
            final WDGlobalPermissionTip dialog = WDGlobalPermissionTip.newInstance();
            if (!TextUtils.isEmpty(tip)) {
                dialog.setPermissions(WDPermissionCompat.buildPermissionDesc(activity, mBuilder.permissionList).toString(), tip).showDialog(activity);
            }

            View decorView = activity.getWindow().getDecorView();

            Runnable requestTask = new Runnable() {
                @Override
                public void run() {
                    // The activity can be finished by the time the posted task runs; the request
                    // is then dropped without any callback.
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }

                    permission.request(new VDCommonPDefaultListener() {
                        @Override
                        public void onPermissionGranted() {
                            // dismissAllowingStateLoss avoids the exception a normal dismiss
                            // throws after the activity has saved its state.
                            if (dialog.isAdded()) {
                                dialog.dismissAllowingStateLoss();
                            }

                            callback.onGranted();
                        }

                        @Override
                        public void onPermissionDenied(WDPermission permission, List<Permission> deniedPermissions) {
                            if (dialog.isAdded()) {
                                dialog.dismissAllowingStateLoss();
                            }

                            // An empty deniedTip leaves the message to the library's default
                            // listener; otherwise the custom toast replaces it. Either way
                            // onDenied follows.
                            if (TextUtils.isEmpty(mBuilder.deniedTip)) {
                                super.onPermissionDenied(permission, deniedPermissions);
                            } else {
                                ToastManager.appDefaultToast(activity, mBuilder.deniedTip);
                            }
                            callback.onDenied();
                        }

                        @Override
                        public void onNeverAskAgain(WDPermission permission, List<Permission> permissions) {
                            if (dialog.isAdded()) {
                                dialog.dismissAllowingStateLoss();
                            }

                            // With guideToSettings the helper shows its own dialog and reports
                            // only after the user picks a button.
                            if (mBuilder.guideToSettings) {
                                //由该类自己处理永不再提示的情况，此时需要对用户的反馈进行提示

                                String tip = TextUtils.isEmpty(mBuilder.neverAskTip)
                                        ? "请在设置中开启所需的权限，以正常使用功能" : mBuilder.neverAskTip;

                                // The dialog is not cancelable, so one of the two buttons must be
                                // pressed and onNeverAskAgain is always reported from it.
                                new AlertDialog.Builder(activity)
                                        .setTitle("权限申请")
                                        .setMessage(tip)
                                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The settings screen is started before the caller
                                                // is notified.
                                                openAppSettingList(activity);

                                                callback.onNeverAskAgain();
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                callback.onNeverAskAgain();
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();

                            } else {
                                //使用系统提供的提示处理永不再提示的情况，此时对用户的反馈不做处理
                                if (TextUtils.isEmpty(mBuilder.neverAskTip)) {
                                    // Without guideToSettings the caller is notified at once,
                                    // after the default handling or the custom toast.
                                    super.onNeverAskAgain(permission, permissions);
                                } else {
                                    ToastManager.appDefaultToast(activity, mBuilder.neverAskTip);
                                }
                                callback.onNeverAskAgain();
                            }
                        }

                    }, mBuilder.permissionList);
                }
            };

            // If the window is already attached, the request goes to the main looper as a later
            // message. Otherwise View.post holds it until the view attaches, so the request never
            // runs before the activity window exists.
            if (decorView.isAttachedToWindow()) {
                new Handler(Looper.getMainLooper())
                        .post(requestTask);
            } else {
                decorView.post(requestTask);
            }
        }
    }

    /**
     * 向上寻找FragmentActivity，以作为相应的容器活动
     */
    private static FragmentActivity getPermissionActivity(Context context) {
        // Prefers the given context; otherwise it falls back to the top activity tracked by
        // KDApplication.
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        } else {
            Application application = Globals.getApplication();
            if (application instanceof KDApplication) {
                Activity activity = ((KDApplication) application).getTopicActivity();

                if (activity instanceof FragmentActivity) {
                    return (FragmentActivity) activity;
                }
            }
        }
        return null;

    }

    /**
     * 打开APP的详情设置
     */
    private static void openAppSettingList(Context context) {
        // Opens the app-details settings page, addressed by a "package:" URI built from this app's
        // package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 检查外部存储是否存在
     *
     * @return 是否存在可用的外部存储
     */
    private static boolean isExternalReady(Context context) {
        // A null context counts as not ready. "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (context == null) {
            return false;
        }
        String sdCardState = Environment.getExternalStorageState();
        return "mounted".equals(sdCardState);
    }

    /**
     * 根据所使用的权限来获取定制权限提示
     */
    private static String getPermissionTip(Context context, String permission) {
        // A switch on a String throws NullPointerException for a null permission.
        switch (permission) {
            case Manifest.permission.CAMERA:
                return context.getString(R.string.wdb_tool_permission_tip_camera);
            case Manifest.permission.RECORD_AUDIO:
                return context.getString(R.string.wdb_tool_permission_tip_audio);
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getString(R.string.wdb_tool_permission_tip_write_extetnal_storage);
        }
        return "";
    }

    /**
     * 获取APP在外部存储的私有目录，一般用于放置下载的文件
     *
     * @param fileDir 目录的名称
     * @param safe    在外部存储不可用时，是否使用内部存储作为备份存储路径，注意该目录保存的文件是用户不可见的
     * @return 目录的文件
     */
    public static File getAppExternalDir(String fileDir, boolean safe) {
        // Order of attempts: the platform external files dir for fileDir, then a hand-built path
        // under the external root, then an internal files subdirectory if creation fails and safe
        // is true.
        File file = null;
        Context context = Globals.getApplication().getApplicationContext();
        if (isExternalReady(context)) {
            file = context.getExternalFilesDir(fileDir);

            //如果上面未获取到私有目录，则使用Android规则直接创建
            if (file == null) {
                // With package "com.x" and fileDir "logs" this gives <external
                // root>/Android/data/com.x/files/logs.
                file = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/files/" + fileDir);
            }

            //目录未创建则创建
            if (!file.exists()) {
                // mkdir creates only the last path segment, so it fails when the parent
                // directories are missing.
                boolean ret = file.mkdir();
                if (!ret) {
                    Log.e(TAG, "getAppExternalDir fail ,the reason is sdCard unknown exception !");
                }
                // Without safe, a path whose creation failed is still returned, so it may not
                // exist.
                if (!ret && safe) {
                    file = getAppInternalFileDir(context, fileDir);
                }
            }
        } else {
            Log.e(TAG, "getAppExternalDir fail ,the reason is sdCard unknown exception !");
            // When external storage isn't mounted, safe chooses between the internal directory and
            // null.
            if (safe) {
                file = getAppInternalFileDir(context, fileDir);
            } else {
                return null;
            }
        }
        return file;
    }

    /**
     * 获取APP在外部存储的缓存目录，一般用户存放下载的图片或临时文件
     *
     * @param fileDir 目录的名称
     * @param safe    在外部存储不可用时，是否使用内部存储作为备份存储路径，注意该目录保存的文件是用户不可见的
     * @return 目录的文件
     */
    public static File getAppExternalCacheDir(String fileDir, boolean safe) {
        // Same fallback order as getAppExternalDir, but built on the cache roots.
        File cacheFile = null;
        Context context = Globals.getApplication().getApplicationContext();
        if (isExternalReady(context)) {
            cacheFile = context.getExternalCacheDir();

            //如果外部存储私有缓存目录未获取到，则使用Android规则直接创建
            if (cacheFile == null) {
                cacheFile = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache");
            }

            // fileDir becomes a child of the cache root because getExternalCacheDir takes no
            // subdirectory name, unlike getExternalFilesDir.
            cacheFile = new File(cacheFile, fileDir);

            //目录未创建则创建
            if (!cacheFile.exists()) {
                boolean ret = cacheFile.mkdir();
                if (!ret) {
                    Log.e(TAG, "getAppCacheDir fail ,the reason is sdCard unknown exception !");
                }
                if (!ret && safe) {
                    cacheFile = getAppInternalCacheDir(context, fileDir);
                }
            }
        } else {
            Log.e(TAG, "getAppCacheDir fail ,the reason is sdCard unknown exception !");
            if (safe) {
                cacheFile = getAppInternalCacheDir(context, fileDir);
            } else {
                return null;
            }
        }
        return cacheFile;
    }

    /**
     * 获取APP在内部存储的私有目录
     */
    private static File getAppInternalFileDir(Context context, String fileDir) {
        // The mkdir result is ignored; the File is returned whether or not creation succeeded.
        File file = new File(context.getFilesDir(), fileDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 获取APP在内部存储的私有缓存目录
     */
    private static File getAppInternalCacheDir(Context context, String fileDir) {
        File file = new File(context.getCacheDir(), fileDir);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 获取外部存储的用户可见的图片存储路径
     *
     * @return 存储目录
     */
    public static File getExternalPictureDir() {
        File pictureDir = null;
        // Returns null only when storage isn't mounted; if mkdir fails, the non-existent directory
        // is still returned.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            pictureDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            //兼容性，避免未获取到目录，这里使用一个默认目录作为兜底
            if (pictureDir == null) {
                // The fallback is a "Picture" folder directly under the external storage root.
                pictureDir = new File(
                        PrivacyProxyCall.Proxy.getExternalStorageDirectory(), "Picture");
            }
            if (!pictureDir.exists()) {
                boolean ret = pictureDir.mkdir();
                if (!ret) {
                    Log.e(TAG, "getExternalPictureDir fail ,the reason is sdCard unknown exception !");
                }
            }

        } else {
            Log.e(TAG, "getExternalPictureDir fail ,the reason is sdCard unknown exception !");
            pictureDir = null;
        }
        return pictureDir;
    }

    /**
     * Each setter stores its value and returns the same builder for chaining; prepare reads the
     * fields directly.
     */
    public static class Builder {
        boolean guideToSettings;
        /**
         * The whole array is passed to the request and to the permission description, but only
         * index 0 is checked and used to pick the tip.
         */
        String[] permissionList;
        String deniedTip;
        String neverAskTip;

        public Builder permission(String... permissionList) {
            this.permissionList = permissionList;
            return this;
        }

        public Builder deniedTip(String deniedTip) {
            this.deniedTip = deniedTip;
            return this;
        }

        /**
         * Sets both how never-ask-again is handled and its message; an empty message falls back to
         * a built-in text or the library's default.
         */
        public Builder neverAskTip(boolean guideToSettings, String neverAskTip) {
            this.guideToSettings = guideToSettings;
            this.neverAskTip = neverAskTip;
            return this;
        }

        public PermissionHelper build() {
            return new PermissionHelper(this);
        }
    }

    /**
     * prepare reports its outcome through these methods, but none of them is called when prepare
     * returns early or the activity is gone.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();

        void onNeverAskAgain();
    }
}
