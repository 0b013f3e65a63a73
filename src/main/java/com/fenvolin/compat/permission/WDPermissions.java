/*
 * Collects runtime permissions for one Activity through a chained builder, then either requests
 * them or reports them granted to a listener stored on a WDPermissionActivity. A separate static
 * path lets the application map Activity class names to permission arrays. A lifecycle callback
 * checks each newly created Activity against that map and, when the checker reports permissions
 * missing, finishes it and hands its launch Intent and the permissions to
 * PermissionDelegateActivity.
 */
package com.fenvolin.compat.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Arrays;

public class WDPermissions {

    /**
     * Keyed by the fully qualified class name from getClass().getName(); filled by the config
     * callback in registerAutoPermission and shared by all instances.
     */
    private static ArrayMap<String, String[]> sAutoPermissionMap = new ArrayMap<>();

    //权限申请时需要申请的权限列表
    private ArrayList<String> mPermissions = new ArrayList<>();
    /**
     * Used for every check and request and, when it is a WDPermissionActivity, also holds the
     * listener.
     */
    private Activity mActivity;

    private WDPermissions(Activity activity) {
        this.mActivity = activity;
    }

    public static WDPermissions init(Activity activity) {
        Activity activityObj = WDPermissionUtil.checkNotNull(activity);
        return new WDPermissions(activityObj);
    }


    /**
     * 通过此方法添加要申请的权限列表
     *
     * @param permission 权限名
     * @return Builder对象
     */
    public WDPermissions withPermission(String permission) {
        // Null and empty names are skipped.
        if(TextUtils.isEmpty(permission)){
            return this;
        }
        // When isOsAfterV23 is false nothing is recorded, so request later reports an empty list
        // as granted.
        if(WDPermissionUtil.isOsAfterV23()){
            mPermissions.add(permission);
        }
        return this;
    }


    /**
     * 通过此方法添加要申请的权限列表
     *
     * @param permissions 一个或者多个权限
     * @return Builder对象
     */
    public WDPermissions withPermissions(String... permissions) {
        // Only a null array is skipped; null or empty entries inside it are added as given, unlike
        // withPermission.
        if(permissions == null){
            return this;
        }
        if(WDPermissionUtil.isOsAfterV23()){
            mPermissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }


    /**
     * 结束调用，真正开始申请权限
     * 只申请尚未持有的权限；已全部持有时直接回调授权成功
     */
    public void request() {
        if(WDPermissionUtil.isOsAfterV23()){
            // The array passed on comes from filterDeniedPermissions, and the outcome of the
            // request is not delivered from this method.
            if(!WDPermissionCompat.hasPermissions(mActivity, mPermissions)){
                ArrayList<String> needRequestPermissionList = WDPermissionCompat.filterDeniedPermissions(mActivity, mPermissions);
                // Sizing the array to the list lets toArray fill it in place instead of allocating
                // another.
                String[] deniedPermissions = new String[needRequestPermissionList.size()];
                WDPermissionCompat.requestPermissions(mActivity,needRequestPermissionList.toArray(deniedPermissions));
            }else{
                // Granted is reported only for a WDPermissionActivity with a listener set, and it
                // receives the full requested list.
                if(mActivity instanceof WDPermissionActivity){
                    OnPermissionListener listener = ((WDPermissionActivity)mActivity).mPermissionListener;
                    if(listener != null){
                        listener.onGranted(mPermissions);
                    }
                }
            }
        } else{
            // Same report as above; mPermissions is empty here because the add methods test the
            // same condition.
            if(mActivity instanceof WDPermissionActivity){
                OnPermissionListener listener = ((WDPermissionActivity)mActivity).mPermissionListener;
                if(listener != null){
                    listener.onGranted(mPermissions);
                }
            }
        }

    }


    /**
     * 设置权限申请的接口回调
     *
     * @param listener
     * @return
     */
    public WDPermissions setPermissionListener(OnPermissionListener listener) {
        // The listener is kept on the activity rather than in this builder, so it outlives it; for
        // any other Activity type it is not stored.
        OnPermissionListener lis = WDPermissionUtil.checkNotNull(listener);
        if (mActivity instanceof WDPermissionActivity) {
            ((WDPermissionActivity) mActivity).mPermissionListener = lis;
        }
        return this;
    }


    public interface AutoPermissionCallback extends IWDPermissionMix {

        /**
         * Receives the shared map so the application can fill it.
         */
        void config(ArrayMap<String, String[]> permissionMap);
    }


    /**
     * 全局自动检测申请权限
     * @param application
     * @param callback
     */
    public static void registerAutoPermission(final Application application, final AutoPermissionCallback callback) {
        if (application == null) {
            return;
        }

        if (callback != null) {
            // config runs before the lifecycle callback is registered.
            callback.config(sAutoPermissionMap);
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                if (sAutoPermissionMap == null) {
                    return;
                }
                String activityName = activity.getClass().getName();
                // Activities with no entry in the map are left alone.
                final String[] permissions = sAutoPermissionMap.get(activityName);
                if (permissions == null) {
                    return;
                }

                // If the checker reports every permission held, the Activity continues normally.
                if (WDPermissionChecker.checkPermission(application, permissions)) {
                    return;
                }

                // The Intent is read before finish and passed on with the permissions, while the
                // Activity itself is closed.
                final Intent callBackIntent = activity.getIntent();
                activity.finish();

                PermissionDelegateActivity.request(activity, callBackIntent, new PermissionDelegateActivity.PermissionDelegateCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied() {

                    }
                }, permissions);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
