/*
 * Turns a spider tracking cookie set by an H5 page into two analytics reports when run. report
 * reads the spider_token query parameter, finds the matching __spider__token_ cookie and deletes
 * it. It then rewrites the cookie's JSON payload by renaming prev keys to cur and flattening
 * nested objects. The result is sent with page, visitor, session and login metadata through the
 * Thor collect API, and then as a click event through sendNativeCollection. A missing token,
 * cookie or value ends the run silently, and exceptions are caught and printed rather than thrown.
 */
package com.jalnelix.android.wdb.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.fenvolin.qualator.buyer.request.h5.CollectRequest;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

public class H5Report implements Runnable {

    private final String refer;

    private final String url;
    /**
     * Held weakly so a queued report does not keep the Context alive; it is only checked in
     * sendNativeCollection.
     */
    private WeakReference<Context> contextHolder;

    public H5Report(Context context, String refer, String url) {
        this.refer = refer;
        this.url = url;
        this.contextHolder = new WeakReference<Context>(context);
    }

    @Override
    public void run() {
        report();
    }

    private void report() {
        try {
            Uri uri = Uri.parse(url);
            // Pages without spider_token in the URL have nothing to report.
            String token = uri.getQueryParameter("spider_token");
            if (TextUtils.isEmpty(token)) {
                return;
            }
            HashMap<String, String> cookies = WebViewUtil.getCookies(url);
            if (cookies == null || cookies.isEmpty()) {
                return;
            }

            // Both names hold the same string, so token abc gives __spider__token_abc. One is used
            // for the lookup and the other for deletion.
            String tokenKey = "__spider__token_" + token;
            String cookieName = "__spider__token_" + token;
            String tokenValue = cookies.get(cookieName);
            if (TextUtils.isEmpty(tokenValue)) {
                return;
            }

            Set<String> names = new HashSet<String>();
            names.add(tokenKey);

            // The cookie is deleted before its value is parsed, so a payload that later fails to
            // parse is dropped rather than read again on a later run.
            WDCookieManager.getInstance().clearCookieByUrlAndName(url, names);
            Log.e("h5-report", "clean cookie:" + cookieName);

            // The cookie value is URL-encoded JSON and is decoded as UTF-8 before parsing.
            tokenValue = URLDecoder.decode(tokenValue, "utf-8");
            Log.e("h5-report", "before tokenValue:" + tokenValue);
            JSONObject jsonObjectTokenValue = new JSONObject();
            JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(tokenValue);
            Set<String> embodyKeySet = jsonObject.keySet();
            Iterator<String> iterator = embodyKeySet.iterator();
            while (iterator.hasNext()) {
                String embodyKey = iterator.next();
                // replaceAll treats prev as a regex and renames every occurrence, so prev_spm
                // becomes cur_spm and prev_prev_x becomes cur_cur_x. The later cur_spm,
                // cur_action_name and cur_action_args lookups depend on this rename.
                String newEmbodyKey = embodyKey.replaceAll("prev", "cur");
                Object embodyValue = jsonObject.get(embodyKey);
                // Only top-level keys are renamed, and top-level non-object values pass through
                // unchanged. Second-level objects stay objects, but third-level objects become
                // JSON strings: {"a":{"b":{"c":1}}} becomes {"a":{"b":"{\"c\":1}"}}.
                if (embodyValue instanceof JSONObject) {
                    JSONObject highLevelJsonObject = new JSONObject();
                    Set<String> hLEmbodyKeySet = ((JSONObject) embodyValue).keySet();
                    Iterator<String> hLIterator = hLEmbodyKeySet.iterator();
                    while (hLIterator.hasNext()) {
                        String highLevelEmbodyKey = hLIterator.next();
                        Object highLevelEmbodyObject = ((JSONObject) embodyValue).get(highLevelEmbodyKey);
                        if (highLevelEmbodyObject instanceof JSONObject) {
                            highLevelEmbodyObject = highLevelEmbodyObject.toString();
                        }
                        highLevelJsonObject.put(highLevelEmbodyKey, highLevelEmbodyObject);
                    }
                    embodyValue = highLevelJsonObject;
                }
                jsonObjectTokenValue.put(newEmbodyKey, embodyValue);
            }
            tokenValue = jsonObjectTokenValue.toJSONString();
            Log.e("h5-report", "after tokenValue:" + tokenValue);
            JSONObject meta = new JSONObject();
            meta.put("document_url", url);
            meta.put("document_ref", refer);
            meta.put("visitor_id", WDUT.getCUIDSync());

            // A missing or empty session cookie is sent as an empty string.
            Object sessionId = cookies.get("__spider__sessionid");
            if (TextUtils.isEmpty((String) sessionId)) {
                sessionId = "";
            }

            meta.put("session_id", sessionId);
            meta.put("visit_id", "");

            // Buyer and seller ids are empty strings when no one is logged in.
            meta.put("buyer_id", WdLogin.getInstance().isLogin() ? WdLogin.getInstance().getUserId() : "");
            meta.put("seller_id", WdLogin.getInstance().isLogin() ? WdLogin.getInstance().getSellerId() : "");
            meta.put("spma", "native");
            meta.put("spmb", "maijiaban");
            meta.put("biz_version", "H5");

            JSONArray dataArray = new JSONArray();
            // The rewritten payload is parsed again into a map, so its top-level keys become
            // fields of the data record. The fixed type, subtype, uuid and report_time fields are
            // put afterwards and overwrite payload keys of the same name.
            HashMap<String, Object> map = (HashMap<String, Object>) FastJsonUtil.fromJson(tokenValue, new TypeReference<HashMap<String, Object>>() {
            });
            JSONObject data = new JSONObject(map);
            data.put("type", "spider");
            data.put("subtype", "click");
            data.put("uuid", "");
            data.put("report_time", String.valueOf(System.currentTimeMillis()));
            dataArray.add(data);

            CollectRequest request = new CollectRequest();
            request.meta = meta;
            request.data = dataArray;
            // The upload result is not used, and failures are only printed.
            ThorManager.getInstance()
                    .getService(ReportApi.class)
                    .collect(request, new ThorCallback() {
                        @Override
                        public void onSuccess(ThorStatus status, Object result) {
                        }

                        @Override
                        public void onFailure(ThorException e) {
                            e.printStackTrace();
                        }
                    });

            // cur_action_name from the payload names the click event. When it is absent or empty,
            // the URL decides a fallback below.
            Object actionNameObj = data.get("cur_action_name");
            String articleName = (actionNameObj != null) ? actionNameObj.toString() : null;
            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("eventId", "2101");

            if (TextUtils.isEmpty(articleName)) {
                // These are substring checks on the whole URL: itemId or itemID gives _item,
                // otherwise shopId or userid gives _shop. The matching query value, with the
                // camel-case name tried first, is added to cur_action_args. If that entry is
                // missing or not a Map, the inner catch keeps the name without the id.
                if (url.contains("itemId") || url.contains("itemID")) {
                    articleName = "_item";
                    try {
                        String id = uri.getQueryParameter("itemId");

                        if (TextUtils.isEmpty(id)) {
                            id = uri.getQueryParameter("itemID");
                        }
                        Map argsMap = (Map) data.get("cur_action_args");
                        argsMap.put("itemId", id);
                    } catch (Exception e) {

                    }
                } else if (url.contains("shopId") || url.contains("userid")) {
                    articleName = "_shop";
                    try {
                        String id = uri.getQueryParameter("shopId");
                        if (TextUtils.isEmpty(id)) {
                            id = uri.getQueryParameter("userid");
                        }
                        Map argsMap = (Map) data.get("cur_action_args");
                        argsMap.put("shopId", id);
                    } catch (Exception e) {

                    }
                }
            }
            // arg1 is still null here when neither a name nor a URL marker was found.
            eventMap.put("arg1", articleName);
            eventMap.put("args", data.get("cur_action_args"));

            try {
                // A cur_spm that is not a String throws ClassCastException and falls back to
                // maijiaban; a missing cur_spm gives a null pageName.
                String curSpm = (String) data.get("cur_spm");
                eventMap.put("pageName", curSpm);
            } catch (Exception e) {
                e.printStackTrace();
                eventMap.put("pageName", "maijiaban");
            }
            sendNativeCollection(eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by eventId: 2001 is dropped, 2101 is sent as a click event named by arg1, and
     * 2201 is sent as a generic event with page and numeric id. report always passes 2101.
     */
    private void sendNativeCollection(HashMap<String, Object> map) {
        try {
            if (null != ((String) map.get("eventId")) && "2001".equals(((String) map.get("eventId")))) {
                return;
            }
            if (null != map.get("eventId") && "2101".equals((String) map.get("eventId"))) {
                // Every arg value is converted to a string with getString. The spiderTag and
                // doubleWrite markers are put afterwards, so they overwrite args with the same
                // keys.
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                if (map.get("args") != null) {
                    JSONObject object = (JSONObject) map.get("args");
                    Set<String> keySet = object.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String objectValueString = object.getString(key);
                        jsonObject.put(key, objectValueString);
                    }
                }
                jsonObject.put("spiderTag", "spider");
                jsonObject.put("doubleWrite", "H5");
                if (map.get("pageName") != null) {
                    if (contextHolder != null && contextHolder.get() != null) {
                        Context context = contextHolder.get();
                        boolean isActivity = context instanceof Activity;
                    }
                    WDUT.trackClickEvent((String) map.get("arg1"), jsonObject);
                } else {
                    WDUT.trackClickEvent((String) map.get("arg1"), jsonObject);
                }
            } else if (map.get("eventId") != null && "2201".equals((String) map.get("eventId"))) {
                // For 2201 the markers are added only when args exist. The id string is parsed to
                // an int, which cannot fail because the branch matched that exact string.
                UTEventInfo.Builder eventInfo = UTEventInfo.newBuilder();
                eventInfo.setArg1((String) map.get("arg1"));

                if (map.get("args") != null) {
                    JSONObject object = (JSONObject) map.get("args");
                    Map<String, Object> jsonObject = new HashMap<String, Object>();
                    Set<String> keySet = object.keySet();
                    Iterator<String> iterator = keySet.iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String objectValueString = object.getString(key);
                        jsonObject.put(key, objectValueString);
                    }
                    jsonObject.put("spiderTag", "H5");
                    jsonObject.put("doubleWrite", "H5");
                    eventInfo.setArgs(jsonObject);
                }

                eventInfo.setEventId(Integer.parseInt((String) map.get("eventId")));

                eventInfo.setPage((String) map.get("pageName"));
                WDUT.trackEvent(eventInfo.build());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Thor service used by report; its annotation names the collect endpoint, scope and version.
     */
    interface ReportApi {
        @ThorApi(name = "web/collectnative", host = "logtake.${env}.shop.example", scope = "h5collector", version = "3.0")
        void collect(CollectRequest request, ThorCallback callback);
    }

    static class OkHttpHolder {
        static OkHttpClient client = new OkHttpClient();
    }
}
