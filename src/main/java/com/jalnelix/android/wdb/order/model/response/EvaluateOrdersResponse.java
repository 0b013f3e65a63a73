/*
 * Data shape for one page of that list: two header strings, a list of CommentOrder cards and a
 * lastPage flag, all public fields with no logic. Each CommentOrder carries shop fields and
 * CommentItem rows, and each row has its own ItemButton list.
 */
package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.order.model.CommodityItem;
import com.jalnelix.android.wdb.order.model.response.detail.ItemButton;

import java.io.Serializable;
import java.util.List;

/**
 * 待评价订单列表的Response
 */

public class EvaluateOrdersResponse implements Serializable {

    public String mainDesc; // 主描述（页面顶部主文案）
    public String secDesc; // 次描述（页面顶部次文案）
    public List<CommentOrder> commentOrders;
    public boolean lastPage;

    public static class CommentOrder extends CommodityItem implements Serializable {

        public String orderId;

        public int itemCount; // 商品数量

        public String shopName;

        public String shopId;

        public String shopUrl;

        public String shopLogo;

        public String purpleLogo; // 紫（威）V标签

        public int canJumpToShop; // 是否可以跳转店铺(0不能、1可以)

        public List<CommentItem> items;

        /**
         * Sets card type 1009 on the inherited state, a different value from BuyerOrderResponse's
         * 1000.
         */
        public CommentOrder() {
            setCardType(1009);
        }

    }

    public static class CommentItem implements Serializable {

        public String itemId;

        public String itemTitle;

        public String imgHead;

        public String guideDesc; // 导引描述，期购订单展示

        public List<ItemButton> buttons; // 按钮（多个）

    }

}
