/*
 * Placeholder for messages of an unknown kind, rendered as ordinary text with the text media type
 * and show type 1.
 */
package com.fenvolin.lib.im.body;

import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 不支持的消息
 * 只用于显示不认识的消息摘要 详细内容不支持查看
 * 
 */
public class UnSupportMsgBody extends TextMsgBody {

    private static final String DEFAULT_MSGBODY = "暂时不支持查看此类型的消息";

    /**
     * With no body given, the text is the fixed notice that this message type cannot be viewed
     * yet.
     */
    public UnSupportMsgBody(Map<String, Object> data, Map<String, Object> detail, Map<String, Object> extra) {
        super(data, DEFAULT_MSGBODY, detail, extra);
    }

    public UnSupportMsgBody(Map<String, Object> data, String body, Map<String, Object> detail, Map<String, Object> extra) {
        super(data, body, detail, extra);
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_TEXT.getValue();
    }

    @Override
    public int getShowType() {
        return 1;
    }

}
