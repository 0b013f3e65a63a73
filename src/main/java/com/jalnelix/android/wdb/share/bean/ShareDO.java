package com.jalnelix.android.wdb.share.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Map;

/**
 * 分享面板的数据：面板列表(链接、海报、文本)，面板样式，唤起方式，用户、头部和扩展信息。
 */
public class ShareDO implements Serializable {

    /**
     * 面板列表，元素为各面板 bean 或其 JSON，按 panelType 解析。
     */
    public JSONArray panelList;

    /**
     * 面板样式，-1 为不带面板直接分享。
     */
    public int panelStyle;

    /**
     * 唤起方式，1 时海报面板排在链接面板之前。
     */
    public int invokeType;

    public String pageKey;

    public ShareUserInfo userInfo;

    public ShareHeaderBean headerInfo;

    public Map<String, Object> extensionInfo;

    /**
     * 为 true 时数据经内存而不是 Bundle 传给分享面板。
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isNeedSetDO;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public static class ShareUserInfo implements Serializable {
        public String from;
        public String wdFriendTitle;
        public String wdFriendSubTitle;
        public String exchangeTitleAndContentForScene;
        /**
         * 0 时不弹分享结果的 toast。
         */
        public Integer needShowToast;
        public ShareUtInfo utInfo;
    }

    public static class ShareUtInfo implements Serializable {
        public String from;
        public String id;
    }

    public static class ShareHeaderBean implements Serializable {
        public String img;
        public String desc;
        public String link;
        public String linkTitle;
    }
}
