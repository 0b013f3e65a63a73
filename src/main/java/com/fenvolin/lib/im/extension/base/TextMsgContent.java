package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 文本消息：正文即消息体
 */
public class TextMsgContent extends AbsMsgContent {

    public TextMsgContent() {
        super();
    }

    public TextMsgContent(String content) {
        super(content);
    }

    public TextMsgContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public TextMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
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
