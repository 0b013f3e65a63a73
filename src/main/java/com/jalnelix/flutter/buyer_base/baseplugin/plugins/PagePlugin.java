/*
 * Keeps per-route analytics state for Flutter pages and relays page lifecycle between Dart and
 * native. Lifecycle events from Dart create, update and drop one PageReportFragment per routeId in
 * a static map and report shows and hides to WDUT. The static onNativePage methods push native
 * page visibility back to Dart through the most recently attached instance. The last resumed page
 * is kept as a PageInfo, and a HybridPage that implements PageLifecycleListener is told of every
 * event.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.BundleUtils;
import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

/**
 * @apiNote
 * type  0:page is created 1:page is show 2:page is hide 3:page is destroy 4:page is dealloc
 */
public class PagePlugin extends SafeFlutterPlugin {

    /**
     * PAGE_ON_CREATE and PAGE_ON_RESUME both lead to a reported show, PAGE_ON_PAUSE and
     * PAGE_ON_DESTROY to a hide, and PAGE_ON_NATIVE_DESTROY only drops state.
     */
    public static final int PAGE_ON_CREATE = 0;
    public static final int PAGE_ON_RESUME = 1;
    public static final int PAGE_ON_PAUSE = 2;
    public static final int PAGE_ON_DESTROY = 3;
    public static final int PAGE_ON_NATIVE_DESTROY = 4;

    /**
     * Most recently registered or attached instance; every static method reads it, so each does
     * nothing or returns null until one exists.
     */
    private static PagePlugin plugin;

    private MethodChannel sChannel;
    /**
     * Keyed by routeId and shared by all instances. An entry lives from the first show or property
     * update of a route until a destroy or native-dealloc event for it.
     */
    private static Map<String, PageReportFragment> reportFragmentMap = new HashMap<>();

