package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.util.Map;

/**
 * 大表情消息：正文是表情的文字（如 [微笑]）；detail 里是表情包名与图片地址，faceId 非 0 为用户的自定义表情
 */
public class BigFaceMsgContent extends AbsMsgContent {

    public BigFaceMsgContent() {
        super();
    }

    public BigFaceMsgContent(String content) {
        super(content);
    }

    public BigFaceMsgContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public BigFaceMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    public long getFaceId() {
        Map<String, Object> detail = getDetailAttributes();
        Object value = detail == null ? null : detail.get("faceId");
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFaceGroupName() {
        return getStrAttributeFromDetail("groupName");
    }

    public String getFaceUrl() {
        return getStrAttributeFromDetail("url");
    }

    public String getFaceAnimUrl() {
        return getStrAttributeFromDetail("animUrl");
    }

    public String getFaceCustomUrl() {
        return getStrAttributeFromDetail("customUrl");
    }

    @Override
    public String getSummary() {
        return mMsgBody;
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_BIGFACE.getValue();
    }

    @Override
    public int getShowType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_BIGFACE.getValue();
    }
}
