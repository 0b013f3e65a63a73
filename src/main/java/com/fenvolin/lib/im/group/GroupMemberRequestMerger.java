/*
 * Groups member-info requests by group id so that calls for the same group share one
 * RequestMerger. Each valid call moves to the UI thread, where the map of pending mergers is read
 * and written. The merger is created on the first request for a group, and it receives every later
 * uid list and listener.
 */
package com.fenvolin.lib.im.group;

import android.util.Log;

import com.fenvolin.lib.im.IMChatGroupManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.others.SystemUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对群成员请求进行合并
 */
public class GroupMemberRequestMerger {
    public static GroupMemberRequestMerger instance = null;
    /**
     * Read and written only in mergeMemberRequest, which always runs on the UI thread.
     */
    private Map<Long, RequestMerger> pendingRequests = new HashMap<>();

    private GroupMemberRequestMerger() {

    }

    public static GroupMemberRequestMerger getInstance() {
        if (instance == null) {
            instance = new GroupMemberRequestMerger();
        }
        return instance;
    }

    /**
     * 请求群成员信息，入口
     * @param groupId 群 id
     * @param requestUidList 待请求 uid
     */
    public void requestMemberInfo(final long groupId, final List<Long> requestUidList, final IMChatGroupManager.GroupMemberLoadListener listener) {
        // A group id of 0 or of more than 10 digits, for example 12345678901, reports a stack
        // trace and returns without calling the listener.
        if (groupId == 0 || String.valueOf(groupId).length() > 10) {
            reportStackTrace();
            return;
        }

        ImLog.logGroup("load group member info patch:" + groupId);
        // A null uid list returns after logging, and the listener is not called.
        if (requestUidList == null) {
            return;
        }

        SystemUtils.runInUIThread(() -> {
            mergeMemberRequest(groupId, requestUidList, listener);
        });
    }

    private void mergeMemberRequest(long groupId, final List requestUidList, IMChatGroupManager.GroupMemberLoadListener listener) {
        RequestMerger existMerger;
        if (pendingRequests.containsKey(groupId)) {
            ImLog.info("-lz-mergeRequest- 请求已存在，直接使用 " + groupId);
            existMerger = pendingRequests.get(groupId);
        } else {
            ImLog.info("-lz-mergeRequest- 请求不存在，新建 " + groupId);
            existMerger = new RequestMerger(groupId);
            pendingRequests.put(groupId, existMerger);
        }
        existMerger.addRequest(requestUidList, listener);
    }

    /**
     * 上报触发此方法的堆栈信息
     */
    private void reportStackTrace() {
        // A new Throwable records the current call chain, which is logged and reported as
        // "im_request_info".
        String stackTraceString = Log.getStackTraceString(new Throwable());
        ImLog.debug(stackTraceString);
        Map<String, String> extendInfo = new HashMap<>();
        extendInfo.put("stackTraceString", stackTraceString);
        IMReportManager.getInstance().simpleReportWithoutPage(
                IMReportManager.getInstance().getInnerEventID(), "im_request_info", extendInfo);
    }
}
