/*
 * Places a TrickFrameLayout over each activity's decor view and fills it with one TrickWebView per
 * page name. The pages are the activity and its fragments that have views, and the subclass's
 * config data supplies the content. For each page, getDataFromPageName supplies the data,
 * beforeApplyDataToWebView decides whether to show it, and applyDataToWebView loads it. Each
 * injected layer gets a login broadcast receiver that reloads or clears a web view's pending
 * redirect; injectTrickView registers it and destroyTrickView unregisters it, so the two should be
 * paired for each activity.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.login.broadcast.LoginActions;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 提供ITrickDelegate接口基本实现，封装常用的操作
 *
 */
public abstract class BaseTrickDelegate<T> extends EmptyLifecycleCallbackDelegate {

    /**
     * Keyed weakly by activity, so an entry does not keep a finished activity alive, and the
     * receiver itself is also held through a WeakReference.
     */
    private Map<AppCompatActivity, WeakReference<BroadcastReceiver>> activityBroadcastMap
            = new WeakHashMap<>();
    /**
     * Built lazily on the first injection and then shared by every activity this delegate
     * registers.
     */
    private IntentFilter loginFilter;

    /**
     * 获取视图对应的页面名称
     *
     * @param object
     * @return 页面名称
     */
    protected String getTrickPageName(Object object) {
        // Falls back to the fully qualified class name, so a fragment class com.x.HomeFragment
        // without IPageNameView gets "com.x.HomeFragment"; the object must be non-null.
        return object instanceof IPageNameView && !TextUtils.isEmpty(((IPageNameView) object)
                .getTrickPageName()) ?
                ((IPageNameView) object).getTrickPageName() : object.getClass().getName();
    }

    /**
     * 计算页面视图，根新数据
     *
     * @param view  页面视图层
     * @param uiObj 对象, 如activity、fragment
     * @param ifNew 是否强制更新，若为false，仅在页面视图层尚无该页面的数据视图或其地址为空时才添加数据视图
     */
    private void solvePager(TrickFrameLayout view, Object uiObj, boolean ifNew) {
        String name = getTrickPageName(uiObj);
        TrickWebView webView = view.getWebView(name);
        // A keyword stored earlier by matchKeyword on the existing web view is carried into the
        // refresh, so a forced update keeps the search result.
        String keyword = null;
        if (webView != null) {
            keyword = (String) webView.getTag(R.id.vd_trick_search_keyword);
        }
        T data = getDataFromPageName(name);
        // Rebuilds when forced, when no view is cached for the page name, or when the cached web
        // view has an empty origin URL; otherwise an existing page view is left untouched.
        if (ifNew || !view.getViewCache().containsKey(name) ||
                TextUtils.isEmpty(view.getViewCache().get(name).webView.getOriginUrl())) {
            // A page with no data, or one the subclass rejects, gets no web view here; stale ones
            // are removed later by removeViewNotInData.
            if (data != null && beforeApplyDataToWebView(uiObj, data, keyword)) {
                TrickWebView contentWebView = view.addWebView(name,
                        getTargetViewForTrickView(uiObj, view));
                contentWebView.setTag(R.id.vd_trick_page_name, name);
                applyDataToWebView(uiObj, contentWebView, data, keyword);
            }
        }
    }

    @Override
    public void updateTrickViewByConfig(TrickFrameLayout view, boolean isForce) {
        // Only activity-hosted layers are handled; any other context leaves the layer unchanged.
        if (view.getContext() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            solvePager(view, activity, isForce);
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    // Fragments without a view are skipped; with this base getTrickPageName the
                    // name is never empty, so the empty check only matters if a subclass overrides
                    // it. Child fragments are not visited.
                    if (fragment == null || fragment.getView() == null || TextUtils.isEmpty
                            (getTrickPageName(fragment))) {
                        continue;
                    }
                    solvePager(view, fragment, isForce);
                }
            }

