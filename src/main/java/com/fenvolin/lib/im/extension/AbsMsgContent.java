package com.fenvolin.lib.im.extension;

import com.fenvolin.lib.im.body.AbsMsgBody;

import java.util.Map;

/**
 * 消息内容：正文、业务属性（detail）与额外属性（extra），由 ExtensionConfigManager 按媒体类型创建
 */
public abstract class AbsMsgContent extends AbsMsgBody {

    /**
     * 曝光是否已上报，每条消息只报一次
     */
    public boolean mHasReportCPM;

    public AbsMsgContent() {
    }

    public AbsMsgContent(String content) {
        this(content, null, null);
    }

    public AbsMsgContent(String content, Map<String, Object> detailAttributes) {
        this(content, detailAttributes, null);
    }

    public AbsMsgContent(String content, Map<String, Object> detailAttributes, Map<String, Object> extraAttributes) {
        super(null, content, detailAttributes, extraAttributes);
    }

    protected AbsMsgContent(Map<String, Object> userData, String content, Map<String, Object> detailAttributes,
                            Map<String, Object> extraAttributes) {
        super(userData, content, detailAttributes, extraAttributes);
    }

    public void removeAttributeToDetail(String key) {
        if (mDetailAttributes != null) {
            mDetailAttributes.remove(key);
        }
    }

    /**
     * detail 里 "data" 对象的一个字段，没有时为 null
     */
    public String getAttributeFromData(String key) {
        String data = getStrAttributeFromDetail("data");
        if (data == null || data.length() == 0) {
            return null;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            return json.has(key) ? json.optString(key) : null;
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
