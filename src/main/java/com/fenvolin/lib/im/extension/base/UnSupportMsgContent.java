package com.fenvolin.lib.im.extension.base;

import java.util.Map;

/**
 * 不认识的消息：按文本显示，没有正文时显示固定提示
 */
public class UnSupportMsgContent extends TextMsgContent {

    private static final String DEFAULT_MSGBODY = "暂时不支持查看此类型的消息";

    public UnSupportMsgContent(Map<String, Object> detail, Map<String, Object> extra) {
        super(DEFAULT_MSGBODY, detail, extra);
    }

    public UnSupportMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }
}
