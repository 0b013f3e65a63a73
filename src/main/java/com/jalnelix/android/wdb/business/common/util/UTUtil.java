/*
 * Thin helpers around the WDUT tracking library. init registers two page-switch listeners. The
 * commitItemExposure overloads build a TraceInfo event from an event id and a page, with optional
 * string arguments. getUTFormatStr flattens a JSON object into such an argument map, and
 * UTSpoorParam is a mutable holder of per-item tracking values.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.listener.RoutePathListener;
import com.jalnelix.android.wdb.business.common.listener.CPCListener;
import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class UTUtil {
    /**
     * Event ids used for item exposure tracking, plus the pushType argument key.
     */
    public static class UTConstant {
        public static final String WT_KEY_PUSH_TYPE = "pushType";
        public static final int EVENT_ID_ITEM_EXPOSURE = 2201;
        public static final int ITEM_EXPOSURE_FOR_VISIBLE = 2200;
    }

    /**
     * 初始化UT页面切换监听
     */
    public static void init() {
        // Registers a new CPCListener and then a new RoutePathListener with WDUT on every call.
        WDUT.addPageSwitchListener(new CPCListener());
        WDUT.addPageSwitchListener(new RoutePathListener());

    }

    public static void commitItemExposure(int eventId, HashMap<String, String> args){
        // Tags the event with whatever page WDUT reports as current at the moment of the call.
        commitItemExposure(eventId,args, WDUT.getCurPage());
    }

    public static void commitItemExposure(int eventId, HashMap<String, String> args, String page){
        TraceInfo.TraceBuilder utBuilder = new TraceInfo.TraceBuilder().setEventId(eventId).setPage(page);
        // Null or empty args leave the builder without arguments rather than attaching an empty
        // map.
        if (!(args == null || args.isEmpty())) {
            utBuilder.setArgs(args);
        }
        if (BPluginDebugUtil.isDebug()){
            // In debug builds, as reported by BPluginDebugUtil, only the arguments are logged.
            Log.i("exposure", String.valueOf(args));
        }

        WDUT.commitEvent(utBuilder);
    }

    /**
     * An exposure that also names what was shown (arg1), e.g. "expandMore" for the card that has no
     * item of its own.
     */
    public static void commitItemExposure(int eventId, HashMap<String, String> args, String page, String arg1) {
        TraceInfo.TraceBuilder utBuilder = new TraceInfo.TraceBuilder().setEventId(eventId).setPage(page).setArg1(arg1);
        // Unlike the three-argument overload, this one logs nothing in debug builds.
        if (!(args == null || args.isEmpty())) {
            utBuilder.setArgs(args);
        }
        WDUT.commitEvent(utBuilder);
    }


    /**
     * 将json对象转换成UT的HashMap类
     *
     * @param json json对象
     * @return HashMap
     */
    public static HashMap<String, String> getUTFormatStr(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Each value goes through getString, which in org.json returns non-string values such as
        // numbers as text. If reading fails midway, the keys read so far are returned. Null input
        // gives null, not an empty map.
        HashMap<String, String> utMap = new HashMap<>(json.length());
        try {
            Iterator<String> itr = json.keys();
            while (itr.hasNext()) {
                String key = itr.next();
                String value = json.getString(key);
                utMap.put(key, value);
            }
        } catch (Exception ignored) {
        }
        return utMap;
    }

    /**
     * A plain mutable holder whose fields are public and also exposed through getters and setters;
     * the identification accessors read and write the identifications field.
     */
    public static class UTSpoorParam {
        public int itemPage;

        public int itemPosition;

        public String adsk;

        public boolean isItem;

        public String identifications;

        public String srotName1;

        public String srotName2;

        public String srotName3;

        public int getItemPage() {
            return itemPage;
        }

        public void setItemPage(int itemPage) {
            this.itemPage = itemPage;
        }

        public int getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        public String getIdentification() {
            return identifications;
        }

        public void setIdentification(String identifications) {
            this.identifications = identifications;
        }

        public void refreshIdentification() {
            // Replaces the identification with a new value from AppUtil.generatUUID.
            setIdentification(AppUtil.generatUUID());
        }

        public String getAdsk() {
            return adsk;
        }

        public void setAdsk(String adsk) {
            this.adsk = adsk;
        }

        public boolean isItem() {
            return isItem;
        }

        public void setItem(boolean isItem) {
            this.isItem = isItem;
        }

        public String getSrotName1() {
            return srotName1;
        }

        public void setSrotName1(String srotName1) {
            this.srotName1 = srotName1;
        }

        public String getSrotName2() {
            return srotName2;
        }

        public void setSrotName2(String srotName2) {
            this.srotName2 = srotName2;
        }

        public String getSrotName3() {
            return srotName3;
        }

        public void setSrotName3(String srotName3) {
            this.srotName3 = srotName3;
        }
    }
}
