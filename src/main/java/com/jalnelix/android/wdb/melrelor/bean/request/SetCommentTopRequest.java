/*
 * Builds a request that sets or cancels a pinned comment in a live room. It carries the message as
 * percent-encoded JSON, trimmed to a few fields.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.jalnelix.android.wdb.melrelor.bean.model.WDMsg;

import java.io.Serializable;

public class SetCommentTopRequest implements Serializable {

    /**
     * topType should hold one of these two codes. Nothing in this class checks that it does.
     */
    public static final int TOP_TYPE_SET = 100;
    public static final int TOP_TYPE_CANCEL = 101;

    public String liveRoomId;
    public int topType;
    public String msgData;

    public void setMsgDataFromWDMsg(WDMsg msg) {
        if (msg != null) {
            // Only the properties named by the filter are written, and no extra serializer
            // features are applied. Uri.encode then percent-encodes the JSON so that its braces
            // and quotes travel as plain text.
            msgData = Uri.encode(JSON.toJSONString(msg, getMsgDataFilter(), new SerializerFeature[0]));
        } else {
            msgData = null;
        }
    }

    /**
     * Builds a new filter on each call. Any WDMsg property not named here, such as text or the
     * gift fields, is dropped.
     */
    public static SerializeFilter getMsgDataFilter() {
        return new SimplePropertyPreFilter(WDMsg.class,
                "type", "content", "groupid", "fromUserId", "msgId", "timestamp", "toUserId", "toGroupId", "toUserName");
    }
}
