/*
 * Stores a text message's display type under the "type" detail attribute and an extra JSON payload
 * under "data". A show type given to a constructor is kept in a field and also written to the
 * attributes. The other constructors leave the field at -1, so the type is read back from the
 * attributes. The typed getters reparse the "data" string on every call and return their defaults
 * when a key or the whole payload is missing.
 */
package com.fenvolin.lib.im.extension.base;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;

import java.util.Map;

import org.json.JSONObject;

public class BusTextMsgContent extends TextMsgContent {

    /**
     * -1 means no type was passed in, so getShowType reads the "type" attribute instead and
     * defaults to 1.
     */
    private int mMsgShowType = -1;

    public BusTextMsgContent(String content, Map<String, Object> attributes) {
        super(content, attributes);
    }

    public BusTextMsgContent(String content, Map<String, Object> attributes, Map<String, Object> extension) {
        super(content, attributes, extension);
    }

    public BusTextMsgContent(int showType) {
        this(showType,null);
    }

    public BusTextMsgContent(int msgShowType, String content) {
        super(content);
        mMsgShowType = msgShowType;
        setDataShowType(mMsgShowType);
    }

    @Override
    public int getShowType() {
        if(mMsgShowType != -1) {
            return mMsgShowType;
        }
        return getIntAttributeFromDetail("type",1);
    }


    public void setDataShowType(int dataType) {
        addAttributeToDetail("type",dataType);
    }

    public void addDataAttributes(Map<String, Object> attributes) {
        // A null or empty map leaves any earlier "data" value as it was.
        if(attributes == null || attributes.size() == 0) {
            return;
        }
        addAttributeToDetail("data",IMUtils.getAttributesOfJson(attributes));
    }

    public JSONObject getData() {
        JSONObject jsonObject = new JSONObject();
        // A missing or empty "data" string yields an empty object. A parse failure is logged and
        // also yields an empty object, so callers never see the exception.
        try {
            String datas = getStrAttributeFromDetail("data");
            if(!TextUtils.isEmpty(datas)) {
                jsonObject = new JSONObject(datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ImLog.warn("getData fail:"+e.getMessage());
        }

        return jsonObject;
    }

    public int getIntPropertyFromData(String key, int defValue) {
        JSONObject dataJson = getData();
        Integer d = null;
        if(dataJson != null) {
            // optInt reads a missing or non-numeric key as defValue.
            d = dataJson.optInt(key, defValue);
        }
        return d != null ? d.intValue():defValue;
    }

    public boolean getBooleanPropertyFromData(String key, boolean defValue) {
        JSONObject dataJson = getData();
        Boolean d = null;
        if(dataJson != null) {
            d = dataJson.optBoolean(key, defValue);
        }
        return d != null ? d.booleanValue():defValue;
    }

    public String getStrPropertyFromData(String key) {
        JSONObject dataJson = getData();
        String s = null;
        if(dataJson != null) {
            // optString returns an empty string, not null, for a missing key.
            s = dataJson.optString(key);
        }
        return s;
    }
}
