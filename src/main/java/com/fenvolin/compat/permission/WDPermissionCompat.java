/*
 * Static helpers for Android runtime permissions: they check grants, turn permission names into
 * readable descriptions from string resources, and run request flows that report back through
 * callbacks. The necessity flow shows a global explanation dialog and requests the permissions
 * only after the user confirms. The float-tip flow can show a floating tip while the system
 * request runs. When the activity is not a WDPermissionActivity, it hands off to
 * PermissionProxyActivity; the fragment variant hands off to PermissionProxyFragment. Both flows
 * post their UI work through the activity's decor view. If asked, they request the still-denied
 * permissions one more time. The class holds no state, so calls share nothing beyond the activity
 * and callbacks passed in.
 */
package com.fenvolin.compat.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提供权限辅助校验申请方法
 */
public class WDPermissionCompat {


    /**
     * Throwing here stops instantiation even through reflection; every member is static.
     */
    private WDPermissionCompat(){
        throw new RuntimeException("Stub!");
    }


    /**
     * 是否需要展示权限说明
     * @param activity
     * @param permission
     * @return
     */
    static boolean isShowRationaleUI(Activity activity, String permission) {
        // Returns whether the system would show its rationale for this single permission in the
        // given activity.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    /**
     * 任一权限需要展示权限说明时返回 true
     * @param activity
     * @param permissionList
     * @return
     */
    static boolean isShowRationaleUI(Activity activity, List<String> permissionList) {
        // Stops at the first permission that wants a rationale. An empty list returns false.
        for (int i = 0, size = permissionList.size(); i < size; i++) {
            if (isShowRationaleUI(activity, permissionList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * check permission
     *
     * @param context        context
     * @param permissionList permission list
     */
    static boolean hasPermissions(Context context, List<String> permissionList) {
        // Stops at the first permission that is not granted. An empty list returns true, so
        // callers treat "nothing to check" as granted.
        for(int i = 0,len = permissionList.size();i< len;i++) {
            if (!hasPermission(context, permissionList.get(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 过滤没有授权的权限
     * @param context context
     * @param permissionList permission list
     */
    static ArrayList<String> filterDeniedPermissions(Context context, List<String> permissionList) {
        // A null context yields an empty list, which callers read as "nothing denied".
        if(context == null){
            return new ArrayList<>();
        }
        ArrayList<String> denyPermissions = new ArrayList<>();
        for (int i = 0, size = permissionList.size(); i < size; i++) {
            String permission = permissionList.get(i);
            // Keeps input order and duplicates. For example, [CAMERA, RECORD_AUDIO] with only
            // CAMERA granted returns [RECORD_AUDIO].
            if (!hasPermission(context, permission)) {
                denyPermissions.add(permission);
            }
        }
        return denyPermissions;
    }


    /**
     * @return 权限是否赋予
     */
    static boolean isPermissionGranted(@NonNull int[] grantResults) {
        // An empty result array counts as not granted. Otherwise a single PERMISSION_DENIED entry
        // makes the whole result false.
        int len = grantResults.length;
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }



    /**
     * 检查是否已授予权限，低于 M 版本视为已授予
     *
     * @param context      context
     * @param permission   示例 Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @return             whether permission is granted
     */
    public static boolean hasPermission(Context context, String permission) {
        // An empty or null name counts as granted, so blank entries never block a request.
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        try {
            // When WDPermissionUtil.isOsAfterV23() is false, the permission counts as granted
            // without asking the system. Any exception thrown by the check counts as not granted.
            return !WDPermissionUtil.isOsAfterV23() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * request permissions
     *
     * @param activity current activity
     * @param permissionList   permission list need to authorize
     */
    static void requestPermissions(@NonNull Activity activity, @NonNull String... permissionList) {
        if(activity == null || permissionList == null){
            return;
        }
        // The fixed request code 100 is the code the activity's onRequestPermissionsResult
        // receives for this request.
        ActivityCompat.requestPermissions(activity, permissionList, 100);
    }



    /**
     * 请求必须权限
     * @param activity 使用面板的 Activity
     * @param callback 回调
     */
    public static void requestNecessityPermissions(final Activity activity, final OnNecessityPermissionCallback callback){
        // No permissions are passed here, so the empty varargs array makes the main overload fall
        // back to WDPermissionChecker.getCheckPermissions(), with no second request after a
        // denial.
        requestNecessityPermissions(activity,callback,false);
    }


    /**
     * 以悬浮提示方式请求权限
     * @param activity
     * @param permissionTip
     * @param callback
     * @param permissions
     */
    public static void requestFloatTipPermissions(Activity activity, String permissionTip, OnFloatTipPermissionCallback callback,
                                                  String... permissions){
        // Delegates with showDeniedDialog false; the floating tip is shown through the overload at
        // 230.
        requestFloatTipPermissions(activity,permissionTip,callback,false, permissions);
    }

    /**
     * 请求权限，不显示悬浮提示
     * @param activity
     * @param permissionTip
     * @param callback
     * @param permissions
     */
    public static void requestFloatTipPermissionsNoFloat(Activity activity, String permissionTip, OnFloatTipPermissionCallback callback,
                                                         String... permissions){
        // Passes false for both showDeniedDialog and showFloatTip, so the request runs without a
        // tip and without a second request.
        requestFloatTipPermissions(activity,permissionTip,callback,false,false, permissions);
    }





    /**
     * 请求必须权限
     * @param activity 使用面板的 Activity
     * @param callback 回调
     * @param showDeniedDialog 被拒绝时是否再次请求
     * @param permissions 权限
     */
    public static void requestNecessityPermissions(final Activity activity,
                                                   final OnNecessityPermissionCallback callback,
                                                   final boolean showDeniedDialog, String... permissions){
        // The checks run in order: activity, its type, then callback. Each failure throws
        // WDPermissionException before any callback or UI work happens.
        if(activity == null){
            throw new WDPermissionException("Activity can not be null!");
        }
        if(!(activity instanceof WDPermissionActivity)){
            throw new WDPermissionException("The activity must be WDPermissionActivity instance");
        }
        if(callback == null){
            throw new WDPermissionException("OnNecessityPermissionCallback can not be null!");
        }
        // A missing or empty array is replaced by the checker's default list. If that is empty as
        // well, the next check reports success at once.
        if(permissions == null || permissions.length == 0){
            permissions = WDPermissionChecker.getCheckPermissions();
        }
        if(permissions == null || permissions.length == 0){
            // onGranted(false) means no request was made. The dialog flow calls onGranted(true)
            // only after a real grant.
            callback.onGranted(false);
            return;
        }
        // When WDPermissionChecker.checkPermission returns true, the callback fires immediately
        // and no dialog is shown.
        if(WDPermissionChecker.checkPermission(activity, permissions)){
            callback.onGranted(false);
            return;
        }
        final String[] requestPermissions = permissions;
        buildGlobalPermissionDialog(activity,callback,requestPermissions,showDeniedDialog);
    }

    /**
     * 以悬浮提示方式请求权限
     * @param activity
     * @param callback
     * @param showDeniedDialog 被拒绝时是否再次请求
     * @param permissions
     */
    public static void requestFloatTipPermissions(final Activity activity, final String permissionTip,
                                                  final OnFloatTipPermissionCallback callback,
                                                  final boolean showDeniedDialog, String... permissions){
        requestFloatTipPermissions(activity,permissionTip,callback,showDeniedDialog,true,permissions);
    }


    /**
     * 以悬浮提示方式请求权限
     * @param activity
     * @param callback
     * @param showDeniedDialog 被拒绝时是否再次请求
     * @param showFloatTip 是否显示悬浮提示
     * @param permissions
     */
    public static void requestFloatTipPermissions(final Activity activity, final String permissionTip,
                                                  final OnFloatTipPermissionCallback callback, final boolean showDeniedDialog,
                                                  final boolean showFloatTip, String... permissions){
        // Unlike the necessity flow, this flow does not require WDPermissionActivity up front. The
        // type check comes only after the already-granted shortcut.
        if(activity == null){
            throw new WDPermissionException("Activity can not be null!");
        }
        if(callback == null){
            throw new WDPermissionException("OnFloatTipPermissionCallback can not be null!");
        }
        final String[] requestPermissions;
        // Caller permissions take priority. Only a null or empty array falls back to the checker's
        // default list.
        if(permissions != null && permissions.length != 0){
            requestPermissions = permissions;
        } else {
            requestPermissions = WDPermissionChecker.getCheckPermissions();
        }
        // 回调中返回的是调用方传入的权限
        if(requestPermissions == null || requestPermissions.length == 0){
            // When the default list was used, permissions is null or empty. The callback then
            // receives an empty list, not the defaults.
            callback.onGranted(false, permissions != null ? new ArrayList<>(Arrays.asList(permissions)) : new ArrayList<String>());
            return;
        }
        if(WDPermissionChecker.checkPermission(activity, requestPermissions)){
            callback.onGranted(false,permissions != null ? new ArrayList<>(Arrays.asList(permissions)) : new ArrayList<String>());
            return;
        }
        if(!(activity instanceof WDPermissionActivity)){
            // Activities that are not WDPermissionActivity delegate the whole request to
            // PermissionProxyActivity. In that path, showDeniedDialog and showFloatTip are not
            // passed on.
            PermissionProxyActivity.start(activity,permissionTip,requestPermissions,callback);
            return;
        }
        buildGlobalFloatTip(activity,callback,requestPermissions,showDeniedDialog, permissionTip,showFloatTip);
    }

    /**
     * Convenience overload that always shows the floating tip.
     */
    private static void buildGlobalFloatTip(final Activity activity, final OnFloatTipPermissionCallback callback,
                                            final String[] permissions, final boolean showDeniedDialog,
                                            final String permissionTip){
        buildGlobalFloatTip(activity,callback,permissions,showDeniedDialog,permissionTip,true);

    }


    /**
     * 显示悬浮提示并请求权限，被拒绝时可再次请求一次
     * @param activity
     */
    private static void buildGlobalFloatTip(final Activity activity, final OnFloatTipPermissionCallback callback,
                                            final String[] permissions, final boolean showDeniedDialog,
                                            final String permissionTip,final boolean showFloatTip){
        // The decor view is captured before posting so the task can be scheduled on it, or on the
        // main looper once the view is attached.
        final View decorView = activity.getWindow().getDecorView();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final StringBuilder builder = buildPermissionDesc(activity,permissions);
                // The tip instance is created even when it will not be shown, so both listener
                // methods can refer to it. They dismiss it only if it was shown.
                final WDGlobalPermissionTip dialog = WDGlobalPermissionTip.newInstance();
                if(showFloatTip){
                    dialog.setPermissions(builder.toString(),permissionTip).showDialog(activity);
                }
                // The tip is shown before the system request starts, so it stays visible while the
                // system permission UI is up. Both listener branches dismiss it with
                // allowing-state-loss to tolerate a saved activity state.
                WDPermissions.init(activity).withPermissions(permissions).setPermissionListener(new OnPermissionListener() {
                    @Override
                    public void onGranted(List<String> granted) {
                        if(showFloatTip){
                            dialog.dismissAllowingStateLoss();
                        }
                        if(callback != null){
                            callback.onGranted(true,granted);
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                        if(showFloatTip){
                            dialog.dismissAllowingStateLoss();
                        }
                        // Denied entries are checked again against the current grant state, so the
                        // second round asks only for permissions still missing.
                        List<String> deniedList = filterDeniedPermissions(activity,denied);
                        String[] deniedPermissions = new String[deniedList.size()];
                        if(showDeniedDialog){
                            // The recursive call passes false for showDeniedDialog, so at most one
                            // extra request follows a denial. The callback receives the outcome of
                            // that second round instead of the first.
                            buildGlobalFloatTip(activity,callback,deniedList.toArray(deniedPermissions),false,permissionTip,showFloatTip);
                        } else {
                            if(callback != null){
                                // The callback gets the denied list from the listener as is, not
                                // the re-filtered list.
                                callback.onDenied(denied);
                            }
                        }
                    }
                }).request();
            }
        };
        // Either way the task runs on the main thread after this method returns. An attached view
        // posts through a main-looper Handler. An unattached one queues on the view, which runs
        // the task once it is attached.
        if(decorView.isAttachedToWindow()){
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            decorView.post(task);
        }

    }


    /**
     * 显示权限说明对话框，确认后请求权限
     * @param activity
     * @param callback
     * @param permissions
     * @param showDeniedDialog
     */
    private static void buildGlobalPermissionDialog(final Activity activity, final OnNecessityPermissionCallback callback,
                                                    final String[] permissions, final boolean showDeniedDialog){

        final View decorView = activity.getWindow().getDecorView();
        // This flow always posts through the decor view, so the dialog waits until the view can
        // run queued work.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                final StringBuilder builder = buildPermissionDesc(activity,permissions);
                // The system request starts only from the dialog's sure-click listener. Until the
                // user confirms, neither callback method is called from here.
                WDGlobalPermissionDialog.newInstance()
                        .setOnSureClickListener(new WDGlobalPermissionDialog.OnSureClickListener() {
                            @Override
                            public void onClick(int which) {
                                WDPermissions.init(activity).withPermissions(permissions).setPermissionListener(new OnPermissionListener() {
                                    @Override
                                    public void onGranted(List<String> granted) {
                                        // The granted list is dropped; the necessity callback only
                                        // learns that everything was granted after a request.
                                        callback.onGranted(true);
                                    }

                                    @Override
                                    public void onDenied(List<String> denied) {
                                        List<String> deniedList = filterDeniedPermissions(activity,denied);
                                        String[] deniedPermissions = new String[deniedList.size()];
                                        // As in the float-tip flow, a denial triggers one more
                                        // dialog for the still-denied permissions, with the retry
                                        // flag cleared so it cannot repeat.
                                        if(showDeniedDialog){
                                            buildGlobalPermissionDialog(activity,callback,deniedList.toArray(deniedPermissions),false);
                                        } else {
                                            callback.onDenied();
                                        }
                                    }
                                }).request();
                            }
                        }).setPermissions(builder.toString())
                        .showDialog(activity);
            }
        });


    }

    /**
     * Builds a one-line summary of distinct descriptions joined by the separator "和". For example,
     * [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] becomes the location text, "和", then
     * the camera text, since both location permissions map to the same resource.
     */
    public static  StringBuilder buildPermissionDesc(Activity activity,String[] permissions){
        final StringBuilder builder = new StringBuilder();
        List<String> dedupList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String desc = WDPermissionCompat.getPermissionDesc(activity,permissions[i]);
            // Permissions without a description mapping give an empty string and are left out.
            // Duplicates are found by comparing description text, not permission names.
            if(!TextUtils.isEmpty(desc) && !dedupList.contains(desc)){
                // The separator is added only between entries, never before the first or after the
                // last.
                if(!dedupList.isEmpty()){
                    builder.append("和");
                }
                dedupList.add(desc);
                builder.append(desc);
            }
        }
        return builder;
    }


    @Deprecated
    public static void requestNecessityPermissions(Activity activity,List<String> permissionNotTip,OnNecessityPermissionCallback callback){
        // Delegates to the two-argument overload, so permissionNotTip plays no part in the
        // request.
        requestNecessityPermissions(activity,callback);
    }

    /**
     * 以 fragment 方式请求权限
     * @param activity
     * @param permissionTip
     * @param callback
     * @param permissions
     */
    public static void requestFloatTipPermissionsByFragment(FragmentActivity activity, String permissionTip, OnFloatTipPermissionCallback callback,
                                                            String... permissions){
        if (activity == null) {
            throw new WDPermissionException("Activity cannot be null");
        }

        if (callback == null) {
            throw new WDPermissionException("OnFloatTipPermissionCallback cannot be null");
        }
        // Only permissions not yet granted are passed on. For example, [CAMERA, RECORD_AUDIO] with
        // CAMERA already granted sends only [RECORD_AUDIO] to the proxy fragment.
        List<String> filtedPermissions = WDPermissionCompat.filterDeniedPermissions(activity,Arrays.asList(permissions));
        if(filtedPermissions.isEmpty()){
            // If everything is already granted, the callback receives the full caller list and
            // false, because no request was made.
            callback.onGranted(false,Arrays.asList(permissions));
            return;
        }
        PermissionProxyFragment.request(activity,permissionTip,filtedPermissions.toArray(new String[]{}),callback);

    }

    /**
     * generate checked help message based on permission list
     *
     * @param context        context
     * @param permissionList permission list
     * @return message based on permission list
     */
    static String generateMessage(Context context, List<String> permissionList, int textHeader, int textEnd) {
        // Collects distinct, non-empty descriptions first, then numbers them. For example, two
        // distinct entries give "1.A\n2.B\n".
        WDPermissionUtil.checkNotNull(permissionList);
        String header = "";
        String end = "";
        final int size = permissionList.size();
        final StringBuilder builder = new StringBuilder();
        List<String> dedupList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            final String permission = permissionList.get(i);
            String desc = getPermissionDesc(context, permission);
            if(!TextUtils.isEmpty(desc) && !dedupList.contains(desc)){
                dedupList.add(desc);
            }
        }

        for (int i = 0,len = dedupList.size(); i < len; i++) {
            String desc = dedupList.get(i);
            builder.append(String.valueOf(i + 1)).append(".").append(desc).append("\n");
        }
        // Both lookups share one try block. If the first resource is missing, both header and end
        // stay empty; if only the second is missing, the header is kept.
        try {
            header = context.getResources().getString(textHeader);
            end = context.getResources().getString(textEnd);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The result is the app name, then the header, a newline, the numbered list, another
        // newline, and the end text.
        return WDPermissionUtil.getAppName(context) + header + "\n" + builder.toString() + "\n" + end;
    }


    static String generateHelpMessage(Context context, List<String> permissionList) {
        // Uses the library's own header and footer resources around the numbered list.
        return generateMessage(context,permissionList,R.string.permission_header,R.string.permission_end);
    }



    static String getPermissionDesc(Context context,String permission){
        int resId = 0;
        // Related permissions share one resource so that callers which dedupe by text show a group
        // only once. Any permission not listed leaves resId at 0.
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                resId = R.string.permission_desc_location;
                break;
            case Manifest.permission.RECORD_AUDIO:
                resId = R.string.permission_desc_microphone;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.ACCESS_MEDIA_LOCATION:
                resId = R.string.permission_desc_storage;
                break;
            case Manifest.permission.GET_ACCOUNTS:
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                resId = R.string.permission_desc_contacts;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                resId = R.string.permission_desc_phone_state;
                break;
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.USE_SIP:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            // The voicemail permission is matched by its literal name and is grouped with the
            // other phone permissions.
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                resId = R.string.permission_desc_phone;
                break;
            case Manifest.permission.CAMERA:
                resId = R.string.permission_desc_camera;
                break;
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.RECEIVE_MMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.READ_SMS:
                resId = R.string.permission_desc_sms;
                break;
            case Manifest.permission.WRITE_CALENDAR:
            case Manifest.permission.READ_CALENDAR:
                resId = R.string.permission_desc_calendar;
                break;
            case Manifest.permission.BODY_SENSORS:
                resId = R.string.permission_desc_sensors;
                break;
            default:
                break;
        }
        String result = "";
        // Unmapped permissions return an empty string without touching resources. Callers skip
        // empty descriptions.
        if (resId == 0) {
            return result;
        }
        try {
            // A missing resource is logged and the empty result is returned, so a description gap
            // never aborts message building.
            result = context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    static void showPermissionSettingDialog(final Activity activity, String helpMessage,
                                            final WDPermissionDialog.OnSureClickListener onSureClickListener,
                                            final WDPermissionDialog.OnCancelClickListener onCancelClickListener) {
        // Only the settings label has a default before the try. If any lookup fails, the help and
        // cancel labels fall back to their literals. The settings label keeps whatever was set:
        // the default, or the resource if it loaded before the failure.
        String settingText = "设置";
        String cancelText;
        String helpText;
        try {
            helpText = activity.getResources().getString(R.string.permission_help);
            cancelText = activity.getResources().getString(R.string.permission_cancel);
            settingText = activity.getResources().getString(R.string.permission_setting);
        } catch (Resources.NotFoundException e) {
            helpText = "帮助";
            cancelText = "取消";
        }
        WDPermissionDialog permissionDialog = WDPermissionDialog.newInstance();
        // Not cancelable, so the user has to choose either the settings button or the cancel
        // button, and one of the two listeners runs.
        permissionDialog.setCancelable(false);
        permissionDialog.setTitle(helpText).setTitle(helpText).setMessage(helpMessage).setNegative(cancelText).
                setPositive(settingText).setOnCancelClickListener(onCancelClickListener)
                .setOnSureClickListener(onSureClickListener).showDialog(activity);
    }
}
