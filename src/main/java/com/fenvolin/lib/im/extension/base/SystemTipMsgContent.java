package com.fenvolin.lib.im.extension.base;

import android.text.TextUtils;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 系统提示（消息类型 3）：居中的灰字。detail 的 type 为显示类型（100 链接、101 名字、102 邀请……500 撤回），
 * data 为要高亮的部分
 */
public class SystemTipMsgContent extends AbsMsgContent {

    public SystemTipMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_TEXT.getValue();
    }

    /**
     * detail 里的 type，没有时为 0
     */
    @Override
    public int getShowType() {
        return getIntAttributeFromDetail("type", 0);
    }

    /**
     * 提示的正文，空时为 ""
     */
    public String getNormalContent() {
        String body = getMsgBodyData();
        return TextUtils.isEmpty(body) ? "" : body;
    }

    @Override
    public String getSummary() {
        return getNormalContent();
    }
}
