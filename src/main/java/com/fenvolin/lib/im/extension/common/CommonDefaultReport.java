/*
 * Adapts the IM report calls to the WDUT tracking library. Normal events take their numeric id
 * from "event_id" and go through commitWTEvent. commitWTEvent turns the params into JSON args,
 * nests them under "params" unless the event is the manager's show or click id, moves "page" onto
 * the event, and tracks it under module "im". Page enter and leave become page show and hide only
 * when the params carry "id". innerReport reshapes its params into id, content, action, scene and
 * extra, and sends them as event 3059.
 */
package com.fenvolin.lib.im.extension.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvolin.lib.im.extension.IMReportAdapter;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于处理一些公共的打点事件
 */

public class CommonDefaultReport extends IMReportAdapter {

    private static final String REPORT_IM_APP_KEY = "YOUR_REPORT_APP_KEY";

    /**
     * Keys doReportWithNormalEvent expects. When one is missing, only a warning is logged and the
     * report still goes on.
     */
    private String[] checkParams ={"id","title"};
    @Override
    public void doReportWithNormalEvent(Context context, Map<String, String> paramsMap) {
        if (!checkReportParam(paramsMap)) {
            ImLog.warn("default report is not whole");
        }
        String eventId = paramsMap.get("event_id");
        // A missing or empty "event_id" drops the report.
        if(TextUtils.isEmpty(eventId)){
            return;
        }
        // Fallback id when "event_id" is not an integer, e.g. "abc" reports as 2101.
        int event = 2101;
        try{
            event = Integer.parseInt(eventId);
        }catch(Exception e){

        }
        commitWTEvent(event,paramsMap);
    }

    @Override
    public void doReportWithPageTimeEnter(Fragment fragment, Map<String, String> params) {
        // "id" becomes the page name before the show call; without it nothing is reported.
        if(params != null && params.containsKey("id")) {
            WDUT.setPageName(fragment,params.get("id"));
            WDUT.onPageShow(fragment);
        }
    }

    @Override
    public void doReportWithPageTimeLeave(Fragment fragment, Map<String, String> params) {
        if(params != null && params.containsKey("id")) {
            WDUT.setPageName(fragment,params.get("id"));
            WDUT.onPageHide(fragment);
        }
    }

    @Override
    public void doReportPageProperty(Activity activity, Map<String, String> pageProperty) {
        WDUT.appendPageProperty(activity,pageProperty);
    }

    @Override
    public void doReportPageProperty(Fragment fragment, Map<String, String> pageProperty) {
        WDUT.appendPageProperty(fragment,pageProperty);
    }

    @Override
    public void innerReport(Context context, Map<String, String> paramsMap) {
        // "title" is removed from the caller's own map. Example: {id:a, title:t, k:v} becomes id
        // a, content t, and extra {"id":"a","k":"v"}.
        String title = paramsMap.get("title");
        paramsMap.remove("title");
        String id = paramsMap.get("id");
        HashMap<String,String> trackParam = new HashMap<String,String>();
        trackParam.put("id",id);
        trackParam.put("content",title);
        trackParam.put("action","");
        trackParam.put("scene","");
        if(paramsMap!=null){
            trackParam.put("extra",getAttributesOfJsonStr(paramsMap));
        }
        commitWTEvent(Integer.valueOf("3059"),trackParam);
    }

    @Override
    public String getReportCUID(Context context) {
        // 使用平台UT cuid
        return WDUT.getCUIDSync();
    }

    private boolean checkReportParam(Map<String, String> paramsMap) {
        // Returns true only for a non-null map in which every checkParams key maps to a non-null
        // value.
        if(paramsMap==null){
            return false;
        }
        for(String s : checkParams){
            if(paramsMap.get(s)==null){
                return false;
            }
        }
        return true;
    }

    private void commitWTEvent(int event, Map<String, String> paramsMap) {

        try {
            String id = paramsMap.get("id");
            String page = paramsMap.get("page");
            // The args are a JSON copy of the params with "page" taken out before nesting, so the
            // page appears only on the builder. Example: event 2201 with no page gets the
            // IM_CHAT_OTHER page. A non-numeric show or click id throws; that exception, like any
            // other here, is logged and the event is dropped.
            JSONObject  args = new JSONObject(paramsMap);
            if(!TextUtils.isEmpty(page)){
                args.remove("page");
            }
            if(event != Integer.parseInt(IMReportManager.getInstance().getShowEventID())
                    && event != Integer.parseInt(IMReportManager.getInstance().getClickEventID())) {
                JSONObject inner = new JSONObject();
                inner.put("params", args);
                args = inner;
            }
            UTEventInfo.Builder builder = new UTEventInfo.Builder();
            builder.setEventId(event);
            if(!TextUtils.isEmpty(page)){
                args.remove("page");
                builder.setPage(page);
            }

            if(event == 2201 && TextUtils.isEmpty(page)){
                builder.setPage(IMReportManager.IMReportInnerConstantPage.IM_CHAT_OTHER.getValue());
            }
            builder.setArgs(args);
            builder.setArg1(id);
            builder.setModule("im");
            WDUT.trackEvent(builder.build());

        } catch (Exception e){
            LoggerFactory.getDefaultLogger().e(e);
        }

    }

    /**
     * Returns "" when the map is null or empty, or when building the JSON fails.
     */
    private String getAttributesOfJsonStr(Map<String, String> params) {
        JSONObject attribute = getAttributesOfJson(params);
        if (attribute == null) {
            return "";
        } else {
            return attribute.toString();
        }
    }



    private JSONObject getAttributesOfJson(Map<String, String> params) {
        if ( params == null || params.size() == 0 ) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Entries with an empty key or a null value are skipped.
                if (!TextUtils.isEmpty(key) && value != null) {
                    object.put(key, value);
                }
            }
            return object;

        } catch (Exception e) {
            ImLog.warn("has fail:" + e.getMessage());
            return null;
        }
    }

}
