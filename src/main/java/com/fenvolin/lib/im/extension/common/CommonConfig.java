package com.fenvolin.lib.im.extension.common;

import com.fenvolin.lib.im.extension.AbsExtensionConfig;
import com.fenvolin.lib.im.extension.ContactHandle;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.MessageHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 买卖家共用的消息与联系人类型：卡片消息按 card_type 取样式，单聊、群聊联系人的列表行
 */
public class CommonConfig extends AbsExtensionConfig {

    /** 卡片消息的缺省样式 */
    @MessageHandle(mediaType = 8, content = CardMsgContent.class, show = CardMsgStyleDefaultOneViewProxy.class, event = CardMsgEvent.class)
    public static final int MESSAGE_TYPE_CARD_DEFAULT = 0;

    /** 分享的商品卡片 */
    @MessageHandle(mediaType = 8, content = CardMsgContent.class, show = CardMsgProductShareViewProxy.class, event = CardMsgEvent.class)
    public static final int MESSAGE_TYPE_CARD_PRODUCT_SHARE = 14;

    public static final String MESSAGE_TYPE_CARD_KEY = CardMsgContent.CARD_TYPE;

    /** 单聊联系人 */
    @ContactHandle(show = CommonContactItemViewProxy.class)
    public static final int CONTACT_TYPE_CHAT = 0;

    /** 群 */
    @ContactHandle(show = GroupContactItemView.class)
    public static final int CONTACT_TYPE_GROUP = 3;

    @Override
    public Map<Integer, String> getMsgShowTypeKeyMap() {
        Map<Integer, String> map = new HashMap<>();
        map.put(8, MESSAGE_TYPE_CARD_KEY);
        return map;
    }

    @Override
    public ArrayList<IMBulkItem> getBulkItemList() {
        return null;
    }
}
