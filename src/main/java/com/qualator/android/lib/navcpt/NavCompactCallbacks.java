/*
 * While no request is pending, onActivityPaused records the class name of each paused activity.
 * onActivityCreated intercepts an annotated, unauthorized activity: it saves the activity's intent
 * and request code, takes the recorded name as the target and finishes the activity. When that
 * target starts again, the saved intent is relaunched if authorization now holds; otherwise the
 * request is dropped. onActivityDestroyed clears the target if the recorded page closes
 * unauthorized, and relaunches for launcher targets.
 */
package com.qualator.android.lib.navcpt;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;

/**
 * 未授权时打开带 {@link NavAuth} 的页面，则关闭该页面并通知授权，
 * 授权完成后再重新跳转该页面
 */
public class NavCompactCallbacks implements Application.ActivityLifecycleCallbacks {

    private IAuthReferee authReferee;
    /**
     * Holds at most one request; a second interception overwrites the first.
     */
    private NavRequest pendingRequest;
    // 无等待请求时，最后一次 onPause 的 activity 类名
    private String pausedActivityName;

    public NavCompactCallbacks(IAuthReferee authReferee) {
        this.authReferee = authReferee;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        NavAuth navAuth = activity.getClass().getAnnotation(NavAuth.class);
        if (navAuth != null && !authReferee.isAuthorized(activity)) {
            Intent intent = activity.getIntent();
            // H5 pages open normally while unauthorized unless forcelogin is set.
            if (navAuth.isH5() && !isForceLogin(intent)) {
                return;
            }

            authReferee.onUnauthorized(activity);

            pendingRequest = new NavRequest();
            pendingRequest.intent = intent;
            // Gives 0 when the extra is absent, which navigateTo treats as a plain startActivity.
            pendingRequest.requestCode = intent.getIntExtra(NavCompact.REQUEST_CODE_KEY, 0);
            // May be null if nothing has paused yet, and then any started activity resumes the
            // request.
            pendingRequest.targetClassName = pausedActivityName;
            pendingRequest.launcherTarget = isLauncherActivity(activity, pausedActivityName);

            // Finished only after the intent is saved, so the relaunch reuses the same intent.
            activity.finish();
        }
    }

    private boolean isLauncherActivity(Context context, String activityName) {
        // A null or empty name gives false.
        if (TextUtils.isEmpty(activityName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        ComponentName component = launchIntent.getComponent();
        String className = component.getClassName();
        // Compares full class names, the same form onActivityPaused records with
        // getClass().getName().
        return activityName.equals(className);
    }

    private boolean isForceLogin(Intent intent) {
        String urlStr = intent.getDataString();
        if (TextUtils.isEmpty(urlStr)) {
            return false;
        }

        try {
            // The whole data string is decoded before parsing, so an encoded query still exposes
            // forcelogin. For example, forcelogin=true or 1 gives true, forcelogin=false or 0
            // gives false, and an absent parameter gives false.
            urlStr = URLDecoder.decode(urlStr, "utf-8");
            Uri uri = Uri.parse(urlStr);
            return uri.getBooleanQueryParameter("forcelogin", false);
        } catch (Exception e) {
            // Any decode or parse failure is logged and counted as not forced.
            Log.w(NavCompact.TAG, e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (pendingRequest == null) {
            return;
        }

        // 有目标类名，但非目标页面，忽略
        if (!TextUtils.isEmpty(pendingRequest.targetClassName)
                && !activity.getClass().getName().equals(pendingRequest.targetClassName)) {
            return;
        }

        // 正在等待授权，且仍未授权
        if (!authReferee.isAuthorized(activity)) {
            // Returning to the target while still unauthorized drops the request, so a later
            // authorization won't relaunch it.
            clearPendingRequest();
            return;
        }

        // 已授权，直接跳转
        if (authReferee.isAuthorized(activity)) {
            // navigateTo clears the request after starting it, so later starts don't relaunch
            // again.
            navigateTo(activity, pendingRequest);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Recording stops while a request is pending, so the target stays the page that was shown
        // before the interception.
        if (!hasPendingRequest()) {
            pausedActivityName = activity.getClass().getName();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (pendingRequest == null) {
            return;
        }

        if (activity.getClass().getName().equals(pausedActivityName)//记录的页面被关闭
                && !authReferee.isAuthorized(activity)) {//且仍未授权
            /* 清除目标类名 */
            pendingRequest.targetClassName = null;
        }

        // For launcher targets, any activity destroyed after authorization starts the saved
        // intent.
        if (authReferee.isAuthorized(activity) && pendingRequest.launcherTarget) {
            navigateTo(activity, pendingRequest);
        }
    }


    /**
     * 是否正在处理等待跳转的请求
     */
    public boolean hasPendingRequest() {
        if (pendingRequest != null) {
            return true;
        }
        return false;
    }

    private void navigateTo(Activity activity, NavRequest request) {
        Intent intent = request.intent;
        int requestCode = request.requestCode;

        // Only positive codes use startActivityForResult; 0 and negative codes start plainly.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }

        clearPendingRequest();
    }

    private void clearPendingRequest() {
        pendingRequest = null;
    }
}
