package com.fenvolin.lib.im.extension;

import android.os.Bundle;

import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.ui.MessageAdapter;

/**
 * 卡片消息行的基类：点击数据里先放卡片样式 card_type、业务 data 里的 subType、productID、shopId、order_id，
 * 各样式再补上自己的
 */
public abstract class CommonCardMsgItemViewProxy extends CommonMsgItemViewProxy {

    public CommonCardMsgItemViewProxy(MessageAdapter adapter) {
        super(adapter);
    }

    @Override
    public Bundle buildClickEventData(IMMessage message) {
        Bundle data = super.buildClickEventData(message);
        if (!(message.mMsgContent instanceof CardMsgContent)) {
            return data;
        }
        CardMsgContent content = (CardMsgContent) message.mMsgContent;
        data.putInt("card_type", content.getShowType());
        putIfPresent(data, "productID", content.getAttributeFromData("productID"));
        putIfPresent(data, "shopId", content.getAttributeFromData("shopId"));
        putIfPresent(data, "order_id", content.getAttributeFromData("orderId"));
        String subType = content.getAttributeFromData("subType");
        if (subType != null) {
            try {
                data.putInt("subType", Integer.parseInt(subType));
            } catch (NumberFormatException e) {
                // subType that is not a number is left out
            }
        }
        return data;
    }

    private static void putIfPresent(Bundle data, String key, String value) {
        if (value != null) {
            data.putString(key, value);
        }
    }
}