            // Runs after all pages are processed, dropping web views whose page name no longer has
            // config data.
            removeViewNotInData(view);
        }
    }

    private void removeViewNotInData(TrickFrameLayout view) {
        // Keys are gathered first so removal does not change the collection being iterated.
        List<String> notInDataKeys = new ArrayList<>();
        for (String key : view.getTags()) {
            if (getDataFromPageName(key) == null) {
                notInDataKeys.add(key);
            }
        }

        for (String key : notInDataKeys) {
            view.removeTrickWebView(key);
        }
    }

    /**
     * @param context 上下文
     * @return 是否有虚拟按键
     */
    public boolean hasSoftKeys(Context context) {
        // Starts from the framework config_showNavigationBar boolean, and is false when that
        // resource is absent.
        boolean hasSoftwareKeys = false;
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasSoftwareKeys = resources.getBoolean(id);
        }
        // qemu.hw.mainkeys overrides the navigation bar config
        if (hasSoftwareKeys) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method method = c.getMethod("get", String.class);
                String navBarOverride = (String) method.invoke(c, "qemu.hw.mainkeys");

                if ("1".equals(navBarOverride)) {
                    hasSoftwareKeys = false;
                } else if ("0".equals(navBarOverride)) {
                    hasSoftwareKeys = true;
                }
            } catch (Exception e) {}
        }
        return hasSoftwareKeys;
    }

    @Override
    public TrickFrameLayout injectTrickView(AppCompatActivity activity) {
        TrickFrameLayout view = null;
        if (activity != null) {
            View contentView = activity.getWindow() == null ? null :
                    activity.getWindow().getDecorView();
            if (contentView instanceof ViewGroup) {
                ViewGroup uIView = (ViewGroup) contentView;
                view = createTrickFrameLayout(activity);
                // Bottom margin that keeps the layer above a soft navigation bar; e.g. a 48dp bar
                // at density 3 gives 144px, while devices without soft keys get no margin.
                int height = 0;
                if (hasSoftKeys(activity)) {
                    int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen",
                            "android");
                    if (id > 0) {
                        height = activity.getResources().getDimensionPixelSize(id);
                    }
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout
                        .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (height != 0) {
                    lp.setMargins(0, 0, 0, height);
                }
                // The layer fills the decor view, so it sits above the activity content; null is
                // returned when the activity is null or its decor view is not a ViewGroup.
                uIView.addView(view, lp);
                registerBroadcast(activity, view);
            }
        }
        return view;
    }

    /**
     * Subclasses can override this to supply their own layer type.
     */
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new TrickFrameLayout(activity);
    }

    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        if (activity != null) {
            // Unregistered first, so the receiver no longer touches the layer's web views once it
            // is detached.
            unregisterBroadcast(activity);
            View contentView = activity.getWindow() == null ? null :
                    activity.getWindow().getDecorView();
            if (contentView instanceof ViewGroup) {
                ViewGroup uIView = (ViewGroup) contentView;
                // Scans from the top child down and removes only the first TrickFrameLayout found,
                // the most recently added one.
                for (int i = uIView.getChildCount() - 1; i >= 0; i--) {
                    View childView = uIView.getChildAt(i);
                    if (childView instanceof TrickFrameLayout) {
                        uIView.removeView(childView);
                        break;
                    }
                }
            }
        }
    }

    private void registerBroadcast(AppCompatActivity activity, final TrickFrameLayout
            trickFrameLayout) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Nothing to do until the layer holds at least one page view.
                if (trickFrameLayout.getViewCache() == null || trickFrameLayout.getViewCache()
                        .isEmpty()) {
                    return;
                }
                for (TrickFrameLayout.ViewContact contact :
                        trickFrameLayout.getViewCache().values()) {
                    // Every cached web view is checked, so several pages waiting on the same
                    // redirect value all reload.
                    if (judgeShouldRedirect(intent, contact)) {
                        // The raw extra is compared with the stored redirect string, but only the
                        // decoded form is loaded.
                        String url = URLDecoder.decode(intent.getStringExtra("redirect"));
                        contact.webView.loadUrl(url);
                        contact.webView.clearRedirectString();
                    } else if (LoginActions.ACTION_LOGIN_RESULT.equals(intent.getAction()) && intent.getIntExtra
                            ("code", 1) == 5) {
                        contact.webView.clearRedirectString();
                    }
                }
            }

            private boolean judgeShouldRedirect(Intent intent, TrickFrameLayout.ViewContact
                    contact) {
                if (LoginActions.ACTION_LOGIN_REDIRECT.equals(intent.getAction())) {
                    String redirectKey = intent.getStringExtra("redirect");
                    // An empty or absent redirect extra never matches, even against a web view
                    // with no redirect string.
                    return !TextUtils.isEmpty(redirectKey) && redirectKey.equals(contact.webView
                            .getRedirectString());
                }
                return false;
            }
        };

        if (loginFilter == null) {
            loginFilter = new IntentFilter();
            loginFilter.addAction(LoginActions.ACTION_LOGIN_REDIRECT);
            loginFilter.addAction(LoginActions.ACTION_LOGIN_RESULT);
            loginFilter.addAction(LoginActions.ACTION_LOGIN_STATE);
        }
        // Stored before registering so unregisterBroadcast can find the receiver for this
        // activity.
        activityBroadcastMap.put(activity, new WeakReference<>(receiver));
        activity.registerReceiver(receiver, loginFilter);
    }

    private void unregisterBroadcast(AppCompatActivity activity) {
        // Unregisters only while the receiver is still reachable, and then removes the entry so a
        // second call does nothing.
        if (activityBroadcastMap.containsKey(activity) && activityBroadcastMap.get(activity)
                .get() != null) {
            BroadcastReceiver receiver = activityBroadcastMap.get(activity).get();
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
            activityBroadcastMap.remove(activity);
        }
    }

    @Override
    public void matchKeyword(Object uiObj, String keyword) {
        String name = getTrickPageName(uiObj);
        if (!TextUtils.isEmpty(name)) {
            // The layer comes from SybeZa.INSTANCE; with no layer or no data for the page, the
            // keyword is ignored.
            TrickFrameLayout view = SybeZa.INSTANCE.getTrickFrameLayout(uiObj);
            if (view != null) {
                T data = getDataFromPageName(name);
                if (data != null && beforeApplyDataToWebView(uiObj, data, keyword)) {
                    // Unlike solvePager, a web view is always added here when the data is
                    // accepted, whatever is already cached.
                    TrickWebView contentWebView = view.addWebView(name,
                            getTargetViewForTrickView(uiObj,
                                    view));
                    // Kept on the web view so later config refreshes in solvePager reuse this
                    // keyword.
                    contentWebView.setTag(R.id.vd_trick_search_keyword, keyword);
                    applyDataToWebView(uiObj, contentWebView, data, keyword);
                }
            }
        }
    }

    /**
     * 返回氚框视图的目标视图：Activity 的内容视图或 Fragment 的视图，都没有时为页面视图层
     *
     * @param uiObj 对象, 如activity、fragment
     * @param view  页面视图层
     * @return 氚框视图的目标视图
     */
    protected View getTargetViewForTrickView(Object uiObj, TrickFrameLayout view) {
        View contentView = null;
        if (uiObj instanceof AppCompatActivity) {
            contentView = ((AppCompatActivity) uiObj).getWindow() == null ? null : (
                    (AppCompatActivity) uiObj).getWindow()
                    .findViewById(android.R.id.content);
        }

        if (uiObj instanceof Fragment) {
            contentView = ((Fragment) uiObj).getView();
        }

        // Falls back to the layer itself when the activity has no window or content view, or the
        // fragment has no view yet.
        return contentView == null ? view : contentView;
    }

    /**
     * 根据配置数据，判断在uiObj界面是否需要显示氚框
     *
     * @param uiObj   Fragment、Activiy等对象
     * @param content 配置数据
     * @param keyword 搜索关键字
     * @return true 表示氚框能显示, false则表示不显示
     */
    protected abstract boolean beforeApplyDataToWebView(Object uiObj, T content, String keyword);

    /**
     * 配置数据应该如何加载到WebView里，以及设置WebView特定属性
     *
     * @param uiObj   对应 name 的对象，界面Fragment、Activiy等对象
     * @param webView 界面对应的显示氚框的WebView
     * @param content 配置数据
     * @param keyword 搜索关键字
     */
    protected abstract void applyDataToWebView(Object uiObj, TrickWebView webView, T content,
                                               String keyword);

    /**
     * 根据界面名称获取配置数据
     *
     * @param name 界面名称
     * @return 对应 name 的界面显示氚框的配置数据，若无配置则返回null
     */
    protected abstract T getDataFromPageName(String name);

    /**
     * 设置界面名称与氚框的配置数据
     *
     * @param name 界面名称
     * @param data 配置数据
     */
    protected abstract void setData(String name, T data);
}
