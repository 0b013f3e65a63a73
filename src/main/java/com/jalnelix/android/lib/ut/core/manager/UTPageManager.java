/*
 * Tracks which Activity or Fragment page the user is on and builds click-event data from it.
 * Resume and pause lifecycle callbacks forward traceable pages to UtPageTracker, destroy removes
 * the page from the mPages stack and drops its cached extras, and restorePageProperties and
 * setCurrentPage record a page as stacked and current. Pages are matched throughout by
 * instanceValue, the toString of the Activity or Fragment. Shared state, namely the current and
 * previous page, the previous page name, the last clicked view and the page depth, is read when a
 * click event is built, and part of it is reset whenever SessionManager creates a session after
 * register() has run.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.app.SPMFragment;
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;
import com.jalnelix.android.lib.ut.IActivityPage;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.MapUtils;
import com.jalnelix.android.lib.ut.util.UriUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import melrelor.tracking2.UtEventFactory;
import melrelor.tracking2.UtPageTracker;

public class UTPageManager implements LifecycleListener {

    private static volatile UTPageManager sInstance;

    /**
     * Maps a fully qualified class name to the page name used by getActivityPageName and
     * getFragmentPageName when the page supplies no name of its own.
     */
    private Map<String, String> mPageNameTable = new HashMap<>();

    /**
     * Extra properties per instanceValue, accumulated by appendPropertyNow and copied into pages
     * by appendPropertyNow and setExtraPageProperty; an entry lives until that page's OnDestroy.
     */
    private Map<String, Map<String, String>> mUpdatePagePropertyTable = new HashMap<>();

    /**
     * Exact names from getClass().getName(); a subclass of a listed class is not filtered.
     */
    private Set<String> mFilterPageClassName = new HashSet<>();

    /**
     * Pages seen and not yet destroyed; lookups use a probe Page holding only instanceValue, so
     * they find an entry only if Page equality matches on that field.
     */
    private volatile Stack<Page> mPages = new Stack<>();

    /**
     * Reset to 0 on every new session; other code advances it through getAtomicPageDepth.
     */
    private AtomicInteger mPageDepth = new AtomicInteger(0);

    private volatile Page mCurrentPage;

    private volatile String mCurrentPageName = "";

    private volatile Page mPrePage;

    private volatile String mPrePageName = "";

    /**
     * Id of the last clicked view; each built click event reports it as the previous click and
     * then replaces it.
     */
    private volatile String mClickView = "";

    /**
     * Created lazily on the main looper by the first putExtraPageProperty call made off the main
     * thread.
     */
    private static volatile Handler mHandler;

    private ArrayList<IPageSwitchListener> mSwitchListener = new ArrayList<>();

    public static UTPageManager getInstance() {
        if (sInstance == null) {
            synchronized (UTPageManager.class) {
                if (sInstance == null) {
                    sInstance = new UTPageManager();
                }
            }
        }
        return sInstance;
    }

    private UTPageManager() {

    }

    /**
     * 注册事件监听
     */
    public void register() {
        // Each call adds another session listener; a new session restarts depth at 0 and empties
        // the previous page name.
        SessionManager.getInstance().addSessionListener(new SessionManager.SessionListener() {
            @Override
            public void onSessionCreated(String sessionId) {
                resetPageDepth();
                mPrePageName = "";
            }
        });
        AppLifecycleHelper.getInstance(WDUT.getApplication()).registerLifecycleListener(this);
    }

    /**
     * 取消注册事件监听
     */
    public void unregister() {
        AppLifecycleHelper.getInstance(WDUT.getApplication()).unregisterLifecycleListener(this);
    }

    /**
     * 过滤页面的className，低于{@link IForbidPage}的优先级
     *
     * @param className
     */
    public void addFilterPageClassName(String className) {

        if (TextUtils.isEmpty(className)) {
            return;
        }

        mFilterPageClassName.add(className);
    }

    /**
     * Null or empty names are ignored; a repeated pageName overwrites the earlier mapping.
     */
    public synchronized void setPageNameToMappingTable(String pageName, String reverseName) {

        if (TextUtils.isEmpty(pageName)) {
            return;
        }

        if (TextUtils.isEmpty(reverseName)) {
            return;
        }

        mPageNameTable.put(pageName, reverseName);
    }

    public synchronized String getPageNameFromMappingTable(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return null;
        }

        return mPageNameTable.get(pageName);
    }

    public synchronized void updatePageName(String instanceValue, String name) {

        if (TextUtils.isEmpty(instanceValue)) {
            return;
        }

        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (mPages.isEmpty()) {
            return;
        }

        Page temp = new Page();
        temp.instanceValue = instanceValue;

        // Finds the stacked page with the same instanceValue; when none exists, the rename is
        // dropped.
        int index = mPages.indexOf(temp);

        if (index == -1) {
            return;
        }

        Page page = mPages.get(index);
        page.name = name;

        // The current page may be a separate object from the stacked one, so its name and
        // mCurrentPageName are updated as well.
        if (mCurrentPage != null && mCurrentPage.instanceValue.equals(instanceValue)) {
            mCurrentPageName = name;
            if (mCurrentPage != null) {
                mCurrentPage.name = name;
            }
        }
    }


    /**
     * 生成点击事件的数据
     *
     * @param clickView
     * @param clickArgs
     * @param pageName
     * @param controlName
     * @return
     */
    public String generateClickEventV2(String clickView, JSONObject clickArgs, String pageName, String controlName) {

        // Reads the volatile field once, so the rest of the method uses one page even if another
        // thread switches pages meanwhile.
        Page currentPage = mCurrentPage;

        if (currentPage == null) {
            return "";
        }

        String curPageName = currentPage.name;
        JSONObject args;
        String properties = "";
        // A non-empty pageName replaces only the reported name; depth and properties still come
        // from the current page.
        if (!TextUtils.isEmpty(pageName)) {
            curPageName = pageName;
        }

        if (clickArgs != null) {
            args = clickArgs;
        } else {
            args = new JSONObject();
        }

        try {
            // Writes into the caller's clickArgs when one is given. Example: a current depth of 3
            // adds "dep":"3".
            args.put("dep", String.valueOf(currentPage.depth));
        } catch (Exception e) {
        }

        if (currentPage.properties != null && !currentPage.properties.isEmpty()) {
            properties = properties + MapUtils.mapToString(currentPage.properties);
        }

        // A null or empty controlName is sent as an empty string.
        String event = UtEventFactory.buildEvent(curPageName, clickView, mClickView, mPrePageName, args, properties, TextUtils.isEmpty(controlName) ? "" : controlName);
        mClickView = clickView;
        return event;
    }

    /**
     * 生成点击事件的数据
     *
     * @param clickView
     * @param clickArgs
     * @param pageChain   为空时使用当前页面
     * @param controlName
     * @return
     */
    public String generateClickEvent(String clickView, JSONObject clickArgs, Page pageChain, String controlName) {

        Page currentPage = mCurrentPage;
        // A non-null pageChain replaces the current page as the source of name, depth and
        // properties; with both null the result is an empty string.
        if (pageChain != null) {
            currentPage = pageChain;
        }

        if (currentPage == null) {
            return "";
        }

        JSONObject args;
        String properties = "";
        if (clickArgs != null) {
            args = clickArgs;
        } else {
            args = new JSONObject();
        }

        try {
            args.put("dep", String.valueOf(currentPage.depth));
        } catch (Exception e) {
        }

        if (currentPage.properties != null && !currentPage.properties.isEmpty()) {
            properties = properties + MapUtils.mapToString(currentPage.properties);
        }

        String event = UtEventFactory.buildEvent(currentPage.name, clickView, mClickView, mPrePageName, args, properties, TextUtils.isEmpty(controlName) ? "" : controlName);
        mClickView = clickView;
        return event;
    }

    /**
     * Activity隐藏时的回调
     *
     * @param activity
     */
    public void onActivityHide(Activity activity) {

        if (activity == null) {
            return;
        }

        // A probe page with only instanceValue set, used to find and remove the stacked entry for
        // this activity.
        Page _Page = new Page();
        _Page.instanceValue = activity.toString();

        if (mPages.contains(_Page)) {
            mPages.remove(_Page);
        }
    }

    /**
     * Fragment隐藏时的回调
     *
     * @param fragment
     */
    public void onFragmentHide(Fragment fragment) {

        if (fragment == null) {
            return;
        }

        Page _Page = new Page();
        _Page.instanceValue = fragment.toString();

        if (mPages.contains(_Page)) {
            mPages.remove(_Page);
        }
    }

    /**
     * 页面深度置为0（主要是用于新的会话开始时）
     */
    private void resetPageDepth() {
        mPageDepth.set(0);
    }

    /**
     * 判断是否需要过滤页面
     *
     * @param obj
     * @return
     */
    private boolean shouldNotTrace(Object obj) {
        // A class listed in mFilterPageClassName is skipped even if it does not implement
        // IForbidPage; a null object is never traced.
        return null == obj
                || obj instanceof IForbidPage
                || mFilterPageClassName.contains(obj.getClass().getName());
    }

    @Override
    public void lifecycleCallback(LifecycleState lifecycleState, Activity activity, Parameter parameter) {

        switch (lifecycleState) {
            case OnResume:
                if (shouldNotTrace(activity)) {
                    return;
                }
                UtPageTracker.enterActivityPage(activity);
                break;
            case OnPause:
                // A pause while no current page exists is ignored.
                if (shouldNotTrace(activity) || mCurrentPage == null) {
                    return;
                }
                UtPageTracker.leaveActivityPage(activity);
                break;
            // Cleanup runs for filtered pages too, since shouldNotTrace is not checked here.
            case OnDestroy:
                if (activity != null) {
                    UTPageManager.getInstance().removeExtraPageProperty(activity.toString());
                    UTPageManager.getInstance().onActivityHide(activity);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same rules as the activity callback, applied to fragments.
     */
    @Override
    public void lifecycleCallback(LifecycleState lifecycleState, Fragment fragment, Parameter parameter) {
        switch (lifecycleState) {
            case OnResume:
                if (shouldNotTrace(fragment)) {
                    return;
                }
                UtPageTracker.enterFragmentPage(fragment);
                break;
            case OnPause:
                if (shouldNotTrace(fragment) || mCurrentPage == null) {
                    return;
                }
                UtPageTracker.leaveFragmentPage(fragment);
                break;
            case OnDestroy:
                if (fragment != null) {
                    UTPageManager.getInstance().removeExtraPageProperty(fragment.toString());
                    UTPageManager.getInstance().onFragmentHide(fragment);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 查看mPages中是否已有该页面，
     * 如果没有出现则将页面压入堆栈，否则更新目前已缓存页面
     *
     * @param pages
     * @param prePageProperties
     */
    public void restorePageProperties(Page pages, Map<String, String> prePageProperties) {

        if (pages == null) {
            return;
        }

        try {
            // backTag records whether this page was already on the stack, that is, whether the
            // user came back to it.
            int index = mPages.indexOf(pages);
            boolean backTag = index > -1;

            if (index > -1) {

                // 已经缓存过该页面，需要更新页面参数

                Map<String, String> properties = mPages.get(index).properties;
                // The stored page's properties are merged into the incoming page, so values set on
                // the earlier visit carry over.
                if (properties != null && !properties.isEmpty()) {
                    setCurrentPageProperties(properties, pages);
                }

                try {

                    // 更新已缓存页面的启动时间和深度
                    mPages.elementAt(index).startTime = pages.startTime;
                    // The stacked entry keeps its identity but takes the new start time and depth;
                    // the incoming object itself is not pushed.
                    mPages.elementAt(index).depth = pages.depth;

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // First visit: the page takes its source page from mPrePageName and pre_button
                // from the last clicked view before it is pushed.
                if (pages.properties == null) {
                    pages.properties = new HashMap<>();
                }

                // 以前没有进入过这个页面
                pages.prePage = mPrePageName;
                pages.setSourcePage(String.valueOf(pages.getPrePage()));
                pages.properties.put("source_page", pages.getSourcePage());
                // String.valueOf turns a null click view into the text "null".
                pages.properties.put("pre_button", String.valueOf(mClickView));

                // 缓存这个页面
                mPages.push(pages);
            }

            // Example: a page already on the stack gets backtag "1", a new one "0"; the flag goes
            // on the incoming object, which for a returning page is not the stacked entry.
            Map<String, String> map = new HashMap<>(1);
            map.put("backtag", backTag ? "1" : "0");
            setCurrentPageProperties(map, pages);

            // Replaces rather than merges the previous page's properties on this page.
            if (prePageProperties != null && !prePageProperties.isEmpty()) {
                setPrePageProperties(prePageProperties, pages);
            }

        } catch (Exception e) {
            Logger2.log(e.getMessage());
        }
    }

    /**
     * 更新页面参数
     *
     * @param properties 参数对
     */
    @Deprecated
    public void setCurrentPageProperties(Map<String, String> properties) {
        if (properties == null) {
            return;
        }

        if (properties.isEmpty()) {
            return;
        }

        // Merges into the live current page; keys already present are overwritten.
        setCurrentPageProperties(properties, mCurrentPage);
    }

    /**
     * 指定更新页面的参数
     *
     * @param properties 需要更新的参数
     * @param page       需要被更新的页面
     */
    private void setCurrentPageProperties(Map<String, String> properties, Page page) {

        if (properties == null) {
            return;
        }

        if (properties.isEmpty()) {
            return;
        }

        if (page == null) {
            return;
        }

        if (page.properties == null) {
            page.properties = new HashMap<>();
        }

        page.properties.putAll(properties);
    }

    /**
     * 设置前一个页面的参数
     *
     * @param properties
     * @param page
     */
    private void setPrePageProperties(Map<String, String> properties, Page page) {

        if (properties == null) {
            return;
        }

        if (properties.isEmpty()) {
            return;
        }

        if (page == null) {
            return;
        }

        // Unlike setCurrentPageProperties, earlier entries are cleared, so only the latest map
        // remains.
        if (page.prePageProperties == null) {
            page.prePageProperties = new HashMap<>();
        } else {
            // 每次都是全量更新
            page.prePageProperties.clear();
        }

        page.prePageProperties.putAll(properties);
    }

    /**
     * 从{@link Intent}获取参数
     *
     * @param intent intent参数
     * @param params 用于回传参数的
     */
    public void receiveActivityParams(Intent intent, Map<String, String> params) {

        if (intent == null) {
            return;
        }

        // Results are written into the caller's map; keys from the URI query go in first and
        // bundle extras overwrite equal keys.
        Map<String, String> _Params = null != params ? params : new HashMap<>();
        receivePageExtras(intent.getExtras(), _Params, intent.getData());
    }

    /**
     * 从{@link Bundle}和URL提取参数
     *
     * @param bundle 携带参数的bundle
     * @param params 接收参数的载体
     * @param uri    intent uri
     */
    public void receivePageExtras(Bundle bundle, Map<String, String> params, Uri uri) {
        params = (null == params) ? new HashMap<String, String>() : params;

        /**
         * 优先从url中提取参数对
         */
        if (uri != null) {
            String url = uri.toString();
            Map<String, String> map = UriUtil.getQueryMap(url);
            if (null != map) {
                params.putAll(map);
            }
        }

        /**
         * 提取bundle中的参数信息
         */
        if (null != bundle) {
            Set<String> set = bundle.keySet();
            // When this marker key is present no bundle extra is copied, though query parameters
            // already added stay in params.
            if (set.contains("_wxappextendobject_extInfo")) { // 来自微信小程序的参数，不在此提取
                return;
            }

            for (String key : set) {
                Object o = bundle.get(key);
                // Example: extras {id=42, flag=true, tags=[a,b]} yield id "42" and flag "true";
                // the list is skipped.
                if (isAllowType(o)) {
                    params.put(key, String.valueOf(o));
                }
            }
        }
    }

    /**
     * 设置额外的参数到页面中
     *
     * @param properties properties的索引规则遵从{@link Activity} or {@link Fragment} instance_value
     *                   在上报时与{@link Activity} or {@link Fragment} instance_value相匹配才有效
     */
    public synchronized void putExtraPageProperty(final String instanceValue, final Map<String, String> properties) {

        if (TextUtils.isEmpty(instanceValue)) {
            return;
        }

        if (properties == null || properties.isEmpty()) {
            return;
        }

        // Table updates on this path run only on the main thread: directly when already there,
        // otherwise posted to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            appendPropertyNow(instanceValue, properties);
        } else {
            if (mHandler == null) {
                try {
                    mHandler = new Handler(Looper.getMainLooper());
                } catch (Throwable e) {
                    // ignore
                }
            }

            // If the handler could not be built, the properties are dropped without notice.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        appendPropertyNow(instanceValue, properties);
                    }
                });
            }
        }
    }

    private void appendPropertyNow(String instanceValue, Map<String, String> properties) {
        if (TextUtils.isEmpty(instanceValue)) {
            return;
        }
        if (properties == null || properties.isEmpty()) {
            return;
        }
        // Properties for one instance accumulate across calls; a repeated key keeps the newest
        // value.
        Map<String, String> cache = mUpdatePagePropertyTable.get(instanceValue);
        if (cache == null) {
            cache = new HashMap<>();
        }
        cache.putAll(properties);
        mUpdatePagePropertyTable.put(instanceValue, cache);

        // Only the live current page is updated now; other pages get these values when
        // setExtraPageProperty is called for them.
        Page originPage = getInstance().getOriginPage();
        //如果是当前页面，直接设置properties
        if (originPage != null && TextUtils.equals(instanceValue, originPage.instanceValue)) {
            if (originPage.properties == null) {
                originPage.properties = new HashMap<>();
            }
            // The whole cache is merged, not just the new properties, so the current page holds
            // every extra set for it so far.
            originPage.properties.putAll(cache);
        }
    }

    /**
     * 设置额外的参数到页面中
     *
     * @param page 需要更新的{@link Page}
     */
    public void setExtraPageProperty(String instanceValue, Page page) {

        if (TextUtils.isEmpty(instanceValue)) {
            return;
        }

        if (page == null) {
            return;
        }

        // Copies what putExtraPageProperty cached for this instance; nothing happens if none was
        // cached.
        Map<String, String> properties = mUpdatePagePropertyTable.get(instanceValue);
        if (properties == null || properties.isEmpty()) {
            return;
        }

        if (page.properties == null) {
            page.properties = new HashMap<>();
        }

        // Locks the page's own map so concurrent merges into the same page do not interleave.
        synchronized (page.properties) {
            page.properties.putAll(properties);
        }
    }

    /**
     * 移除缓存的属性
     *
     * @param instanceValue 实例索引值
     */
    public void removeExtraPageProperty(String instanceValue) {

        if (TextUtils.isEmpty(instanceValue)) {
            return;
        }

        // Called on OnDestroy so cached extras do not outlive their page.
        mUpdatePagePropertyTable.remove(instanceValue);
    }

    /**
     * 是否为合法的参数类型
     *
     * @param o 对象值
     * @return true or false
     */
    private boolean isAllowType(Object o) {
        // Only scalar values are accepted; receivePageExtras stores them through String.valueOf.
        return o != null
                && (o instanceof Number
                || o instanceof CharSequence
                || o instanceof Boolean
                || o instanceof Character);
    }

    /**
     * 获取之前点击的控件ID
     *
     * @return 控件ID
     */
    public String getClickView() {
        return mClickView;
    }

    /**
     * 获取上一个页面的名字
     *
     * @return 上一个页面的名字
     */
    public String getPrePageName() {
        return mPrePageName;
    }

    /**
     * 获取当前的页面的深度
     *
     * @return 当前的页面的深度
     */
    public int getPageDepth() {
        return mPageDepth.get();
    }

    /**
     * 获取当前的页面的名字
     *
     * @return 当前的页面的名字
     */
    public String getCurrentPageName() {
        return mCurrentPageName;
    }


    /**
     * 获取当前的页面的信息
     *
     * @return 当前的页面的信息
     */
    public Page getCurrentPage() {
        try {
            // Returns a clone, so callers cannot alter the tracked page; getOriginPage gives the
            // live object.
            if (mCurrentPage != null) {
                return (Page) mCurrentPage.clone();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取前一个页面的信息
     *
     * @return 前一个页面的信息
     */
    public Page getPrePage() {
        try {
            if (mPrePage != null) {
                return (Page) mPrePage.clone();
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 重置当前页面的启动时间
     *
     * @param startTime
     */
    public Page resetPageStartTime(long startTime) {

        try {
            if (mCurrentPage != null) {
                mCurrentPage.startTime = startTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Page getOriginPage() {
        return mCurrentPage;
    }

    /**
     * Snapshots the outgoing page into mPrePage before replacing it; when there is no current page
     * the clone throws and is caught, leaving mPrePage as it was.
     */
    public void setCurrentPage(Page currentPage) {
        try {
            mPrePage = (Page) mCurrentPage.clone();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mCurrentPage = currentPage;
    }

    public void setPrePageName(String prePageName) {
        mPrePageName = prePageName;
    }

    public void addPageSwitchListener(IPageSwitchListener callback) {
        if (callback == null) {
            return;
        }
        mSwitchListener.add(callback);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<IPageSwitchListener> getSwitchListener() {
        return mSwitchListener;
    }

    public void removePageSwitchListener(IPageSwitchListener callback) {
        if (callback == null) {
            return;
        }
        mSwitchListener.remove(callback);
    }

    /**
     * 从Manifest中该Activity的meta-data获取SPM的值
     *
     * @param activity
     */
    public String getSpmValue(Activity activity) {

        String spm = "";

        try {

            PackageManager packageManager = activity.getPackageManager();
            ComponentName componentName = new ComponentName(activity.getPackageName(), activity.getClass().getName());
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);

            // With no meta-data at all the result is an empty string, a missing spm key gives what
            // Bundle.getString returns for an absent key, which is null, and a lookup failure
            // leaves the empty string.
            if (activityInfo.metaData == null) {
                return "";
            }

            spm = activityInfo.metaData.getString("spm");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spm;
    }

    /**
     * Sets only the name; mCurrentPage is not touched.
     */
    public void loadActivityPageName(Activity activity) {
        mCurrentPageName = getActivityPageName(activity);
    }

    public void loadFragmentPageName(Fragment fragment) {
        mCurrentPageName = getFragmentPageName(fragment);
    }

    /**
     * The live stack; changes made by callers affect matching in this class.
     */
    public Stack<Page> getPages() {
        return mPages;
    }

    /**
     * 获取activity页面的名称
     */
    public String getActivityPageName(Activity activity) {
        String name = null;

        // Name sources in order: IPageAlias.spm, else IActivityPage.spm, then the manifest spm
        // meta-data, then the mapping table by class name, then the class name itself. Example: a
        // plain activity with no meta-data and no table entry is named by its fully qualified
        // class name.
        if (activity instanceof IPageAlias) {
            IPageAlias iPageAlias = (IPageAlias) activity;
            name = iPageAlias.spm();
        } else if (activity instanceof IActivityPage) {
            IActivityPage iActivityPage = (IActivityPage) activity;
            name = iActivityPage.spm();
        }

        if (TextUtils.isEmpty(name)) {
            name = getSpmValue(activity);
        }

        if (TextUtils.isEmpty(name)) {
            name = getPageNameFromMappingTable(activity.getClass().getName());
        }

        if (TextUtils.isEmpty(name)) {
            name = activity.getClass().getName();
        }

        return name;
    }

    /**
     * 获取fragment页面的名称
     */
    public String getFragmentPageName(Fragment fragment) {
        String name = null;

        // Same chain as for activities but without the manifest step, and with SPMFragment in
        // place of IActivityPage.
        if (fragment instanceof IPageAlias) {
            IPageAlias iPageAlias = (IPageAlias) fragment;
            name = iPageAlias.spm();
        } else if (fragment instanceof SPMFragment) {
            SPMFragment ipmFragment = (SPMFragment) fragment;
            name = ipmFragment.spm();
        }

        if (TextUtils.isEmpty(name)) {
            name = getPageNameFromMappingTable(fragment.getClass().getName());
        }

        if (TextUtils.isEmpty(name)) {
            name = fragment.getClass().getName();
        }

        return name;
    }

    /**
     * 获取页面堆栈的原子变量
     */
    public AtomicInteger getAtomicPageDepth() {
        // Exposes the shared counter, so code outside this class can advance the depth that each
        // new session resets to 0.
        return mPageDepth;
    }

}
