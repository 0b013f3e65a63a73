/*
 * Supplies this app's extension configuration to the IM library. Each annotated int constant is a
 * type id. @ContactHandle binds a contact-list type to its item view and hide flag. @MessageHandle
 * binds a message type to its content class, optional event class, media type and view. Derived
 * ids chain from their base: comment 10010 gives follow 10020 and buy tip 10030, and buyer tips
 * 10093 gives praise 10094, comment-at 10095, creator center 10096, circle manager 10097, circle
 * 10098 and new space 10099. The overrides provide the image loader, the extra-actions items, the
 * report adapter and a null show-type map.
 */
package com.jalnelix.android.wdb.im.extent;

import com.fenvolin.Globals;
import com.fenvolin.lib.im.extension.AbsExtensionConfig;
import com.fenvolin.lib.im.extension.ContactHandle;
import com.fenvolin.lib.im.extension.IMBulkItem;
import com.fenvolin.lib.im.extension.IMReportAdapter;
import com.fenvolin.lib.im.extension.MessageHandle;
import com.fenvolin.lib.im.extension.buyer.SendProductLinkContent;
import com.fenvolin.lib.im.extension.buyer.SendProductMsgItemViewProxy;
import com.fenvolin.lib.im.extension.common.CardMsgContent;
import com.fenvolin.lib.im.extension.common.CardMsgEvent;
import com.fenvolin.lib.im.extension.common.TempContactWithDisturbItemView;
import com.fenvolin.lib.im.extension.common.chatbulk.IMSendOrderBulkItem;
import com.fenvolin.lib.im.image.BaseImageLoader;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.im.ui.view.BContactItemView;
import com.jalnelix.android.wdb.im.ui.view.BuyerContactItemView;
import com.jalnelix.android.wdb.im.ui.view.CBottomADSItemShopTitleView;
import com.jalnelix.android.wdb.im.ui.view.CBottomADSItemShopView;
import com.jalnelix.android.wdb.im.ui.view.CBottomADSItemTitleView;
import com.jalnelix.android.wdb.im.ui.view.CBottomADSItemView;
import com.jalnelix.android.wdb.im.ui.view.CContactItemView;
import com.jalnelix.android.wdb.im.ui.view.CircleContactItemView;
import com.jalnelix.android.wdb.im.ui.view.CircleManagerContactItemView;
import com.jalnelix.android.wdb.im.ui.view.CommentContactItemView;
import com.jalnelix.android.wdb.im.ui.view.CreateCenterContactItemView;
import com.jalnelix.android.wdb.im.ui.view.FContactItemView;
import com.jalnelix.android.wdb.im.ui.view.NewSpaceContactItemView;
import com.jalnelix.android.wdb.im.ui.view.PreSoldContactItemView;
import com.jalnelix.android.wdb.im.ui.view.PurpleChatContactItemView;
import com.jalnelix.android.wdb.im.ui.view.ZanContactItemView;

import java.util.ArrayList;
import java.util.Map;

/**
 * IM全局配置类
 */

public class IMAppConfig extends AbsExtensionConfig {

    /**
     * 临时联系人类型
     */
    @ContactHandle(show = TempContactWithDisturbItemView.class)
    public static final int CONTACT_TYPE_TEMP = 1;
    /**
     * 评论@ 通知的联系人类型
     */
    @ContactHandle(isHide = true, show = CContactItemView.class)
    public static final int CONTACT_TYPE_COMMENT = 10010;
    /**
     * 关注 通知的联系人类型
     */
    @ContactHandle(isHide = true, show = FContactItemView.class)
    public static final int CONTACT_TYPE_FOLLOW = CONTACT_TYPE_COMMENT + 10;
    /**
     * 采购 通知的联系人类型
     */
    @ContactHandle(isHide = true, show = BContactItemView.class)
    public static final int CONTACT_TYPE_BUY_TIP = CONTACT_TYPE_FOLLOW + 10;