    private PageInfo currentPageInfo;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        plugin = new PagePlugin();
        plugin.sChannel =
                new MethodChannel(registrar.messenger(), "wdb_page_channel");
        plugin.sChannel.setMethodCallHandler(plugin);
    }

    public static boolean isPluginRegisted() {
        return plugin != null;
    }

    /**
     * Sends to Dart only when an instance exists, with no result callback.
     */
    public static void onNativePageShow(String nativePageId) {
        if (plugin == null) {
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("nativePageId", nativePageId);
        plugin.sChannel.invokeMethod("onNativePageShow", arguments);
    }

    public static void onNativePageHide(String nativePageId) {
        if (plugin == null) {
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("nativePageId", nativePageId);
        plugin.sChannel.invokeMethod("onNativePageHide", arguments);
    }

    public static void onNativePageDealloc(String nativePageId) {
        if (plugin == null) {
            return;
        }
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("nativePageId", nativePageId);
        plugin.sChannel.invokeMethod("onNativePageDealloc", arguments);
    }

    public static PageInfo currentPageInfo() {
        return plugin == null ? null : plugin.currentPageInfo;
    }

    /**
     * Returns null when the route has no fragment yet or its fragment was already removed.
     */
    public static String getReportSpm(String routeId) {
        if (reportFragmentMap == null) {
            return null;
        }
        PageReportFragment fragment = reportFragmentMap.get(routeId);
        return fragment == null ? null : fragment.spm;
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        plugin = this;
        sChannel = new MethodChannel(binding.getBinaryMessenger(), "wdb_page_channel");
        sChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Clears the static reference only if no newer instance has replaced it, so a late detach
        // of an old engine does not cut off the current one.
        if (plugin == this) {
            plugin = null;
        }
        sChannel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        switch (call.method) {
            case "onPageLifecycleEvent":
                /**
                 * call.arguments:
                 *      String spm;
                 *      int event; 0 onCreate 1 onPageShow 2 onPageHide 3 onDestroy 4 native dealloc
                 *      Map args; key-value 参数
                 *      String routeId;
                 *      routeState; 路由状态 PageState
                 */
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                String routeId = (String) arguments.get("routeId");
                String spm = (String) arguments.get("spm");
                String key = (String) arguments.get("key");
                // Casts through Integer, so event must arrive as an int; a missing value or a Long
                // throws here.
                int event = (int) arguments.get("event");
                String nativePageId = (String) arguments.get("nativePageId");
                Map args = (Map) arguments.get("args");

                // 重建
                if (event == PAGE_ON_CREATE) {
                    // Creation also reports a show, with isCreate true, so a missing fragment is
                    // created without being logged as an asymmetry.
                    onPageShow(spm, routeId, nativePageId,true, args);
                }
                // 打开
                else if (event == PAGE_ON_RESUME) {
                    // Only resume updates currentPageInfo; create does not.
                    currentPageInfo = new PageInfo(key, spm);
                    currentPageInfo.routeId = routeId;
                    onPageShow(spm, routeId, nativePageId,false, args);
                }
                // 切走
                else if (event == PAGE_ON_PAUSE) {
                    // A pause always reports the hide and keeps the fragment for a later resume.
                    onPageHide(spm, routeId, false, args, true);
                }
                // 销毁
                else if (event == PAGE_ON_DESTROY) {
                    // Clears the current page only when the destroyed route is the one last
                    // resumed.
                    if (currentPageInfo != null && currentPageInfo.routeId.equals(routeId)) {
                        currentPageInfo = null;
                    }
                    String routeState = "";
                    try {
                        Map<Object, Object> args2 = (Map<Object, Object>) arguments.get("args");
                        routeState = (String) args2.get("routeState");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The hide is reported only when routeState is "PageState.SHOW". Any other
                    // state, or args missing so the lookup throws, leaves routeState empty, and
                    // the entry is simply removed because isDismiss is true.
                    onPageHide(spm, routeId, true, args, "PageState.SHOW".equals(routeState));
                }
                // 原生页面销毁释放
                else if (event == PAGE_ON_NATIVE_DESTROY) {
                    // Drops the route's fragment without any WDUT report.
                    reportFragmentMap.remove(routeId);
                }

                // Runs for every event code, after the state above is updated.
                HybridPage page = HybridRouter.getInstance().getPage(nativePageId);
                if (page instanceof PageLifecycleListener) {
                    ((PageLifecycleListener) page).onPageLifecycleEvent(spm, routeId, event);
                }
                result.success(null);
                break;
            case "updatePageProperties":
                arguments = (Map<String, Object>) call.arguments;
                routeId = (String) arguments.get("routeId");
                spm = (String) arguments.get("spm");
                Map<String, String> properties = (Map<String, String>) arguments.get("properties");
                PageReportFragment reportFragment = reportFragmentMap.get(routeId);
                // Creates a fragment for an unknown route only when routeId is present; with a
                // null routeId, reportFragment stays null and is still passed to
                // appendPageProperty.
                if (reportFragment == null && routeId != null) {
                    reportFragment = new PageReportFragment();
                    reportFragmentMap.put(routeId, reportFragment);
                }
                if (!TextUtils.isEmpty(spm) && reportFragment != null) {
                    WDUT.updatePageName(reportFragment, spm);
                }
                WDUT.appendPageProperty(reportFragment, properties);
                result.success(null);
                break;
            case "trackPageEvent":
                WDUT.trackPageEvent();
                result.success(null);
                break;
            case "getFragmentName":
                arguments = (Map<String, Object>) call.arguments;
                routeId = (String) arguments.get("routeId");
                if (TextUtils.isEmpty(routeId)) {
                    result.success(null);
                    return;
                }
                reportFragment = reportFragmentMap.get(routeId);
                if (reportFragment == null) {
                    result.success(null);
                    return;
                }
                // Answers with the fragment's toString text, or with null when routeId is empty or
                // has no fragment.
                result.success(reportFragment.toString());
                break;
            default:
                result.notImplemented();
                break;
        }

    }


    /**
     * Looks up or creates the route's fragment, sets its spm, replaces its arguments with args as
     * a Bundle, then reports the show. A HashMap is passed on as is, while any other Map is first
     * copied into a new HashMap, because setProperties accepts only HashMap.
     */
    private void onPageShow(String spm, String routeId, String nativePageId, boolean isCreate, Map args) {
        PageReportFragment reportFragment = reportFragmentMap.get(routeId);
        if (reportFragment == null) {
            if (!isCreate) {
                Log.e("Flutter", "Oops!! 出现了生命周期不对称问题 (resume 为空): " + spm);
            }
            reportFragment = new PageReportFragment();
            reportFragmentMap.put(routeId, reportFragment);
        }
        reportFragment.setSpm(spm);
        if (args instanceof HashMap) {
            reportFragment.setProperties((HashMap)args);
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.putAll(args);
            reportFragment.setProperties(map);
        }
        WDUT.onPageShow(reportFragment);
    }

    /**
     * Reports only for a known route; an unknown one is just logged. A differing spm is logged and
     * then overwritten, so WDUT sees the spm Dart sent. For follow, hotPage, hotPlay, open_sale or
     * home the two-argument WDUT.onPageHide is called with true, and for any other spm the
     * one-argument form is used. With isDismiss the entry is removed afterwards.
     */
    private void onPageHide(String spm, String routeId, boolean isDismiss, Map args, boolean isShow) {
        PageReportFragment reportFragment = reportFragmentMap.get(routeId);
        if (reportFragment != null) {
            if (!TextUtils.equals(spm, reportFragment.spm)) {
                Log.e("Flutter", "Oops!! 出现了生命周期不对称问题（spm 数值不对）: " + spm + "; old spm" + reportFragment.spm);
                reportFragment.setSpm(spm);
            }
            if (isShow) {
                if (spm.equals("follow") || spm.equals("hotPage") || spm.equals("hotPlay") || spm.equals("open_sale") || spm.equals("home")) {
                    WDUT.onPageHide(reportFragment, true);
                } else {
                    WDUT.onPageHide(reportFragment);
                }
            }
            if (isDismiss) {
                reportFragmentMap.remove(routeId); // 销毁时移除
            }
        }
        else {
            Log.e("Flutter", "Oops!! 出现了生命周期不对称问题（销毁为空）: " + spm);
        }
    }

    /**
     * Fragment used only as a reporting handle for WDUT: spm() supplies the page name through
     * IPageAlias, and its arguments Bundle carries the page properties.
     */
    public static class PageReportFragment extends Fragment implements IPageAlias {

        private String spm;

        @Override
        public String spm() {
            return spm;
        }

        public void setSpm(String spm) {
            this.spm = spm;
        }

        public void setProperties(HashMap<String, Object> properties) {
            if (properties == null) {
                setArguments(null);
            } else {
                setArguments(BundleUtils.toBundle(properties));
            }
        }
    }

    public interface PageLifecycleListener {
        void onPageLifecycleEvent(String spm, String routeId, int event);
    }

    /**
     * Snapshot of the last resumed page; pageKey and pageSpm are fixed at construction, and
     * routeId is set by the handler right after.
     */
    public static class PageInfo {

        private final String pageKey;
        private final String pageSpm;
        private String routeId;

        public PageInfo(String pageKey, String pageSpm) {
            this.pageKey = pageKey;
            this.pageSpm = pageSpm;
        }

        public String getPageKey() {
            return pageKey;
        }

        public String getPageSpm() {
            return pageSpm;
        }

        public String getRouteId() {
            return routeId;
        }
    }
}
