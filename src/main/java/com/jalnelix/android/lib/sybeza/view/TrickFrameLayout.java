/*
 * Hosts overlay views (web views and image pop-ups) inside a frame layout, each keyed by a string
 * tag and tied by weak reference to a target view elsewhere in the page. addWebView and
 * addImageView build the child, insert it at index 0 below a top margin taken from the decor view,
 * and record it in viewCache. On every pre-draw, updateView shows or hides each child by its
 * target's visibility and shifts it horizontally to the target's screen x, dropping entries whose
 * target was collected. Global layout changes call updateConfig at most once per
 * CONFIG_UPDATE_TIME ms, and that call asks SybeZa to refresh the overlays for this layout.
 * Activity lifecycle calls are forwarded to the cached web views, and detaching from the window
 * unregisters the listeners and destroys every child.
 */
package com.jalnelix.android.lib.sybeza.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.delegate.WDTrickDelegate;
import com.jalnelix.android.lib.sybeza.view.impl.WDTrickViewListener;
import com.jalnelix.android.wdb.webview.util.WebViewHookUtil;
import com.qualator.lib.webview.WDWebX5;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrickFrameLayout extends FrameLayout {
    /**
     * Gates onGlobalLayout so no config refresh runs while the activity is not resumed; written
     * only by setActivityResumed.
     */
    protected boolean isActivityResumed = false;
    /**
     * Web views are stored under the plain tag and image views under tag + "image", so one tag can
     * hold one of each at the same time.
     */
    Map<String, ViewContact> viewCache = new HashMap<>();
    private List<Long> showList = new ArrayList<>();
    private List<String> showPageList = new ArrayList<>();
    /**
     * Scratch list reused by updateView to collect stale tags, which are removed only after
     * iterating the key set.
     */
    List<String> deleteTagCache = new ArrayList<>();
    /**
     * Reused by updateView on every pre-draw pass to receive the target's global visible
     * rectangle.
     */
    Rect aimViewRect = new Rect();

    public TrickFrameLayout(Context context) {
        super(context);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TrickFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TrickWebView addWebView(String tag, View aimView) {
        return addWebView(tag, aimView, false);
    }

    /**
     * With isFromPreload false an existing entry for the tag is returned unchanged; with true it
     * is destroyed and rebuilt. Returns null, adding nothing, when the web view cannot be
     * constructed.
     */
    public TrickWebView addWebView(String tag, View aimView, boolean isFromPreload) {
        if (getViewCache().containsKey(tag)) {
            if (!isFromPreload) {
                return (TrickWebView) getViewCache().get(tag).childView;
            } else {
                removeTrickView(tag);
            }
        }
        TrickWebView trickWebView = createTrickWebView();
        if (trickWebView == null) {
            return null;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Top margin comes from the top padding of the decor view's first child; it stays 0 when
        // the context is not an Activity or has no window.
        int stateBarHeight = 0;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            View content = (activity.getWindow() != null) ? activity.getWindow().getDecorView() : null;
            if (content instanceof ViewGroup) {
                stateBarHeight = ((ViewGroup) content).getChildAt(0).getPaddingTop();
            }
        }
        if (judgeIsHomePage(tag, aimView)) {
            // Bottom margin is 49 dp converted to pixels and rounded, e.g. density 3.0 gives 49 *
            // 3 + 0.5 = 147.5, cast to 147 px.
            lp.setMargins(0, stateBarHeight, 0, (int) (49f * getResources().getDisplayMetrics().density + 0.5f));
        } else {
            lp.setMargins(0, stateBarHeight, 0, 0);
        }
        // Index 0 places the overlay beneath the existing children, so it is drawn first.
        addView(trickWebView, 0, lp);
        ViewContact viewContact = new ViewContact<TrickWebView>();
        viewContact.childView = trickWebView;
        // Held weakly so the overlay does not keep the target alive; updateView prunes the entry
        // once the reference clears.
        viewContact.aimView = new WeakReference<>(aimView);
        getViewCache().put(tag, viewContact);

        return trickWebView;
    }

    public TrickImageView addImageView(String tag, View aimView, BuyerSybeZaConfig.Action trickImage) {
        return addImageView(tag, aimView, trickImage, false);
    }

    /**
     * Cache key is the tag plus "image", e.g. "home" becomes "homeimage"; isFromPreload acts as in
     * addWebView.
     */
    public TrickImageView addImageView(String tag, View aimView, final BuyerSybeZaConfig.Action action, boolean isFromPreload) {
        if (getViewCache().containsKey(tag + "image")) {
            if (!isFromPreload) {
                return (TrickImageView) getViewCache().get(tag + "image").childView;
            } else {
                removeTrickView(tag + "image");
            }
        }
        final TrickImageView trickImageView = createTrickImageView(action, tag);
        if (trickImageView == null) {
            return null;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int stateBarHeight = 0;
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            View content = (activity.getWindow() != null) ? activity.getWindow().getDecorView() : null;
            if (content instanceof ViewGroup) {
                stateBarHeight = ((ViewGroup) content).getChildAt(0).getPaddingTop();
            }
        }

        // judgeIsHomePage receives the raw tag, not the suffixed cache key.
        if (judgeIsHomePage(tag, aimView)) {
            lp.setMargins(0, stateBarHeight, 0, (int) (49f * getResources().getDisplayMetrics().density + 0.5f));
        } else {
            lp.setMargins(0, stateBarHeight, 0, 0);
        }
        addView(trickImageView, 0, lp);
        ViewContact<TrickImageView> viewContact = new ViewContact<TrickImageView>();
        viewContact.childView = trickImageView;
        viewContact.aimView = new WeakReference<>(aimView);
        getViewCache().put(tag + "image", viewContact);

        return trickImageView;
    }

    /**
     * A Resources.NotFoundException triggers one rebuild with the application context; any other
     * RuntimeException triggers one retry with the same context, and null is returned if that
     * retry also throws.
     */
    private TrickImageView createTrickImageView(final BuyerSybeZaConfig.Action action, final String tag) {
        TrickImageView trickImageView = null;
        try {
            trickImageView = createImageView(action, getContext(), tag);
        } catch (RuntimeException e) {
            if (e instanceof Resources.NotFoundException) {
                trickImageView = createImageView(action, getContext().getApplicationContext(), tag);
            } else {
                try {
                    trickImageView = createImageView(action, getContext(), tag);
                } catch (Exception e1) {
                    return null;
                }
            }
        }
        trickImageView.setVisibility(VISIBLE);
        return trickImageView;
    }

    private TrickImageView createImageView(final BuyerSybeZaConfig.Action action, Context context, final String tag) {
        // An empty location type defaults to "center"; center builds a TrickWindowView, anything
        // else a TrickPopView.
        String locationType = action.getLocationType();
        if (TextUtils.isEmpty(action.getLocationType())) {
            locationType = "center";
        }

        // The "load_success" event is reported before the view is built, with the popup flag true
        // only for the center type.
        trickWindowView(tag, action, locationType.equals("center"), "load_success");

        return locationType.equals("center") ? createWindowView(action, context, tag) : createPopView(action, context, tag);

    }

    /**
     * Closing or opening the pop view reports with the floating-layer action name and detaches the
     * view; its cache entry stays until removeTrickView, destroy or pruning removes it.
     */
    private TrickPopView createPopView(final BuyerSybeZaConfig.Action action, Context context, final String tag) {
        TrickPopView trickImageView;
        trickImageView = new TrickPopView(context);
        trickImageView.setBackgroundImage(action.getImg());
        trickImageView.setCloseImage(R.drawable.wdb_sybeza_close_pop);
        trickImageView.setActId(action.getActId());
        TrickPopView finalTrickImageView = trickImageView;
        finalTrickImageView.setWdTrickViewListener(new WDTrickViewListener() {
            @Override
            public void onClose() {
                trickWindowView(tag, action, false, "page_hidden");
                removeView(finalTrickImageView);
            }

            @Override
            public void onOpen() {
                // Navigation, the click report and the hidden report happen only when a jump URL
                // is set; the view is detached either way.
                if (action.getPicJumpUrl() != null) {
                    Nav.from(getContext())
                            .toUri(action.getPicJumpUrl());
                    trickJumpUrl(false, action);
                    trickWindowView(tag, action, false, "page_hidden");
                }
                removeView(finalTrickImageView);
            }
        });
        trickImageView.setVisibility(VISIBLE);
        return trickImageView;
    }

    private TrickWindowView createWindowView(final BuyerSybeZaConfig.Action action, Context context, final String tag) {
        TrickWindowView trickImageView;
        trickImageView = new TrickWindowView(context);
        trickImageView.setBackgroundImage(action.getImg());
        trickImageView.setActId(action.getActId());
        trickImageView.setCloseImage(R.drawable.wdb_sybeza_close_window);
        TrickWindowView finalTrickImageView = trickImageView;
        finalTrickImageView.setWdTrickViewListener(new WDTrickViewListener() {
            @Override
            public void onClose() {
                // Same listener shape as the pop view, but every report from the window view
                // passes the popup flag true.
                trickWindowView(tag, action, true, "page_hidden");
                removeView(finalTrickImageView);
            }

            @Override
            public void onOpen() {
                if (action.getPicJumpUrl() != null) {
                    Nav.from(getContext())
                            .toUri(action.getPicJumpUrl());
                    trickJumpUrl(true, action);
                    trickWindowView(tag, action, true, "page_hidden");
                }
                removeView(finalTrickImageView);
            }
        });
        trickImageView.setVisibility(VISIBLE);
        return trickImageView;
    }

    /**
     * 点击跳转地址
     */
    private void trickJumpUrl(boolean pop, BuyerSybeZaConfig.Action action) {
        // Builds the click-event parameters; the action name is "rs_popup" when pop is true and
        // "rs_floatinglayer" otherwise.
        Map<String, String> map = new HashMap<>();
        map.put("toUrl", action.getPicJumpUrl());
        if (pop) {
            map.put("actionName", "rs_popup");
        } else {
            map.put("actionName", "rs_floatinglayer");
        }
        if (action != null) {
            map.put("actId", action.getUniqueCode() + "");
            map.put("locType", action.getLocationType());
            map.put("materialId", action.getMaterialId() + "");
            map.put("materialKey", action.getMaterialKey());
            map.put("source", action.getSource());
        }
        WDUT.commitClickEvent("trick", map);
    }

    /**
     * 上报触发次数
     */
    private void trickWindowView(final String page, final BuyerSybeZaConfig.Action tricksVO, boolean pop, String arg1) {
        // Sends event 7001 with arg1 naming the stage ("load_success" or "page_hidden") and the
        // tag as the page; empty values are left out of the parameters.
        final HashMap<String, String> params = new HashMap<>();
        if (null != tricksVO) {
            putNotNullString(params, "keyword", tricksVO.getKeyword());
            putNotNullString(params, "url", tricksVO.getUrl());
            putNotNullString(params, "actId", tricksVO.getUniqueCode() + "");
            putNotNullString(params, "locType", tricksVO.getLocationType());
            putNotNullString(params, "materialId", tricksVO.getMaterialId() + "");
            putNotNullString(params, "materialKey", tricksVO.getMaterialKey());
            putNotNullString(params, "source", tricksVO.getSource());
            putNotNullString(params, "toUrl", tricksVO.getPicJumpUrl());
        }
        if (pop) {
            params.put("actionName", "rs_popup");
        } else {
            params.put("actionName", "rs_floatinglayer");
        }
        // The current page is attached as topPage only when the action's configured page counts as
        // all pages for WDTrickDelegate.isAllPage.
        if (null != tricksVO && WDTrickDelegate.isAllPage(tricksVO.getConfigPage())) {
            putNotNullString(params, "topPage", WDUT.getCurPage());
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setArg1(arg1)
                .setPage(page)
                .setArgs(params)
                .setEventId(7001));
    }

    private void putNotNullString(HashMap<String, String> map, String key, String value) {
        // Null and empty strings are both skipped, so such keys are absent rather than mapped to
        // empty values.
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public Set<String> getTags() {
        // Live key set of the cache, including the "image"-suffixed keys of image views.
        return viewCache.keySet();
    }

    /**
     * 设置当前activity的状态
     */
    public void setActivityResumed(boolean activityResumed) {
        // Passing false still flags every child for reload; only true also resumes the web view
        // lifecycles.
        isActivityResumed = activityResumed;
        setAllViewReload(activityResumed);
    }

    /**
     * activity生命周期onPause，用于webView的onPause()
     */
    public void onActivityPaused() {
        setAllViewPaused();
    }

    /**
     * activity生命周期onStop，用于webView的onStop()
     */
    public void onActivityStopped() {
        setAllViewStopped();
    }

    public boolean isActivityResumed() {
        return isActivityResumed;
    }

    /**
     * 返回tag对应的webview
     */
    public View getView(String tag) {
        // Image views must be looked up with the "image"-suffixed key.
        if (viewCache.containsKey(tag)) {
            return viewCache.get(tag).childView;
        }
        return null;
    }

    public Map<String, ViewContact> getViewCache() {
        return viewCache;
    }

    /**
     * 移除tag对应的webview
     */
    public void removeTrickView(String tag) {
        // Detaches the child, calls its destroy, then drops the key; an unknown tag does nothing.
        if (viewCache.containsKey(tag)) {
            ViewContact<View> viewContact = viewCache.get(tag);
            removeView(viewContact.childView);
            if (viewContact.childView instanceof TrickWebView) {
                ((TrickWebView) viewContact.childView).destroy();
            } else if (viewContact.childView instanceof TrickImageView) {
                ((TrickImageView) viewContact.childView).destroy();
            }
            viewCache.remove(tag);
        }
    }

    /**
     * 销毁当前所有的webview
     */
    public void destroy() {
        // Every child is detached and destroyed before the map is cleared, and any pending
        // throttled config update is cancelled.
        for (ViewContact<View> viewContact : viewCache.values()) {
            removeView(viewContact.childView);
            if (viewContact.childView instanceof TrickWebView) {
                ((TrickWebView) viewContact.childView).destroy();
            } else if (viewContact.childView instanceof TrickImageView) {
                ((TrickImageView) viewContact.childView).destroy();
            }
        }
        viewCache.clear();
        removeCallbacks(updateConfigRunnable);
    }

    /**
     * 将所有视图标记为新视图
     */
    public void setAllViewNew() {
        // Sets the new flag on every cached web view and image view; an empty cache returns at
        // once.
        if (getViewCache() == null || getViewCache().isEmpty()) {
            return;
        }
        for (ViewContact<View> view : getViewCache().values()) {
            if (view != null && view.childView != null) {
                if (view.childView instanceof TrickWebView) {
                    TrickWebView trickWebView = (TrickWebView) view.childView;
                    trickWebView.setNew(true);
                } else if (view.childView instanceof TrickImageView) {
                    TrickImageView trickImageView = (TrickImageView) view.childView;
                    trickImageView.setNew(true);
                }
            }
        }
    }

    /**
     * 设置重新加载的flag
     * 每次resume的时候重新加载webview
     */
    public void setAllViewReload(boolean activityResumed) {
        if (getViewCache() == null || getViewCache().isEmpty()) {
            return;
        }
        for (ViewContact<View> view : getViewCache().values()) {
            if (view != null && view.childView != null) {
                if (view.childView instanceof TrickWebView) {
                    TrickWebView trickWebView = (TrickWebView) view.childView;
                    // A web view without a lifecycle gets neither the reload flag nor onResume,
                    // while image views are always flagged.
                    if (trickWebView.getLifeCycle() != null) {
                        trickWebView.setShouldReload(true);
                        if (activityResumed) {
                            trickWebView.getLifeCycle().onResume();
                        }
                    }
                } else if (view.childView instanceof TrickImageView) {
                    TrickImageView trickImageView = (TrickImageView) view.childView;
                    trickImageView.setShouldReload(true);
                }
            }
        }
    }

    /**
     * activity生命周期onPause，用于webView的onPause()
     */
    public void setAllViewPaused() {
        if (getViewCache() == null || getViewCache().isEmpty()) {
            return;
        }
        // Only web views with a lifecycle are paused; image views are left untouched.
        for (ViewContact<View> view : getViewCache().values()) {
            if (view != null && view.childView != null) {
                if (view.childView instanceof TrickWebView) {
                    TrickWebView trickWebView = (TrickWebView) view.childView;
                    if (trickWebView.getLifeCycle() != null) {
                        trickWebView.getLifeCycle().onPause();
                    }
                }
            }
        }
    }

    /**
     * activity生命周期onStop，用于webView的onStop()
     */
    public void setAllViewStopped() {
        if (getViewCache() == null || getViewCache().isEmpty()) {
            return;
        }
        for (ViewContact<View> view : getViewCache().values()) {
            if (view != null && view.childView != null) {
                if (view.childView instanceof TrickWebView) {
                    // Mirrors setAllViewPaused, calling onStop instead.
                    TrickWebView trickWebView = (TrickWebView) view.childView;
                    if (trickWebView.getLifeCycle() != null) {
                        trickWebView.getLifeCycle().onStop();
                    }
                }
            }
        }
    }

    /**
     * Uses the same fallback as createTrickImageView but reports each failure through
     * WebViewHookUtil, records the start time on the view, and in debug builds logs how long
     * construction took.
     */
    protected TrickWebView createTrickWebView() {
        long startCreateTime = System.currentTimeMillis();
        TrickWebView trickWebView = null;
        try {
            trickWebView = new TrickWebView(getContext());
        } catch (RuntimeException e) {
            if (e instanceof Resources.NotFoundException) {
                trickWebView = new TrickWebView(getContext().getApplicationContext());
            } else {
                WebViewHookUtil.reportWebViewIssue("WebViewCrash", "exception", e.getMessage());
                try {
                    //再进行重试一次
                    trickWebView = new TrickWebView(getContext());
                } catch (Exception e1) {
                    WebViewHookUtil.reportWebViewIssue("WebViewCrash2", "exception", e1.getMessage());
                    return null;
                }
            }
        }
        trickWebView.setWebViewInitStartTime(startCreateTime);
        long createTime = System.currentTimeMillis() - startCreateTime;
        if (BPluginDebugUtil.isDebug()) {
            Log.e("WDWebView_Create", "WebView create time:" + createTime
                    + ";tbs_webview_create_count:" + WDWebX5.getInstance().getCreateTimes()
                    + ";tbs_webview_core:" + WDWebX5.getInstance().getCurrentWebViewType());
        }
        return trickWebView;
    }

    /**
     * Minimum interval in milliseconds between two config refreshes.
     */
    protected static final long CONFIG_UPDATE_TIME = 1000;

    /**
     * 绘制前回调，更新视图的位置和可见性
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Returning true lets the draw go ahead after positions and visibility are updated.
            updateView();
            return true;
        }
    };

    /**
     * ViewTree发生改变的回调
     */
    protected ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (!isActivityResumed) {
                return;
            }
            // Throttle: if the last update was 300 ms ago, delta is 300 and the runnable is posted
            // for 700 ms later; removeCallbacks first keeps at most one pending. A delta over 1000
            // refreshes at once.
            long now = System.currentTimeMillis();
            long delta = now - lastUpdateTime;
            if (delta > CONFIG_UPDATE_TIME) {
                updateConfig();
            } else {
                removeCallbacks(updateConfigRunnable);
                postDelayed(updateConfigRunnable, CONFIG_UPDATE_TIME - delta);
            }
        }
    };
    protected long lastUpdateTime;
    /**
     * 此处用来做检测是否需要更新配置信息
     */
    protected Runnable updateConfigRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the interval again because updateConfig may have run from another path since
            // the post.
            if (System.currentTimeMillis() - lastUpdateTime >= CONFIG_UPDATE_TIME) {
                updateConfig();
            }
        }
    };

    protected void registerListener() {
        // Added on attach and removed on detach, so per-frame updates run only while the layout is
        // in a window.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    protected void unregisterListener() {
        this.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        this.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
        // Destroying on detach means a reattached layout starts with an empty cache.
        destroy();
    }

    private void updateView() {
        // Cleared each pass so stale tags from the previous frame are not removed twice.
        deleteTagCache.clear();
        for (String tag : viewCache.keySet()) {
            ViewContact viewContact = viewCache.get(tag);
            // An entry is dropped when its target has been collected or its child is null.
            final View aimView = (View) viewContact.aimView.get();
            //如果viewContact的某个元素被回收了, 则移除viewCache中的tag
            if (aimView == null || viewContact.childView == null) {
                deleteTagCache.add(tag);
                continue;
            }

            //控制可见性
            if (aimView.getGlobalVisibleRect(aimViewRect) &
                    aimView.getVisibility() == View.VISIBLE &
                    ViewCompat.isAttachedToWindow(aimView) &
                    aimViewRect.width() > 0) {
                if (viewContact.childView instanceof TrickWebView) {
                    ((TrickWebView) viewContact.childView).enable();
                } else if (viewContact.childView instanceof TrickImageView) {
                    ((TrickImageView) viewContact.childView).setVisibility(VISIBLE);
                }
                // Only horizontal position follows the target; the vertical position is set by the
                // layout margins.
                int offset = getOffsetLeftOfScreen(aimView);
                viewContact.childView.setTranslationX(offset);
            } else {
                // Hidden web views are disabled rather than detached, and image views become
                // INVISIBLE, so both keep their state.
                if (viewContact.childView instanceof TrickWebView) {
                    ((TrickWebView) viewContact.childView).disable();
                } else if (viewContact.childView instanceof TrickImageView) {
                    ((TrickImageView) viewContact.childView).setVisibility(INVISIBLE);
                }
            }
        }

        //剔除被回收的View
        for (String tag : deleteTagCache) {
            ViewContact viewContact = viewCache.get(tag);
            viewCache.remove(tag);
            removeView(viewContact.childView);
            if (viewContact.childView instanceof TrickWebView) {
                ((TrickWebView) viewContact.childView).destroy();
            }
        }
    }

    /**
     * Sums left + translationX - scrollX up the parent chain until the parent is no longer a View.
     * E.g. target left 100 with scroll 0, parent left 0 scrolled by 40: 100 + (0 - 40) = 60, then
     * truncated to int.
     */
    private int getOffsetLeftOfScreen(View aimView) {
        float offsetLeftOfScreen = 0;
        do {
            //减去移动的偏移量
            float offset = aimView.getLeft() + aimView.getTranslationX() - aimView.getScrollX();
            offsetLeftOfScreen += offset;
            ViewParent viewParent = aimView.getParent();
            aimView = (View) (viewParent != null && viewParent instanceof View ? (View) viewParent : null);
        } while (null != aimView);

        return (int) offsetLeftOfScreen;
    }

    /**
     * 用于更新配置信息
     */
    public void updateConfig() {
        // The timestamp is set even when detached, so a refresh skipped for that reason still
        // counts toward the throttle.
        lastUpdateTime = System.currentTimeMillis();
        if (ViewCompat.isAttachedToWindow(this)) {
            SybeZa.INSTANCE.updateTrickViewByView(this);
        }
        // Cancels a pending throttled refresh that this call has already covered.
        removeCallbacks(updateConfigRunnable);
    }

    private boolean judgeIsHomePage(String tag, View attchTarget) {
        // "home" matches only when the target is not the content root; "follow", "message", "cart"
        // and "me" match whatever the target is.
        if (attchTarget.getId() != android.R.id.content && "home".equals(tag)) {
            return true;
        } else if ("follow".equals(tag)) {
            return true;
        } else if ("message".equals(tag)) {
            return true;
        } else if ("cart".equals(tag)) {
            return true;
        } else if ("me".equals(tag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回已显示的IdList
     */
    public List<Long> getShowList() {
        // Returns the live list, so changes by the caller affect this layout.
        return showList;
    }

    public void setShowList(List<Long> showList) {
        // Replaces the reference, so later add and remove calls change the caller's list.
        this.showList = showList;
    }

    public void addShowId(Long id) {
        showList.add(id);
    }

    public void removeShowId(Long id) {
        // Because id is a Long, List.remove(Object) is chosen, removing the first equal element
        // rather than an index.
        showList.remove(id);
    }

    public void clearShowList() {
        showList.clear();
    }

    /**
     * 返回已显示的ShowPageList
     */
    public List<String> getShowPageList() {
        return showPageList;
    }

    public void setShowPageList(List<String> showList) {
        // Replaces the reference, as setShowList does.
        this.showPageList = showList;
    }

    public void addShowPage(String id) {
        showPageList.add(id);
    }

    public void removeShowPage(String id) {
        // Removes the first equal string; a missing one leaves the list unchanged.
        showPageList.remove(id);
    }

    public void clearShowPageList() {
        showPageList.clear();
    }
}
