/*
 * Holds a promotion's data and turns two countdowns into live values: each setter stores a
 * remaining duration and stamps the current clock time, and each getter subtracts the time elapsed
 * since that stamp. parseObjToJson and parseJsonToObj move the fields to and from a JSON string,
 * with the price written and read under the "_price" key through PriceUtil. A countdown read back
 * from JSON runs from the moment the new object was built, because the parser assigns the fields
 * directly instead of calling the setters.
 */
package com.fenvolin.qualator.buyer.model;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.util.PriceUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PreferenceInfo implements Serializable{


    private static final long serialVersionUID = -7223765410782242683L;
    public boolean freeMail;
    public Price price;

    public String endTime;//结束时间

    private long remainTime;//结束时间剩余时间

    public String discount;//促销折扣

    private long remainStartTime;//优惠开始剩余时间

    public String startTime;//优惠开始时间

    public int dateType = -1;//时间类型

    public int flashSaleStatus;//限时抢购
    /**
     * Clock stamp that getRemainTime measures from; it starts at construction and is reset by
     * setRemainTime.
     */
    private long startRemainTime = System.currentTimeMillis();//初始化time，当前减去这个为计时
    private long startRemainStartTime = System.currentTimeMillis();//初始化time，当前减去这个为计时

    public void setRemainTime(long remainTime){
        this.remainTime = remainTime;
        startRemainTime = System.currentTimeMillis();
    }

    /**
     * Example: after setRemainTime(60000), a call 15000 ms later returns 45000. The result keeps
     * falling below zero once the countdown has passed, because nothing clamps it.
     */
    public long getRemainTime(){
        long curTime = System.currentTimeMillis();
        long deltaTime = curTime - startRemainTime;
        return remainTime - deltaTime;
    }

    public void setRemainStartTime(long remainStartTime){
        this.remainStartTime = remainStartTime;
        startRemainStartTime = System.currentTimeMillis();
    }

    /**
     * Works like getRemainTime, but against remainStartTime and its own stamp, so the two
     * countdowns run independently.
     */
    public long getRemainStartTime(){
        long curTime = System.currentTimeMillis();
        long deltaTime = curTime - startRemainStartTime;
        return remainStartTime - deltaTime;
    }

    /**
     * Writes the stored durations as they were given, not what the getters would return now. Any
     * exception leaves the result as "".
     */
    public String parseObjToJson(){
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("freeMail", freeMail);
            PriceUtil.writePrice(json, "_price", price);
            json.put("endTime", endTime);
            json.put("remainTime", remainTime);
            json.put("discount", discount);
            json.put("remainStartTime", remainStartTime);
            json.put("dateType", dateType);
            json.put("startTime", startTime);
            json.put("flashSaleStatus", flashSaleStatus);
            jsonStr = json.toString();
        } catch (Exception e) {
        }
        return jsonStr;
    }


    /**
     * Returns null for null or empty input. org.json's get methods throw on a missing or mistyped
     * key, so the first bad key stops parsing, and the caller still gets an object with the later
     * fields left at their defaults.
     */
    public static PreferenceInfo parseJsonToObj(String jsonStr){
        PreferenceInfo preferenceInfo = null;
        if (!TextUtils.isEmpty(jsonStr)){
            preferenceInfo = new PreferenceInfo();
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                preferenceInfo.freeMail = jsonObject.getBoolean("freeMail");
                preferenceInfo.price = PriceUtil.readPrice(jsonObject, "_price");
                preferenceInfo.endTime = jsonObject.getString("endTime");
                preferenceInfo.remainTime = jsonObject.getLong("remainTime");
                preferenceInfo.discount = jsonObject.getString("discount");
                preferenceInfo.remainStartTime = jsonObject.getLong("remainStartTime");
                preferenceInfo.startTime = jsonObject.getString("startTime");
                preferenceInfo.dateType = jsonObject.getInt("dateType");
                preferenceInfo.flashSaleStatus = jsonObject.getInt("flashSaleStatus");
            } catch (Exception e) {
            }
        }
        return preferenceInfo;
    }


}