    /**
     * 广告ITEM信息
     */
    @ContactHandle(show = CBottomADSItemView.class)
    public static final int CONTACT_TYPE_BOTTOM_ADS = 9999;
    /**
     * The four ad row types, 9999, 9899, 9849 and 9799, lie below the notification contact types,
     * which run from 10010 to 10101.
     */
    @ContactHandle(show = CBottomADSItemTitleView.class)
    public static final int CONTACT_TYPE_BOTTOM_ADS_TITLE = 9899; // 分类标题
    @ContactHandle(show = CBottomADSItemShopTitleView.class)
    public static final int CONTACT_TYPE_BOTTOM_ADS_SHOP_TITLE = 9849; // 店铺分类标题
    @ContactHandle(show = CBottomADSItemShopView.class)
    public static final int CONTACT_TYPE_BOTTOM_ADS_SHOP = 9799; // 推荐店铺的ITEM

    /**
     * 买家提醒
     */
    @ContactHandle(isHide = true, show = BuyerContactItemView.class)
    public static final int TYPE_BUYER_TIPS = 10093;

    /**
     * 赞
     */
    @ContactHandle(isHide = true, show = ZanContactItemView.class)
    public static final int TYPE_RECEIVE_PRAISE = TYPE_BUYER_TIPS + 1;

    /**
     * 评论@
     */
    @ContactHandle(isHide = true, show = CommentContactItemView.class)
    public static final int TYPE_COMMENTS_AT = TYPE_RECEIVE_PRAISE + 1;

    /**
     * 创作者中心
     */
    @ContactHandle(isHide = false, show = CreateCenterContactItemView.class)
    public static final int TYPE_CREATOR_CENTER = TYPE_COMMENTS_AT + 1;

    /**
     * 圈子管理消息
     */
    @ContactHandle(isHide = false, show = CircleManagerContactItemView.class)
    public static final int TYPE_CIRCLE_MANAGER = TYPE_COMMENTS_AT + 2;


    /**
     * 全新空间接入
     */
    @ContactHandle(isHide = false, show = NewSpaceContactItemView.class)
    public static final int TYPE_NEW_SPACE = TYPE_COMMENTS_AT + 4;

    /**
     * 圈子
     */
    @ContactHandle(isHide = false, show = CircleContactItemView.class)
    public static final int TYPE_CIRCLE = TYPE_COMMENTS_AT + 3;


    /**
     * 商品卡片
     */
    @MessageHandle(content = SendProductLinkContent.class,
            mediaType = 1,
            show = SendProductMsgItemViewProxy.class)
    public static final int MESSAGE_TYPE_SEND_PRPDUCTLINK = 106;

    /**
     * 预售
     */
    @ContactHandle(isHide = false, show = PreSoldContactItemView.class)
    public static final int MESSAGE_TYPE_PRE_SOLD = 10100;
    /**
     * 微点
     */
    @ContactHandle(isHide = false, show = PurpleChatContactItemView.class)
    public static final int TYPE_PURPLE_CHAT = 10101;

    /**
     * 卡片消息
     */
    @MessageHandle(content = CardMsgContent.class, event = CardMsgEvent.class
            , mediaType = 8, show = CardMsgDynamicViewProxy.class)
    public static final int MESSAGE_TYPE_CARD_DYNAMIC = 76;

    @Override
    public BaseImageLoader createImageLoader() {
        // Uses the WdImageLoader instance for the running application's package name.
        return WdImageLoader.getInstance(Globals.getApplication().getPackageName());
    }

    @Override
    public ArrayList<IMBulkItem> getBulkItemList() {
        // The returned order is album, image, camera, payment (sellers only), then send-order.
        ArrayList<IMBulkItem> itemList = new ArrayList<IMBulkItem>();
        itemList.add(new AlbumBulkItem());
        itemList.add(new ImageBulkItem());
        itemList.add(new CameraBulkItem());
        // The seller check runs on every call, so whether the payment item is included follows the
        // current login's authority.
        if (AuthorityManager.isQualatorSeller(Globals.getApplication())) {
            itemList.add(new PaymentBulkItem());
        }

        itemList.add(new IMSendOrderBulkItem());
        return itemList;
    }

    @Override
    public Map<Integer, String> getMsgShowTypeKeyMap() {
        // Returns null; no show-type key mapping is supplied.
        return null;
    }

    @Override
    public IMReportAdapter createReport() {
        // Returns a new ChatPageReport, which adds chat properties on page entry.
        return new ChatPageReport();
    }
}
