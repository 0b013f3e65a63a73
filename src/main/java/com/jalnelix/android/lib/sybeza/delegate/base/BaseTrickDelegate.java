/*
 * Base for delegates that lay trick views, either web views or template images, over an activity's
 * window and keep them in line with the current config. injectTrickView appends a TrickFrameLayout
 * to the decor view and registers a login and redirect receiver, and destroyTrickView removes
 * both. updateTrickViewByConfig and matchKeyword resolve a config through the subclass hook
 * beforeApplyDataToWebView, then keep, reload or rebuild the view stored under the page name and
 * hand new views to applyDataToView. Two failed view creations set forbidden, after which
 * matchKeyword returns at once.
 */
package com.jalnelix.android.lib.sybeza.delegate.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.sybeza.view.ViewContact;
import com.jalnelix.login.constants.LoginConstants;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTrickDelegate<T> extends EmptyLifecycleCallbackDelegate {

    /**
     * Set once failedTime reaches 2; both createView and matchKeyword count null views from the
     * layout toward it.
     */
    protected boolean forbidden = false;
    protected int failedTime = 0;

    /**
     * Fragments and activities are named through WDUT and any other object by its simple class
     * name; only the part after the last dot is kept, so "com.x.HomeFragment" becomes
     * "HomeFragment".
     */
    protected String getTrickPageName(Object targetPage) {
        String name;
        if (targetPage instanceof Fragment) {
            name = WDUT.getPageName((Fragment) targetPage);
        } else if (targetPage instanceof Activity) {
            name = WDUT.getPageName((Activity) targetPage);
        } else {
            name = targetPage.getClass().getSimpleName();
        }
        if (!TextUtils.isEmpty(name) && name.contains(".")) {
            String[] split = name.split("\\.");
            name = split[split.length - 1];
        }
        return name;
    }

    /**
     * 新老视图兼容的处理
     *
     * @param targetPage 目标页面
     */
    protected boolean solvePager(final TrickFrameLayout trickFrameLayout, Object targetPage) {
        // A web view is stored under the page name and an image view under the page name plus
        // "image"; the image key is checked first.
        final String trickPageName = getTrickPageName(targetPage);
        View targetView = trickFrameLayout.getView(trickPageName + "image");
        if (targetView == null) {
            targetView = trickFrameLayout.getView(trickPageName);
        }
        // The keyword is the tag that matchKeyword set on a web view it created, or null.
        String keyword = targetView == null ? null : (String) targetView.getTag(R.id.wdb_sybeza_search_keyword);
        // The config is resolved before any branch, so the hook runs even when an existing view is
        // kept unchanged.
        T config = beforeApplyDataToWebView(trickPageName, keyword, trickFrameLayout);
        if (targetView != null) {
            if (targetView instanceof TrickWebView) {
                TrickWebView existWebView = (TrickWebView) targetView;
                // A web view that has a url and is not marked new is kept; it reloads only when it
                // is flagged and its url carries reload=1, and the flag is cleared so the reload
                // runs once.
                if (!TextUtils.isEmpty(existWebView.getOriginUrl()) && !existWebView.isNew()) {
                    // 已有页面不是新的，按需重新加载
                    if (existWebView.isShouldReload()) {
                        String originUrl = existWebView.getOriginUrl();
                        ArrayMap<String, String> params = Urls.getEncodeParams(originUrl, true);
                        if ("1".equals(params.get("reload"))) {
                            existWebView.loadTrickUrl(originUrl, params, true);
                            existWebView.setShouldReload(false);
                        }
                    }
                    return !isHide(existWebView);
                }
                // A web view marked new is rebuilt: when the action now uses the new template,
                // both keys are removed so createView can put an image view in its place.
                if (config instanceof BuyerSybeZaConfig.Action) {
                    BuyerSybeZaConfig.Action action = (BuyerSybeZaConfig.Action) config;
                    if (action.isTemplateNew()) {
                        //新老模版有切换交给createView处理view
                        trickFrameLayout.removeTrickView(trickPageName);
                        trickFrameLayout.removeTrickView(trickPageName + "image");
                        createView(action, trickFrameLayout, trickPageName, targetPage, keyword);
                        return true;
                    }
                    //新老模板类型没有变化，可以用老版本来刷新
                    if (config != null) {
                        createView((BuyerSybeZaConfig.Action) config, trickFrameLayout, trickPageName, targetPage, keyword);
                    }
                }
                // The return value tells updateTrickViewByConfig whether the page was handled;
                // true skips the fragment pass.
                return config != null;
            } else if (targetView instanceof TrickImageView && config instanceof BuyerSybeZaConfig.Action) {
                TrickImageView trickImageView = (TrickImageView) targetView;
                if (!trickImageView.isNew()) {
                    return !isHide(trickImageView);
                } else {
                    BuyerSybeZaConfig.Action action = (BuyerSybeZaConfig.Action) config;
                    if (action.isTemplateNew()) {
                        // When the jump url (null read as "") and actId still match the image
                        // view, it is only made visible again instead of being rebuilt.
                        if (safeText(action.getPicJumpUrl()).equals(trickImageView.getOriginUrl()) && action.getActId() == trickImageView.getActId()) {
                            //前后一样就只改显示
                            View imageView = trickFrameLayout.getView(trickPageName + "image");
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            //否则移除旧视图并重新创建
                            trickFrameLayout.removeTrickView(trickPageName);
                            trickFrameLayout.removeTrickView(trickPageName + "image");
                            createView(action, trickFrameLayout, trickPageName, targetPage, keyword);
                        }
                        return true;
                    } else {
                        //模版类型变了，要重新生成
                        trickFrameLayout.removeTrickView(trickPageName + "image");
                        trickFrameLayout.removeTrickView(trickPageName);
                        createView(action, trickFrameLayout, trickPageName, targetPage, keyword);
                        return !isHide(trickImageView);
                    }
                }
            }
            return config != null;
        }
        // With no existing view, one is created only when the config is an Action; the return
        // value still reflects whether any config was found.
        if (config instanceof BuyerSybeZaConfig.Action) {
            createView((BuyerSybeZaConfig.Action) config, trickFrameLayout, trickPageName, targetPage, keyword);
        }
        return config != null;
    }

    protected String safeText(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * A view counts as shown when bit 1 or bit 2 of its state is set; state 2 is shown, while
     * state 0 or 4 is hidden.
     */
    private boolean isHide(TrickImageView trickImageView) {
        return !((trickImageView.getState() & 1) == 1 ||
                (trickImageView.getState() & 2) == 2);
    }

    @SuppressWarnings("WeakerAccess")
    protected View createView(BuyerSybeZaConfig.Action config, TrickFrameLayout trickFrameLayout, String trickPageName, Object targetPage, String keyword) {
        // In app examine mode no view is created and failedTime is not increased.
        if (SybeZa.INSTANCE.isAppExamine()) {
            // 审核环境下，不显示动点资源
            return null;
        }
        View newView;
        // Template actions get an image view and all others a web view, both anchored to the view
        // chosen by getTargetViewForTrickView.
        if (config.isTemplateNew()) {
            newView = trickFrameLayout.addImageView(trickPageName, getTargetViewForTrickView(targetPage, trickFrameLayout), config);
        } else {
            newView = trickFrameLayout.addWebView(trickPageName, getTargetViewForTrickView(targetPage, trickFrameLayout));
        }
        if (newView != null) {
            // The page name tag is set before applyDataToView so the subclass can read it from the
            // new view.
            newView.setTag(R.id.wdb_sybeza_page_name, trickPageName);
            applyDataToView(targetPage, trickPageName, trickFrameLayout, newView, config, keyword);
        } else {
            failedTime++;
            if (failedTime >= 2) {
                forbidden = true;
            }
        }

        return newView;
    }

    private boolean isHide(TrickWebView trickWebView) {
        return !((trickWebView.getState() & 1) == 1 ||
                (trickWebView.getState() & 2) == 2);
    }

    /**
     * newConfig marks every cached view new, so solvePager rebuilds them instead of keeping them,
     * and removeDirtyPage runs only after the pages are processed. The layout's context is cast to
     * Activity, which holds for layouts made by createTrickFrameLayout.
     */
    @Override
    public void updateTrickViewByConfig(TrickFrameLayout trickFrameLayout, boolean newConfig) {
        if (newConfig) {
            // 配置有变，所有老页面都要检查一遍
            trickFrameLayout.setAllViewNew();
        }
        if (!solvePager(trickFrameLayout, (Activity) trickFrameLayout.getContext())) {
            solveFragments(trickFrameLayout);
        }

        if (newConfig) {
            removeDirtyPage(trickFrameLayout);
        }
    }

    /**
     * Fragment类型的页面
     */
    public void solveFragments(TrickFrameLayout trickFrameLayout) {
        if (trickFrameLayout == null) {
            return;
        }
        if (trickFrameLayout.getContext() instanceof FragmentActivity) {
            List<Fragment> fragmentList = ((FragmentActivity) trickFrameLayout.getContext()).getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment.getView() != null) {
                        if (!TextUtils.isEmpty(getTrickPageName(fragment))) {
                            solvePager(trickFrameLayout, fragment);
                        }
                    }
                }
            }
        }
    }

    @Override
    public TrickFrameLayout injectTrickView(AppCompatActivity activity) {
        if (activity == null) {
            return null;
        }
        View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup decorParent = (ViewGroup) decorView;
        TrickFrameLayout trickFrameLayout = createTrickFrameLayout(activity);
        View existChild = decorParent.getChildAt(0);
        ViewGroup.LayoutParams existParams = existChild.getLayoutParams();
        if (existParams != null) {
            decorParent.addView(trickFrameLayout, existParams);
        } else {
            decorParent.addView(trickFrameLayout);
        }
        registerBroadcast(activity, trickFrameLayout);
        return trickFrameLayout;
    }

    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        unregisterBroadcast(activity);
        View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (!(decorView instanceof ViewGroup)) {
            return;
        }
        ViewGroup decorParent = (ViewGroup) decorView;
        int childCount = decorParent.getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View child = decorParent.getChildAt(i);
            if (child instanceof TrickFrameLayout) {
                decorParent.removeView(child);
                break;
            }
        }
    }

    /**
     * Entries are added by injectTrickView and removed only by destroyTrickView.
     */
    private Map<AppCompatActivity, BroadcastReceiver> activityBroadcastMap = new HashMap<>();

    /**
     * Built once and shared by the receivers of all activities.
     */
    private IntentFilter loginFilter;

    private void registerBroadcast(AppCompatActivity activity, final TrickFrameLayout trickFrameLayout) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only TrickWebView children react: a matching redirect loads the decoded target
                // url and clears the stored redirect string, and a login or register broadcast
                // with code 5 only clears it.
                if (trickFrameLayout.getViewCache() == null || trickFrameLayout.getViewCache().isEmpty()) {
                    return;
                }
                for (ViewContact viewContact : trickFrameLayout.getViewCache().values()) {
                    if (viewContact.childView instanceof TrickWebView) {
                        TrickWebView trickWebView = (TrickWebView) viewContact.childView;
                        if (judgeShouldRedirect(intent, trickWebView)) {
                            String redirectTo = intent.getStringExtra("redirect");
                            trickWebView.loadUrl(URLDecoder.decode(redirectTo));
                            trickWebView.clearRedirectString();
                        } else if (LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(intent.getAction()) && intent.getIntExtra("code", 1) == 5) {
                            trickWebView.clearRedirectString();
                        }
                    }
                }
            }

            // True only for a redirect broadcast whose non-empty "redirect" extra equals the
            // redirect string held by this web view.
            private boolean judgeShouldRedirect(Intent intent, TrickWebView trickWebView) {
                boolean isRedirect = LoginConstants.ACTION_REDIRECT.equals(intent.getAction());
                if (isRedirect) {
                    String redirectTo = intent.getStringExtra("redirect");
                    return !TextUtils.isEmpty(redirectTo) && redirectTo.equals(trickWebView.getRedirectString());
                }
                return false;
            }
        };
        if (loginFilter == null) {
            loginFilter = new IntentFilter();
            loginFilter.addAction(LoginConstants.ACTION_REDIRECT);
            loginFilter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
            loginFilter.addAction(LoginConstants.ACTION_LOGOUT);
        }
        activityBroadcastMap.put(activity, receiver);
        activity.registerReceiver(receiver, loginFilter);
    }

    private void unregisterBroadcast(AppCompatActivity activity) {
        // Does nothing for an activity that was never injected or has already been cleaned up.
        if (!activityBroadcastMap.containsKey(activity) || activityBroadcastMap.get(activity) == null) {
            return;
        }
        BroadcastReceiver receiver = activityBroadcastMap.get(activity);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        activityBroadcastMap.remove(activity);
    }

    @Override
    public void matchKeyword(Object targetFragment, String keyword) {
        matchKeyword(targetFragment, keyword, false);
    }

    @Override
    public void matchKeyword(Object targetFragment, String keyword, boolean keepCurrent) {
        if (forbidden) {
            return;
        }
        String trickPageName = keepCurrent ? WDUT.getCurPage() : getTrickPageName(targetFragment);
        if (TextUtils.isEmpty(trickPageName)) {
            return;
        }
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(targetFragment);
        if (trickFrameLayout == null) {
            return;
        }
        T config = beforeApplyDataToWebView(trickPageName, keyword, trickFrameLayout);
        if (config != null) {
            TrickWebView newWebView = trickFrameLayout.addWebView(trickPageName, getTargetViewForTrickView(targetFragment, trickFrameLayout));
            if (newWebView != null) {
                newWebView.setTag(R.id.wdb_sybeza_search_keyword, keyword);
                if (config instanceof BuyerSybeZaConfig.Action) {
                    applyDataToView(targetFragment, trickPageName, trickFrameLayout, newWebView, (BuyerSybeZaConfig.Action) config, keyword);
                }
            } else {
                failedTime++;
                if (failedTime >= 2) {
                    forbidden = true;
                }
            }

        }
    }

    /**
     * Uses the activity's content view or the fragment's root view, and falls back to the layout
     * itself when neither is available.
     */
    protected View getTargetViewForTrickView(Object targetPage, final TrickFrameLayout trickFrameLayout) {
        View rootContainer = null;
        if (targetPage instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) targetPage;
            final Window window = activity.getWindow();
            if (window != null) {
                rootContainer = window.findViewById(android.R.id.content);
            }
        }
        if (targetPage instanceof Fragment) {
            rootContainer = ((Fragment) targetPage).getView();
        }
        return rootContainer != null ? rootContainer : trickFrameLayout;
    }

    /**
     * Subclasses can override this to supply their own layout type.
     */
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new TrickFrameLayout(activity);
    }

    /**
     * Returns the config to show for the page and keyword, or null when nothing should be shown.
     */
    protected abstract T beforeApplyDataToWebView(String trickPageName, String keyword, TrickFrameLayout trickFrameLayout);

    /**
     * Called after a config change once all pages have been processed.
     */
    protected abstract void removeDirtyPage(TrickFrameLayout trickFrameLayout);

    protected abstract void applyDataToView(Object targetPage, String trickPageName, TrickFrameLayout trickFrameLayout, View newView, BuyerSybeZaConfig.Action config, String keyword);
}
