/*
 * A generic data message built on TextMsgBody. Its show type is either fixed when the body is
 * built or read from the detail "type" attribute, which defaults to 1. A nested "data" detail
 * attribute holds a JSON string. The property getters parse that string again on every call and
 * fall back to defaults.
 */
package com.fenvolin.lib.im.body;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 总的数据消息
 */
public class BusMsgBody extends TextMsgBody {
    /**
     * -1 means no type was given; the constructors that take a type also write it into the detail
     * "type" attribute.
     */
    private int mMsgShowType = -1;

    public BusMsgBody(Map<String, Object> userData,int msgShowType,String msgBody) {
        super(userData,msgBody);
        mMsgShowType = msgShowType;
        setDataShowType(mMsgShowType);
    }

    public BusMsgBody(Map<String, Object> userData,String msgBody, Map<String, Object> detailAttributes) {
        super(userData,msgBody, detailAttributes);
    }

    public BusMsgBody(Map<String, Object> userData,String msgBody, Map<String, Object> detailAttributes,
                      Map<String, Object> extraAttributes) {
        super(userData,msgBody, detailAttributes, extraAttributes);
    }

    public BusMsgBody(Map<String, Object> userData,int msgShowType) {
        this(userData,msgShowType,null);
    }

    @Override
    public int getShowType() {
        // For example, a body built from received attributes with "type" 5 reports 5, and one
        // without "type" reports 1.
        return mMsgShowType != -1 ? mMsgShowType :
                getIntAttributeFromDetail("type", 1);
    }

    public void setDataShowType(int type){
        addAttributeToDetail("type", type);
    }

    public void addDataAttributes(Map<String, Object> map){
        if(map != null && map.size() != 0){
            // A null or empty map is skipped, which leaves any earlier "data" value in place.
            addAttributeToDetail("data", IMUtils.getAttributesOfJson(map));
        }
    }

    public JSONObject getData(){
        // Never returns null. Missing data, or data that fails to parse, gives an empty object.
        JSONObject object = new JSONObject();
        try {
            String data = getStrAttributeFromDetail("data");
            if(!TextUtils.isEmpty(data)){
                object = new JSONObject(data);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return object;
    }

    public int getIntPropertyFromData(String key, int defaultValue) {
        Integer num = null;
        JSONObject dataObj = getData();
        if (dataObj != null) {
            // optInt gives the default for a missing or non-numeric key.
            num = dataObj.optInt(key, defaultValue);
        }
        return num != null ? num.intValue() : defaultValue;
    }

    public boolean getBooleanPropertyFromData(String key, boolean defaultValue) {
        Boolean val = null;
        JSONObject dataObj = getData();
        if (dataObj != null) {
            val = dataObj.optBoolean(key, defaultValue);
        }
        return val != null ? val.booleanValue() : defaultValue;
    }

    public String getStrPropertyFromData(String key) {
        String val = null;
        JSONObject dataObj = getData();
        if (dataObj != null) {
            // optString returns an empty string, not null, for a missing key.
            val = dataObj.optString(key);
        }
        return val;
    }
}
