/*
 * Holds the cart's shared constants: the view-type ids the cart adapters return and switch on, the
 * edit-mode ids, source-only annotations that limit annotated ints to those sets, and the callback
 * interface the adapters use to reach the owning screen.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import androidx.annotation.IntDef;

import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.ItemPartitionDetail;
import com.jalnelix.transaction.vap.cart.model.QueryCartProxyRespDTO2;
import com.jalnelix.transaction.vap.cart.model.ShopItemModel2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ShoppingCartConstant {


    /**
     * 0 is the empty-cart row, and the other ids group by hundreds: 1xx for shop rows, 2xx for
     * shop group and other-cart rows, 300 for expired items, and 4xx for recommendation, footer
     * and load-more rows. Every value is distinct, so a switch on them never matches two cases.
     */
    public static final int VIEW_TYPE_NONE = 0;

    public static final int VIEW_TYPE_SHOP_HEADER = 100;
    public static final int VIEW_TYPE_SHOP_ITEM = 101;
    public static final int VIEW_TYPE_SHOP_GROUP = 200;
    public static final int VIEW_TYPE_SHOP_SUMMARY = 201;

    public static final int VIEW_TYPE_SHOP_COUPON = 202;//优惠券
    public static final int VIEW_TYPE_SHOP_TIP = 203;// 提示
    public static final int VIEW_TYPE_OTHER_CART = 204;
    public static final int VIEW_TYPE_OTHER_HEADER = 205;
    public static final int VIEW_TYPE_OTHER_FOOTER = 206;

    public static final int VIEW_TYPE_EXPIRE_ITEM = 300;

    public static final int VIEW_TYPE_RECOMMEND_HEADER = 401;
    public static final int VIEW_TYPE_RECOMMEND_ITEM = 402;
    public static final int VIEW_TYPE_RECOMMEND_TITLE = 403; // 推荐标题
    public static final int VIEW_TYPE_RECOMMEND_EMPTY = 404;
    public static final int VIEW_TYPE_RECOMMEND_LOADING = 405;
    public static final int VIEW_TYPE_RECOMMEND_ERROR = 406;


    public static final int VIEW_TYPE_RECOMMEND_DIVIDER = 407;// 猜你喜欢离购物车间隔
    public static final int VIEW_TYPE_FOOTER = 408;

    public static final int VIEW_TYPE_LOAD_MORE = 409;

    /**
     * The check runs only at lint level: with SOURCE retention the annotation is dropped at
     * compile time and nothing is enforced at runtime. A new view type must be listed here too, or
     * annotated parameters will be flagged when given it.
     */
    @IntDef({VIEW_TYPE_NONE,
            VIEW_TYPE_SHOP_HEADER, VIEW_TYPE_SHOP_ITEM,
            VIEW_TYPE_SHOP_GROUP, VIEW_TYPE_SHOP_SUMMARY, VIEW_TYPE_SHOP_COUPON, VIEW_TYPE_SHOP_TIP, VIEW_TYPE_OTHER_CART, VIEW_TYPE_OTHER_HEADER, VIEW_TYPE_OTHER_FOOTER,
            VIEW_TYPE_EXPIRE_ITEM,
            VIEW_TYPE_RECOMMEND_HEADER,
            VIEW_TYPE_RECOMMEND_ITEM,
            VIEW_TYPE_RECOMMEND_TITLE, VIEW_TYPE_RECOMMEND_EMPTY, VIEW_TYPE_RECOMMEND_LOADING,VIEW_TYPE_RECOMMEND_ERROR, VIEW_TYPE_RECOMMEND_DIVIDER,
            VIEW_TYPE_FOOTER, VIEW_TYPE_LOAD_MORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * No mode uses the value 1, so code comparing modes should use these constants rather than
     * assume consecutive values.
     */
    public static final int EDIT_MODE_NORMAL = 0;      // 普通编辑模式
    public static final int EDIT_MODE_BATCH = 2;       // 批量编辑模式

    /**
     * Same source-only check as ViewType, limited to the two edit modes.
     */
    @IntDef({EDIT_MODE_NORMAL, EDIT_MODE_BATCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditMode {
    }

    /**
     * Callbacks from the cart adapters to the owning screen. In cartSkuChanged, position is the
     * row's adapter position and count the row's quantity after the change.
     */
    public interface CartActionListener {
        void cartPayChanged(QueryCartProxyRespDTO2 cartResp);

        void cardAdd();

        void cardDelete(ItemCartModel2 item);

        /**
         * Marking position and count final has no effect on implementations, which may declare
         * them either way.
         */
        void  cartSkuChanged(CartShopAdapter cartShopAdapter, ItemCartModel2 item, ShopItemModel2 shop, final int position, final int count);

        void goToEnvelope();

        void goToGuessLike();

        void gotoAddOnItem(ShopItemModel2 shopItem, ItemPartitionDetail itemPartitionDetail);

        void guessLikeBtnClose();

        void showH5PopupWindow(String url);

        void removeShop(CartShopAdapter cartShopAdapter);

        void cardCountChanged();
    }
}
