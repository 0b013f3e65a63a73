/*
 * Builds parameter maps for payment tracking events and sends them through WDUT.trackEvent. Each
 * public method starts the map with the page name as "id", the event, the JSON-encoded
 * GlobalInfo.outOrderIds as "orderId", the source, a fixed theme_id and empty do fields. It then
 * adds the caller's pairs or map and hands the result to sendUtEvent, which wraps it as
 * params.more in a JSON args object. The public methods differ in the event id they send (2101,
 * 3060, 3061 or one the caller gives) and in the module and arg2 values.
 */
package com.fenvolin.payment.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.model.GlobalInfo;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UtTracker {
    /**
     * The id argument becomes the event's module and module becomes its arg2, following
     * sendUtEvent's parameter order.
     */
    public static void trackPayEvent(Activity activity,int eventId, String pageName, String id, String module,
                                     String event, String source, String... params) {
        sendUtEvent(eventId,pageName,id,module,buildEventParams(pageName,event,source,params));
    }

    /**
     * Same as trackPayEvent with an empty module, so arg2 is "".
     */
    public static  void trackPayEventSimple(Activity activity,int eventId,String pageName,String id,String event,
                                            String source,String... params){
        trackPayEvent(activity,eventId,pageName,id,"",event,source,params);
    }

    public static void trackPageEvent(Activity activity,int eventId, String pageName, String event, String source,
                                      String... params) {
        // Passes "pay" in the id position, so the module sent is "pay".
        trackPayEventSimple(activity,eventId,pageName,"pay",event,source,params);
    }

    public static void trackPaymentEvent(Activity activity,String pageName, String event, String source,
                                         String... params) {
        // Event id 2101. Example: ("p","e","s") sends module "pay", arg1 "p" and arg2 "", with
        // id=p, event=e and source=s in the map.
        trackPageEvent(activity,2101,pageName,event,source,params);
    }

    public static void trackRequestEvent(Activity activity,String event, String... params) {
        // Event id 3060. Here event is stored under "source" and "event" is empty. The fixed
        // request page name serves as both arg1 and "id".
        sendEvent(3060, "a68b3f.payment.request",
                buildEventParams("a68b3f.payment.request", "", event, params));
    }

    public static void trackResultEvent(Activity activity,String pageName, String event, String source, String... params) {
        // Event id 3061, with module "pay" and an empty arg2.
        sendEvent(3061, pageName,
                buildEventParams(pageName, event, source, params));
    }

    public static void trackRequestEventMap(Context context, String pageName, String event, String source, Map<String,String> params){
        HashMap<String,String> argsMap = new HashMap<>();
        fillCommonParams(pageName,event,source,argsMap);
        // Caller params go in after the common fields, so a caller key such as "event" overrides
        // it. params must be non-null, since putAll throws on null. This method sends event id
        // 2101.
        argsMap.putAll(params);
        sendEvent(2101,pageName,argsMap);
    }

    public static void trackResultEventMap(Context context, String pageName, String event, String source, Map<String,String> params){
        HashMap<String,String> argsMap = new HashMap<>();
        fillCommonParams(pageName,event,source,argsMap);
        argsMap.putAll(params);
        // Same as trackRequestEventMap except the event id is 3060.
        sendEvent(3060,pageName,argsMap);
    }

    public static void trackPaymentEventMap(Context context, String pageName, String event, String source, Map<String,String> params){
        HashMap<String,String> argsMap = new HashMap<>();
        fillCommonParams(pageName,event,source,argsMap);
        argsMap.putAll(params);
        // Same as trackRequestEventMap except the event id is 3061.
        sendEvent(3061,pageName,argsMap);
    }

    public static void trackEventWithMap(int eventId, String pageName, String id, String module,
                                         String event, String source, Map<String,String> params){
        HashMap<String, String> argsMap = new HashMap<>();
        fillCommonParams(pageName,event,source,argsMap);
        argsMap.putAll(params);
        // Same module and arg2 swap as trackPayEvent: id becomes the module and module becomes
        // arg2.
        sendUtEvent(eventId,pageName,id,module,argsMap);
    }

    private static void sendEvent(int id, String pageName, HashMap<String, String> eventParams) {
        sendUtEvent(id, pageName, "pay", "", eventParams);
    }

    /**
     * Sends {"params":{"more":{...eventParams}}} as args. If the JSON build throws, the error is
     * logged and an args object without "params" is still sent.
     */
    private static void sendUtEvent(int id, String pageName, String module, String action, HashMap<String, String> eventParams) {
        UTEventInfo.Builder builder = new UTEventInfo.Builder();
        JSONObject argsObj = new JSONObject();
        try {
            JSONObject more = new JSONObject(eventParams);
            JSONObject params = new JSONObject();
            params.put("more", more);
            argsObj.put("params", params);
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().e("json error", e);
        }
        builder.setEventId(id)
                .setModule(module)
                .setArg1(pageName)
                .setArg2(action)
                .setArgs(argsObj);
        WDUT.trackEvent(builder.build());
    }

    private static HashMap<String, String> buildEventParams(String pageName, String event, String source,
                                                            String... params) {
        HashMap<String, String> argsMap = new HashMap<String, String>();
        argsMap.put("id", pageName);
        argsMap.put("event", event);
        // orderId is GlobalInfo.outOrderIds serialized with fastjson at call time, so it reflects
        // whatever ids are set when the event is built.
        argsMap.put("orderId", JSON.toJSONString(GlobalInfo.outOrderIds));
        argsMap.put("source", source);
        argsMap.put("theme_id", "payment");
        argsMap.put("do_type", "");
        argsMap.put("do", "");
        argsMap.put("do_id", "");
        // Pairs are read only when their count is even, so an odd count such as ("k1","v1","k2")
        // drops all of them. A pair whose key matches a base key overwrites it.
        if (params != null && params.length > 0 && params.length % 2 == 0) {
            for (int i = 0; i < params.length; i += 2) {
                argsMap.put(params[i], params[i + 1]);
            }
        }
        return argsMap;
    }

    private static void fillCommonParams(String pageName, String event, String source, HashMap<String, String> params) {
        params.put("id", pageName);
        params.put("event", event);
        params.put("orderId", JSON.toJSONString(GlobalInfo.outOrderIds));
        // Unlike buildEventParams, this leaves "source" out when it is null or empty.
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        params.put("theme_id", "payment");
        params.put("do_type", "");
        params.put("do", "");
        params.put("do_id", "");
    }
}
