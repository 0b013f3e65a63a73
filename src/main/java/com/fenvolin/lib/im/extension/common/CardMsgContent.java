package com.fenvolin.lib.im.extension.common;

import android.text.TextUtils;

import com.fenvolin.lib.im.extension.AbsMsgContent;
import com.fenvolin.lib.im.wire.msg.EConstMsgMediaTypes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 卡片消息（商品、收款、订单……）：detail 里 card_type 为卡片样式，title、text、sub_text、pic_url、jump_url 为卡片内容
 */
public class CardMsgContent extends AbsMsgContent {

    public static final String CARD_TYPE = "card_type";
    public static final String TITLE = "title";
    public static final String TEXT = "text";
    public static final String SUB_TEXT = "sub_text";
    public static final String PIC_URL = "pic_url";
    public static final String JUMP_URL = "jump_url";

    /**
     * 发卡片时填的内容
     */
    public static class CardBean implements Serializable {
        public int cardType;
        public String msgTitle;
        public String msgContent;
        public String msgSub;
        public String msgIcon;
        public String jumpUrl;
    }

    public CardMsgContent() {
        super();
    }

    public CardMsgContent(String content) {
        super(content);
    }

    public CardMsgContent(String content, Map<String, Object> detail) {
        super(content, detail);
    }

    public CardMsgContent(String content, Map<String, Object> detail, Map<String, Object> extra) {
        super(content, detail, extra);
    }

    /**
     * 摘要为卡片正文
     */
    public CardMsgContent(CardBean card) {
        this(card == null ? null : card.msgContent, card);
    }

    public CardMsgContent(String summary, CardBean card) {
        super(summary, toDetail(card));
    }

    private static Map<String, Object> toDetail(CardBean card) {
        Map<String, Object> detail = new HashMap<String, Object>();
        if (card == null) {
            return detail;
        }
        detail.put(CARD_TYPE, card.cardType);
        put(detail, TITLE, card.msgTitle);
        put(detail, TEXT, card.msgContent);
        put(detail, SUB_TEXT, card.msgSub);
        put(detail, PIC_URL, card.msgIcon);
        put(detail, JUMP_URL, card.jumpUrl);
        return detail;
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    public String getMsgTitle() {
        return getStrAttributeFromDetail(TITLE);
    }

    public String getMsgText() {
        return getStrAttributeFromDetail(TEXT);
    }

    public String getMsgSub() {
        return getStrAttributeFromDetail(SUB_TEXT);
    }

    public String getMsgPicUrl() {
        return getStrAttributeFromDetail(PIC_URL);
    }

    public String getMsgJumpUrl() {
        return getStrAttributeFromDetail(JUMP_URL);
    }

    @Override
    public int getMediaType() {
        return EConstMsgMediaTypes.MSG_MEDIA_TYPE_CARD.getValue();
    }

    /**
     * 卡片样式 card_type，没有时为 0
     */
    @Override
    public int getShowType() {
        return getIntAttributeFromDetail(CARD_TYPE, 0);
    }

    @Override
    public String getSummary() {
        String summary = getMsgBodyData();
        if (!TextUtils.isEmpty(summary)) {
            return summary;
        }
        String title = getMsgTitle();
        return TextUtils.isEmpty(title) ? "[卡片]" : title;
    }
}
