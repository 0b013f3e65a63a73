/*
 * Records page navigation and user-identity events through the UT library. The enter methods build
 * a Page for an activity or fragment and make it current in UTPageManager. They then merge intent
 * or argument extras into the origin page's properties, add depth and previous-page name, and let
 * each registered IPageSwitchListener supply properties. The leave methods clone the current page
 * (or the tagged previous page), update the previous-page name synchronously, and build and log a
 * timed 2001 event on the commit-click executor. commitPageEvent logs 2201 events carrying the
 * properties of the page that findPage resolves, while the enter and leave user methods save user
 * info and commit 1007 or 1006 events.
 */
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
    /**
     * Event 1009 carries only the x-origin marker, with no page set.
     */
    public static void commitOriginEvent() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-origin", "x-origin");
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1009).setArgs(hashMap));
    }

    public static void commitDepthEvent() {
        HashMap hashMap = new HashMap();
        hashMap.put("x-origin", "x-origin");
        // The depth is read from UTPageManager at commit time, so it reflects every enter made so
        // far.
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setEventId(1010).setArgs(hashMap).setPage(UTPageManager.getInstance().getCurrentPageName()));
    }

    public static void commitPageEnter(String arg1, String arg2) {
        // The user data is saved and the cache is cleared with false before the 1007 event is
        // committed.
        UserInfoCache.getInstance().saveUserPhone(arg1, arg2);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(1007).setPage("Page_UT").setArg1(arg1).setArg2(arg2);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        builder.setArgs(hashMap);
        WDUT.commitEvent(builder);
    }

    /**
     * phone goes to arg2 and formatUserId to arg3, while saveUserInfo receives them in parameter
     * order.
     */
    public static void commitPageEnterWithArg3(String userId, String formatUserId, String phone) {
        UserInfoCache.getInstance().saveUserInfo(userId, formatUserId, phone);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(1007).setPage("Page_UT").setArg1(userId).setArg2(phone).setArg3(formatUserId);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        builder.setArgs(hashMap);
        WDUT.commitEvent(builder);
    }

    /**
     * Clears stored preferences and clears the cache with true, where every other method here
     * passes false. No event is committed.
     */
    public static void resetSession() {
        UserInfoCache.getInstance().clearPrefs();
        UserInfoCache.getInstance().clearCache(true);
    }

    /**
     * Follows the same steps as commitPageEnter, but commits event id 1006.
     */
    public static void commitPageLeaveEvent(String userId, String phone) {
        UserInfoCache.getInstance().saveUserPhone(userId, phone);
        UserInfoCache.getInstance().clearCache(false);
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(1006).setPage("Page_UT").setArg1(userId).setArg2(phone);
        HashMap hashMap = new HashMap(1);
        hashMap.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
        builder.setArgs(hashMap);
        WDUT.commitEvent(builder);
    }

    public static void commitEventWithMap(String page, HashMap<String, String> args, String reserve2, String clientTimestamp) {
        // The arguments shift slots: reserve2 becomes module and clientTimestamp becomes arg1,
        // while arg2 and arg3 stay null, so commitPageEvent skips them.
        commitPageEvent(page, args == null ? null : new JSONObject(args), reserve2, clientTimestamp, null, null);
    }

    public static void commitEventWithJson(String page, JSONObject args, String reserve2, String clientTimestamp) {
        commitPageEvent(page, args, reserve2, clientTimestamp, null, null);
    }

    /**
     * An empty page name drops the event. module passes through String.valueOf, so null becomes
     * "null". arg1 to arg3 are set only when non-empty. The matched page's properties go to
     * reserve1.
     */
    public static void commitPageEvent(String pageName, JSONObject args, String module, String arg1, String arg2, String arg3) {
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        EventReport report = EventReport.create().setPage(pageName).setReserve2(String.valueOf(module)).setEventId2(String.valueOf(2201)).setArgs2(args);
        if (!TextUtils.isEmpty(arg1)) {
            report.setArg12(arg1);
        }
        if (!TextUtils.isEmpty(arg2)) {
            report.setArg22(arg2);
        }
        if (!TextUtils.isEmpty(arg3)) {
            report.setArg3(arg3);
        }
        // findPage may remove "ut_page_instance_name" from the args object it receives.
        Page matchedPage = findPage(args, currentPage, pageName);
        if (matchedPage != null && matchedPage.properties != null && !matchedPage.properties.isEmpty()) {
            report.setReserve1(new JSONObject(matchedPage.properties).toString());
        }
        String json = report.fillDeviceInfo().toJson();
        // Sent through LogDispatcher with priority 0, not through WDUT.commitEvent.
        LogDispatcher.getInstance().logEventWithPriority(2201, json, 0);
    }

    /**
     * Tries matches in this order. The name "Page_UT" returns the current page. A name equal to
     * the current page's name also returns it. Without an instance name in args, only the top of
     * the page stack is compared by name. With an instance name, the stack is searched and then
     * the current page's toString is compared. Example: pageName "Page_Home" with args
     * {"ut_page_instance_name":"X"} searches the stack for instance "X".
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
                Page topPage = pageStack.peek();
                if (topPage != null && TextUtils.equals(pageUt, topPage.name)) {
                    return topPage;
                }
                return null;
            }
            return null;
        }
        String instanceName = args.optString("ut_page_instance_name");
        // The key is removed from the caller's JSONObject, so the change is visible outside this
        // method.
        args.remove("ut_page_instance_name");
        Page page = new Page();
        page.instanceValue = instanceName;
        // indexOf relies on Page.equals, so this probe, which has only instanceValue set, matches
        // only if that equality compares instanceValue.
        int index = pageStack.indexOf(page);
        if (index > -1) {
            return pageStack.get(index);
        }
        if (currentPage != null && TextUtils.equals(currentPage.toString(), instanceName)) {
            return currentPage;
        }
        return null;
    }

    public static void enterActivityPage(Activity activity) {
        if (activity == null) {
            return;
        }
        // Must run before getCurrentPageName, which supplies page.name a few lines below.
        UTPageManager.getInstance().loadActivityPageName(activity);
        // The depth is incremented atomically: if the depth was 2, the new page gets 3.
        int depth = UTPageManager.getInstance().getAtomicPageDepth().incrementAndGet();
        // The previous current page is captured before setCurrentPage replaces it. Its name
        // becomes prePage and its properties are restored into the origin page.
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        Page page = new Page();
        page.startTime = System.currentTimeMillis();
        page.depth = depth;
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
            // String.valueOf turns a null previous-page name into "null".
            map.put("dep", String.valueOf(UTPageManager.getInstance().getPageDepth()));
            map.put("pre_page", String.valueOf(UTPageManager.getInstance().getPrePageName()));
        }
        Iterator<IPageSwitchListener> it = UTPageManager.getInstance().getSwitchListener().iterator();
        while (it.hasNext()) {
            // Listeners run in iteration order, and each return value is applied through
            // setCurrentPageProperties in turn, so later listeners are applied last.
            UTPageManager.getInstance().setCurrentPageProperties(it.next().onPageSwitch(currentPage, page.name));
        }
        // The page is registered under activity.toString(), the same string stored as
        // instanceValue, which findPage and the leave methods match against.
        UTPageManager.getInstance().setExtraPageProperty(activity.toString(), page);
    }

    public static void enterFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        UTPageManager.getInstance().loadFragmentPageName(fragment);
        int depth = UTPageManager.getInstance().getAtomicPageDepth().incrementAndGet();
        Page currentPage = UTPageManager.getInstance().getCurrentPage();
        Page page = new Page();
        page.startTime = System.currentTimeMillis();
        page.depth = depth;
        page.instanceValue = fragment.toString();
        page.name = UTPageManager.getInstance().getCurrentPageName();
        page.prePage = currentPage != null ? currentPage.name : "";
        UTPageManager.getInstance().setCurrentPage(page);
        // Mirrors enterActivityPage, but reads the fragment's arguments Bundle instead of an
        // intent.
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
        // Leaves by page name with enterNeedLeave true and leaveNeedEnter false. The boolean
        // result is discarded.
        recordPageLeave(MapUtils.getPageName(activity), true, false);
    }

    public static void leaveFragmentPage(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        recordPageLeave(MapUtils.getPageName(fragment), true, false);
    }

    public static void leaveFragmentByInstance(Fragment fragment, boolean enterNeedLeave) {
        if (fragment == null) {
            return;
        }
        if (enterNeedLeave) {
            // Passes fragment.toString() as the tag, so the leave can resolve to the previous page
            // when that page is this fragment instance.
            recordPageLeaveInBackground(MapUtils.getPageName(fragment), true, false, fragment.toString());
        } else {
            recordPageLeave(MapUtils.getPageName(fragment), true, false);
        }
    }

    public static boolean recordPageLeave(String pageName, boolean enterNeedLeave, boolean leaveNeedEnter) {
        // The page name is passed as instanceName, which ends up as reserve2 of the timed event.
        return recordPageLeaveInBackground(pageName, enterNeedLeave, leaveNeedEnter, null);
    }

    public static boolean recordPageLeaveInBackground(final String instanceName, boolean enterNeedLeave, boolean leaveNeedEnter, String fragTag) {
        try {
            // A clone is used so that later changes to the current page cannot alter the event
            // built asynchronously. Any exception, such as a missing current page, is logged and
            // returns false.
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
            final long currentTimeMillis = System.currentTimeMillis();
            // Elapsed time is fixed here, before the work is handed to the executor.
            final long elapsed = currentTimeMillis - page.startTime;
            // Read before setPrePageName, so the event reports the page before the one being left.
            // Example: going from A to B and then leaving B records A, then sets the previous-page
            // name to B.
            final String prePageName = UTPageManager.getInstance().getPrePageName();
            if (enterNeedLeave) {
                UTPageManager.getInstance().setPrePageName(page.name);
            }
            if (leaveNeedEnter) {
                // Restarts the timing from now when the leave should count as a re-entry.
                UTPageManager.getInstance().resetPageStartTime(currentTimeMillis);
            }
            final Page finalPage = page;
            UTThreadPools.getCommitClickExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    String durationText;
                    long duration = elapsed;
                    // Durations below 0 or above 864000000 ms (ten days) are sent as an empty
                    // string.
                    if (duration >= 0 && duration <= 864000000L) {
                        durationText = String.valueOf(duration);
                    } else {
                        durationText = "";
                    }
                    String prePageProps;
                    if (finalPage.prePageProperties != null && !finalPage.prePageProperties.isEmpty()) {
                        prePageProps = MapUtils.mapToString(finalPage.prePageProperties);
                    } else {
                        prePageProps = "";
                    }
                    // Slots: arg1 is the previous page, arg2 the clicked view, arg3 the duration,
                    // args the page properties, the timestamp the page start time, reserve1 the
                    // previous-page properties and reserve2 instanceName.
                    String event = UtEventFactory.buildTimedEvent(finalPage.name, prePageName, UTPageManager.getInstance().getClickView(), durationText, finalPage.properties == null ? null : new JSONObject(finalPage.properties), finalPage.startTime, prePageProps, instanceName);
                    LogDispatcher.getInstance().logEventWithPriority(2001, event, 0);
                }
            });
            // True means only that the event was scheduled, not that it was logged.
            return true;
        } catch (Exception e) {
            Logger2.log(e.getMessage());
            return false;
        }
    }
}
