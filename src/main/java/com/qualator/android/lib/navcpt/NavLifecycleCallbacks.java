/*
 * Holds back a page marked with NavAuth when the strategy reports no login, and replays it later.
 * onActivityPaused records the last paused page while nothing is held. When a guarded page is
 * created, onActivityCreated asks the strategy to prepare login, stores the page's Intent, its
 * request-code extra and that recorded page as the return target, then finishes the guarded page.
 * onActivityStarted relaunches the stored Intent from the target page once it starts again while
 * logged in, or drops it if still logged out. onActivityDestroyed widens or triggers this when the
 * target page goes away. Only one navigation is held at a time, and a newer guarded page replaces
 * it.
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
 * 跳转兼容 Activity 生命周期回调
 */
public class NavLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Class name of the last paused page. It is frozen while a navigation is held, so it keeps
     * naming the page the user came from.
     */
    private String pausedClassName;
    /**
     * The single held navigation, or null; hasPending reports whether it is set.
     */
    private PendingNavigation pending;
    private NavStrategy strategy;

    public NavLifecycleCallbacks(NavStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * Starts the held Intent from the given page. startActivityForResult is used only when the
     * stored request code is above zero; 0, the default when the extra is missing, means a plain
     * start. The held navigation is then dropped so it runs at most once.
     */
    private void launchPending(Activity from, PendingNavigation pending) {
        Intent intent = this.pending.intent;
        if (pending.requestCode > 0) {
            from.startActivityForResult(intent, pending.requestCode);
        } else {
            from.startActivity(intent);
        }
        clearPending();
    }

    private void clearPending() {
        pending = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Pages whose class carries no NavAuth annotation pass through untouched.
        Class<?> clz = activity.getClass();
        // 判断是否要进行登录处理
        NavAuth navAuth = clz.getAnnotation(NavAuth.class);
        if (navAuth == null) {
            return;
        }
        // 判断登录状态
        boolean isLogin = strategy.isLoggedIn(activity);
        // A logged-in user reaches the guarded page directly and nothing is held.
        if (isLogin) {
            return;
        }
        Intent intent = activity.getIntent();
        // 如果是 H5 页面，还需进一步判断是否为强制登陆
        if (navAuth.isH5() && !isForceLogin(intent)) {
            return;
        }
        // 到这里就需要进行登录处理
        // 回调开始登录
        strategy.prepare(activity);
        // 缓存、中断 Activity 创建
        pending = new PendingNavigation();
        // The guarded page's own Intent is kept so the same start can be repeated. The request
        // code comes from the NavCompact extra, not from the caller's startActivityForResult.
        pending.intent = intent;
        pending.requestCode = intent.getIntExtra(NavCompact.EXTRA_REQUEST_CODE, 0);
        // The page paused just before this one is the page the user came from. It becomes the
        // target whose next start replays the navigation.
        pending.targetClassName = pausedClassName;
        pending.isLauncher = isLauncherActivity(activity, pausedClassName);
        // Finishing here cancels the guarded page right after creation; the held copy takes its
        // place.
        activity.finish();
    }

    /**
     * 判断是否为启动Activity
     *
     * @param context   上下文
     * @param className 需要判断的Activity类名
     * @return boolean
     */
    private boolean isLauncherActivity(Context context, String className) {
        // With no recorded origin, for example when the guarded page was the first page opened,
        // the answer is false.
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // The origin is compared with the component class of the package's launch Intent.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        ComponentName component = launchIntent.getComponent();
        String pkgLaunchClassName = component.getClassName();
        return className.equals(pkgLaunchClassName);
    }

    /**
     * 是否是强制登录页面, 是则需要强行登录
     *
     * @param intent 传递参数集
     * @return boolean
     */
    private boolean isForceLogin(Intent intent) {
        boolean isForceLogin = false;
        String scheme = intent.getDataString();
        if (!TextUtils.isEmpty(scheme)) {
            try {
                // The data string is URL-decoded before parsing, so an encoded query still yields
                // the parameter. getBooleanQueryParameter returns false for a missing value,
                // "false" or "0", and true for any other value.
                String decodeUrl = URLDecoder.decode(scheme, "utf-8");
                Uri uri = Uri.parse(decodeUrl);
                isForceLogin = uri.getBooleanQueryParameter("forcelogin", false);
            } catch (Exception e) {
                // A decoding or parsing failure, such as a malformed percent escape, is logged and
                // leaves the result false.
                Log.w(NavCompact.TAG, e.getMessage(), e);
            }
        }
        return isForceLogin;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (pending == null) {
            return;
        }
        // With a target recorded, only a start of that page counts. With the target cleared in
        // onActivityDestroyed, the next started page of any class counts.
        if (!TextUtils.isEmpty(pending.targetClassName)) {
            String className = activity.getClass().getName();
            // 判定启动的 Activity 是否是发起跳转前的 Activity（即 Pending 记录的 Activity）
            if (!className.equals(pending.targetClassName)) {
                return;
            }
        }

        // The started page is where the user lands after the login flow. If the user is still
        // logged out there, the held navigation is dropped instead of kept.
        boolean isLogin = strategy.isLoggedIn(activity);
        // 如果没登陆成功，则清掉 Pending 跳转
        if (!isLogin) {
            clearPending();
            return;
        }

        // 登录成功，执行跳转
        if (strategy.isLoggedIn(activity)) {
            launchPending(activity, pending);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // 没有待执行的跳转时，记录最近暂停的页面
        if (!hasPending()) {
            // This name is not updated while a navigation is held, so pages of the login flow do
            // not overwrite the origin.
            pausedClassName = activity.getClass().getName();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (pending == null) {
            return;
        }

        String className = activity.getClass().getName();
        // 发起跳转的页面在未登录状态下被销毁，不再限定等待该页面
        if (className.equals(pausedClassName)) {
            if (!strategy.isLoggedIn(activity)) {
                pending.targetClassName = null;
            }
        }

        // 已登录且发起页面是启动页时，执行挂起的跳转
        if (strategy.isLoggedIn(activity)) {
            // If the user is logged in and the origin was the launcher page, the navigation is
            // started from the page being destroyed. For any other origin, the replay waits for
            // onActivityStarted.
            if (pending.isLauncher) {
                launchPending(activity, pending);
            }
        }
    }

    /**
     * 判断是否尚存在需要跳转的页面的Activity
     *
     * @return boolean
     */
    public boolean hasPending() {
        return pending != null;
    }
}
