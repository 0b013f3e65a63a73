/*
 * Builds analytics events for home, tag, profile and cell-loading results and submits them through
 * WDUT. Each track method packs its values into a string map and calls commitTrace with
 * EVENT_ID_PAGE, a page name and an event name. commitTrace maps event, description and link onto
 * arg1 to arg3 and passes isPv as the builder's success flag. trackHomeFailed and
 * trackProfileFailed send only for ThorException; trackRequestFailed sends in every case, reading
 * code and trace id when present. stripQuery and the join methods are plain string helpers.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.util.UTUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

/**
 * UT埋点工具类
 */
public class TrackUtil {
    /**
     * Separator used when a join gets none.
     */
    private static String SEPARATOR = "_";
    public static final int EVENT_ID_ALT = 7003;
    public static final int EVENT_ID_PAGE = 3003;
    /**
     * 标签列表
     */
    public static void trackTagLoad(int cardNum, int pageNum, boolean hasNext,
                                    String tagId, ThorStatus traceResult) {
        HashMap<String, String> map = new HashMap<>();
        // Numbers are stringified; tagId goes in as given, and traceId only when a status exists.
        map.put("cardNum", cardNum + "");
        map.put("pageIndex", pageNum + "");
        map.put("hasNext", hasNext ? "1" : "0");
        map.put("tagId", tagId);
        if (traceResult != null) {
            map.put("traceId", traceResult.getTraceId());
        }
        commitTrace(EVENT_ID_PAGE, "tag", "tag_network", "", "", map, false);
    }

    public static void trackHomeLoad(int cardNum, int pageNum, ThorStatus traceStatus) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cardNum", cardNum + "");
        map.put("pageIndex", pageNum + "");
        // hasNext comes from whether the page returned cards. The pv flag is true only for later
        // pages with cards, e.g. page 2 with 10 cards gives true, page 1 gives false.
        map.put("hasNext", cardNum > 0 ? "1" : "0");
        if (traceStatus != null) {
            map.put("traceId", traceStatus.getTraceId());
        }
        commitTrace(EVENT_ID_PAGE, "home", "home_network", "0",
                "", map, pageNum > 1 && cardNum > 0);
    }

    public static void trackHomeFailed(Throwable throwable, int showCache, int pageIndex) {
        // Failures other than ThorException are not sent; the trace id goes under the "tradeId"
        // key.
        if (throwable != null && throwable instanceof ThorException) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("errorMsg", throwable.toString());
                hashMap.put("tradeId", ((ThorException) throwable).getTraceId());
                hashMap.put("showCache", showCache + "");
                hashMap.put("pageIndex", pageIndex + "");
                commitTrace(EVENT_ID_PAGE, "home", "home_failed", "", "", hashMap, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackProfileFailed(Throwable throwable, String userId) {
        // Same rule as trackHomeFailed, keyed by userId instead of page data.
        if (throwable != null && throwable instanceof ThorException) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("errorMsg", throwable.toString());
                hashMap.put("tradeId", ((ThorException) throwable).getTraceId());
                hashMap.put("userId", userId);
                commitTrace(EVENT_ID_PAGE, "seller_profile_page", "personal_page_failed", "", "", hashMap, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackProfileTabEmpty(String traceId, String userId, String tabType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("tabType", tabType);
        hashMap.put("userId", userId);
        hashMap.put("traceId", traceId);
        commitTrace(EVENT_ID_PAGE, "seller_profile_page", "personal_page_tab_empty", "", "", hashMap, false);
    }

    public static void trackProfileEmpty(String traceId, String userId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("traceId", traceId);
        commitTrace(EVENT_ID_PAGE, "seller_profile_page", "personal_page_empty", "", "", hashMap, false);
    }

    public static String stripQuery(String photoUrl) {
        if (!TextUtils.isEmpty(photoUrl) && photoUrl.contains("?")) {
            // Cuts at the first "?", e.g. "a.jpg?w=100" gives "a.jpg"; null or empty input returns
            // unchanged.
            photoUrl = photoUrl.substring(0, photoUrl.indexOf("?"));
        }
        return photoUrl;
    }

    public static void trackLokiCellFailed(int layoutId) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("type", layoutId + "");
            commitTrace(EVENT_ID_PAGE, "loki_cell", "loki_cell_get_failed", "", "", hashMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRequestFailed(Throwable throwable, String traceName, String traceEvent,
                                          int pageNum, String lastRequestSign, String shopId, int tempSequence) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            // Without a ThorException no errorCode is sent and lastRequestSign is used as tradeId.
            if (throwable != null && throwable instanceof ThorException) {
                ThorException errorCode = (ThorException) throwable;
                hashMap.put("errorCode", errorCode.getCode() + "");
                hashMap.put("tradeId", errorCode.getTraceId());
            } else {// 实在没有错误码的情况下
                hashMap.put("tradeId", lastRequestSign);
            }
            // shopId is added only when non-empty.
            if (!TextUtils.isEmpty(shopId)) {
                hashMap.put("shopId", shopId);
            }
            hashMap.put("pageIndex", pageNum + "");
            hashMap.put("pageCount", tempSequence + "");
            commitTrace(EVENT_ID_PAGE, traceName, traceEvent, "", "", hashMap, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void commitTrace(int pageId, String from, String event, String description,
                                   String link, HashMap<String, String> hashMap, boolean isPv) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.flush();

        // isPv reaches the builder as its success flag, with description and link as arg2 and
        // arg3.
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setEventId(pageId)
                .setPage(from)
                .setArg1(event)
                .setArg2(description)
                .setArg3(link)
                .setArgs(hashMap)
                .setSuccess(isPv));
    }

    public static void commitTraceArgs(int pageId, String from, String event, String description,
                                       String link, HashMap<String, String> hashMap) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.flush();

        // Sends the same fields as commitTrace but leaves the success flag unset.
        WDUT.commitEvent(new TraceInfo.TraceBuilder()
                .setEventId(pageId)
                .setPage(from)
                .setArg1(event)
                .setArg2(description)
                .setArg3(link)
                .setArgs(hashMap));
    }

    public static void commitItemExposure(HashMap<String, String> args, String eventArg1) {
        // Item exposures go through UTUtil with fixed event id 2201.
        UTUtil.commitItemExposure(2201, args, eventArg1);
    }

    public static String joinNonEmpty(List<String> strList, String separator) {
        StringBuilder result = new StringBuilder();
        if (strList == null || strList.isEmpty()) return "";
        // An empty separator falls back to "_".
        if (TextUtils.isEmpty(separator)) {
            separator = SEPARATOR;
        }
        boolean isEmpty = true;
        // Empty and null elements are still appended, they just don't clear isEmpty, e.g. ["a",
        // "", "b"] with "," gives "a,,b"; a null element appears as "null".
        for (String s : strList) {
            if (!TextUtils.isEmpty(s)) {
                isEmpty = false;
            }
            result.append(s).append(separator);
        }
        // A list of only empty strings yields "".
        if (isEmpty) return "";
        // Drops the trailing separator, whatever its length.
        result.setLength(result.length() - separator.length());
        return result.toString();
    }

    public static String joinWithDefaultSeparator(List<String> strList) {
        // Joins with "_".
        return joinNonEmpty(strList, SEPARATOR);
    }
}
