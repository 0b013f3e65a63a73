package melrelor.tracking2;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.LogDispatcher;
import com.jalnelix.android.lib.ut.core.UTThreadPools;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.ut.core.manager.UserInfoCache;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.MapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

import melrelor.analytics2.EventReport;

public class UtPageTracker {
    public static void commitOriginEvent() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-origin", "x-origin");
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1009).setArgs(hashMap));
    }

    /**
     * Event 1010 carries the current depth and page name.
     */
    public static void commitDepthEvent() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-origin", "x-origin");
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1010).setArgs(hashMap).setPage(UTPageManager.getInstance().getCurrentPageName()));
    }

    /**
     * Saves the user values and clears the non-persistent cache before event 1007. dep is the
     * depth at commit time.
     */
    public static void commitPageEnter(String arg1, String arg2) {
        UserInfoCache.getInstance().saveUserPhone(arg1, arg2);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder arg22 = new TraceInfo.TraceBuilder().setEventId(1007).setPage("Page_UT").setArg1(arg1).setArg2(arg2);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        arg22.setArgs(hashMap);
        WDUT.commitEvent(arg22);
    }

    /**
     * str3 goes to arg2 and str2 to arg3, while saveUserInfo receives them in parameter order.
     */
    public static void commitPageEnterWithArg3(String str, String str2, String str3) {
        UserInfoCache.getInstance().saveUserInfo(str, str2, str3);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder page = new TraceInfo.TraceBuilder().setEventId(1007).setPage("Page_UT").setArg1(str).setArg2(str3).setArg3(str2);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        page.setArgs(hashMap);
        WDUT.commitEvent(page);
    }

    /**
     * The true flag widens the clear compared with the false used after events.
     */
    public static void resetSession() {
        UserInfoCache.getInstance().clearPrefs();
        UserInfoCache.getInstance().clearCache(true);
    }

    /**
     * Same as commitPageEnter but with event id 1006.
     */
    public static void commitPageLeaveEvent(String str, String str2) {
        UserInfoCache.getInstance().saveUserPhone(str, str2);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder page = new TraceInfo.TraceBuilder().setEventId(1006).setPage("Page_UT").setArg1(str).setArg2(str2);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        page.setArgs(hashMap);
        WDUT.commitEvent(page);
    }

    /**
     * A null map is passed as null args, not as an empty object.
     */
    public static void commitEventWithMap(String page, HashMap<String, String> args, String reserve2, String clientTimestamp) {
        commitPageEvent(page, args == null ? null : new JSONObject(args), reserve2, clientTimestamp, null, null);
    }

    public static void commitEventWithJson(String page, JSONObject args, String reserve2, String clientTimestamp) {
        commitPageEvent(page, args, reserve2, clientTimestamp, null, null);
    }

    /**
     * An empty page name drops the event. str2 passes through String.valueOf, so null becomes
     * "null". str3 to str5 are set only when non-empty. The matched page's properties go to
     * reserve1.
     */
    public static void commitPageEvent(String str, JSONObject jSONObject, String str2, String str3, String str4, String str5) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        EventReport reserve2 = EventReport.create().setPage(str).setReserve2(String.valueOf(str2)).setEventId2(String.valueOf(2201)).setArgs2(jSONObject);
        if (!TextUtils.isEmpty(str3)) {
            reserve2.setArg12(str3);
        }
        if (!TextUtils.isEmpty(str4)) {
            reserve2.setArg22(str4);
        }
        if (!TextUtils.isEmpty(str5)) {
            reserve2.setArg3(str5);
        }
        Page findPage = findPage(jSONObject, currentPage, str);
        if (findPage != null && findPage.properties != null && !findPage.properties.isEmpty()) {
            reserve2.setReserve1(new JSONObject(findPage.properties).toString());
        }
        String json = reserve2.fillDeviceInfo().toJson();
        LogDispatcher.getInstance().logEventWithPriority(2201, json, 0);
    }

    /**
     * Tries the names "Page_UT" and a current-page match first. Without an instance name, only the
     * top of the stack is matched by name. Otherwise the lookup is by instance.
     */
    private static Page findPage(JSONObject args, Page currentPage, String pageUt) {
        if ("Page_UT".equals(pageUt)) {
            return currentPage;
        }
        if (currentPage != null && TextUtils.equals(pageUt, currentPage.name)) {
            return currentPage;
        }
        Stack<Page> pageStack = UTPageManager.getInstance().getPages();
        if (args == null || TextUtils.isEmpty(args.optString("ut_page_instance_name"))) {
            if (!pageStack.isEmpty()) {
                Page peek = pageStack.peek();
                if (peek != null && TextUtils.equals(pageUt, peek.name)) {
                    return peek;
                }
                return null;
            }
            return null;
        }
        String optString = args.optString("ut_page_instance_name");
        // The key is removed from the caller's JSONObject in place, so it is not sent in the event
        // args.
        args.remove("ut_page_instance_name");
        Page page = new Page();
        page.instanceValue = optString;
        // indexOf uses Page.equals, and the probe has only instanceValue set, so a match depends
        // on equals comparing that field.
        int indexOf = pageStack.indexOf(page);
        if (indexOf > -1) {
            return pageStack.get(indexOf);
        }
        // The fallback compares currentPage.toString() with the instance name.
        if (currentPage != null && TextUtils.equals(currentPage.toString(), optString)) {
            return currentPage;
        }
        return null;
    }

    /**
     * Order matters. The name is loaded before getCurrentPageName is read, and the old current
     * page is captured before setCurrentPage replaces it. This is where the pre page and the
     * restored properties come from.
     */
    public static void enterActivityPage(Activity activity) {
        if (activity == null) {
            return;
        }
        UTPageManager.getInstance().loadActivityPageName(activity);
        // Depth grows on every enter. The leave methods here never lower it.
        int incrementAndGet = UTPageManager.getInstance().getAtomicPageDepth().incrementAndGet();
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        Page page = new Page();
        page.startTime = System.currentTimeMillis();
        page.depth = incrementAndGet;
        // Leave and instance lookups match against this toString value.
        page.instanceValue = activity.toString();
        page.name = UTPageManager.getInstance().getCurrentPageName();
        page.prePage = currentPage != null ? currentPage.name : "";
        UTPageManager.getInstance().setCurrentPage(page);
        UTPageManager.getInstance().receiveActivityParams(activity.getIntent(), UTPageManager.getInstance().getOriginPage().properties);
        UTPageManager.getInstance().restorePageProperties(UTPageManager.getInstance().getOriginPage(), currentPage != null ? currentPage.properties : null);
        if (UTPageManager.getInstance().getOriginPage() != null) {
            Map map = UTPageManager.getInstance().getOriginPage().properties;
            if (map == null) {
                UTPageManager.getInstance().getOriginPage().properties = new HashMap();
                map = UTPageManager.getInstance().getOriginPage().properties;
            }
            map.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
            map.put("pre_page", String.valueOf(UTPageManager.getInstance().getPrePageName()));
        }
        // Each listener gets the previous page and the new name. Its result is handed to
        // setCurrentPageProperties.
        Iterator<IPageSwitchListener> it = UTPageManager.getInstance().getSwitchListener().iterator();
        while (it.hasNext()) {
            UTPageManager.getInstance().setCurrentPageProperties(it.next().onPageSwitch(currentPage, page.name));
        }
        UTPageManager.getInstance().setExtraPageProperty(activity.toString(), page);
    }

    /**
     * Same steps as enterActivityPage, but reads fragment arguments instead of intent extras.
     */
    public static void enterFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        UTPageManager.getInstance().loadFragmentPageName(fragment);
        int incrementAndGet = UTPageManager.getInstance().getAtomicPageDepth().incrementAndGet();
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        Page page = new Page();
        page.startTime = System.currentTimeMillis();
        page.depth = incrementAndGet;
        page.instanceValue = fragment.toString();
        page.name = UTPageManager.getInstance().getCurrentPageName();
        page.prePage = currentPage != null ? currentPage.name : "";
        UTPageManager.getInstance().setCurrentPage(page);
        UTPageManager.getInstance().receivePageExtras(fragment.getArguments(), UTPageManager.getInstance().getOriginPage().properties, null);
        UTPageManager.getInstance().restorePageProperties(UTPageManager.getInstance().getOriginPage(), currentPage != null ? currentPage.properties : null);
        if (UTPageManager.getInstance().getOriginPage() != null) {
            Map map = UTPageManager.getInstance().getOriginPage().properties;
            if (map == null) {
                UTPageManager.getInstance().getOriginPage().properties = new HashMap();
                map = UTPageManager.getInstance().getOriginPage().properties;
            }
            map.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
            map.put("pre_page", String.valueOf(UTPageManager.getInstance().getPrePageName()));
        }
        Iterator<IPageSwitchListener> it = UTPageManager.getInstance().getSwitchListener().iterator();
        while (it.hasNext()) {
            UTPageManager.getInstance().setCurrentPageProperties(it.next().onPageSwitch(currentPage, page.name));
        }
        UTPageManager.getInstance().setExtraPageProperty(fragment.toString(), page);
    }

    public static void leaveActivityPage(Activity activity) {
        if (activity == null) {
            return;
        }
        recordPageLeave(MapUtils.getPageName(activity), true, false);
    }

    public static void leaveFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        recordPageLeave(MapUtils.getPageName(fragment), true, false);
    }

    /**
     * With enterNeedLeave, the fragment's toString is the tag, so the leave targets that instance.
     * Both paths pass true as enterNeedLeave.
     */
    public static void leaveFragmentByInstance(Fragment fragment, boolean enterNeedLeave) {
        if (fragment == null) {
            return;
        }
        if (enterNeedLeave) {
            recordPageLeaveInBackground(MapUtils.getPageName(fragment), true, false, fragment.toString());
        } else {
            recordPageLeave(MapUtils.getPageName(fragment), true, false);
        }
    }

    public static boolean recordPageLeave(String pageName, boolean enterNeedLeave, boolean leaveNeedEnter) {
        return recordPageLeaveInBackground(pageName, enterNeedLeave, leaveNeedEnter, null);
    }

    /**
     * instanceName is sent as reserve2. A non-empty fragTag selects which page is reported.
     */
    public static boolean recordPageLeaveInBackground(final String instanceName, boolean enterNeedLeave, boolean leaveNeedEnter, String fragTag) {
        try {
            // A null current or previous page throws here and ends in the catch, returning false.
            Page currentPage = (Page) UTPageManager.getInstance().getCurrentPage().clone();
            Page page = currentPage;
            // Fall back to the current page unless the previous page is the tagged instance
            if (!TextUtils.isEmpty(fragTag) && !currentPage.instanceValue.equals(fragTag)) {
                page = (Page) UTPageManager.getInstance().getPrePage().clone();
                if (!fragTag.equals(page.instanceValue)) {
                    page = currentPage;
                }
            }
            if (page == null) {
                return false;
            }
            if (page.properties == null) {
                page.properties = new HashMap();
            }
            // The duration and the old pre page name are read before setPrePageName replaces them,
            // so the event names the page before the one leaving.
            final long currentTimeMillis = System.currentTimeMillis();
            final long j = currentTimeMillis - page.startTime;
            final String prePageName = UTPageManager.getInstance().getPrePageName();
            if (enterNeedLeave) {
                UTPageManager.getInstance().setPrePageName(page.name);
            }
            if (leaveNeedEnter) {
                UTPageManager.getInstance().resetPageStartTime(currentTimeMillis);
            }
            final Page finalPage = page;
            UTThreadPools.getCommitClickExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String str;
                    long j2 = j;
                    // Durations outside 0 to 864000000 ms (ten days) are sent empty, e.g. when the
                    // start time lies after now.
                    if (j2 >= 0 && j2 <= 864000000L) {
                        str = String.valueOf(j2);
                    } else {
                        str = "";
                    }
                    String str2;
                    if (finalPage.prePageProperties != null && !finalPage.prePageProperties.isEmpty()) {
                        str2 = MapUtils.mapToString(finalPage.prePageProperties);
                    } else {
                        str2 = "";
                    }
                    String buildTimedEvent = UtEventFactory.buildTimedEvent(finalPage.name, prePageName, UTPageManager.getInstance().getClickView(), str, finalPage.properties == null ? null : new JSONObject(finalPage.properties), finalPage.startTime, str2, instanceName);
                    LogDispatcher.getInstance().logEventWithPriority(2001, buildTimedEvent, 0);
                }
            });
            // true only means the event was queued on the executor.
            return true;
        } catch (Exception e) {
            Logger2.log(e.getMessage());
            return false;
        }
    }
}
