/*
 * Holds one page of recommended shops, each with its identity, follow flag, repurchase rate, ad
 * markers, total sales, hot items and a saying with its author. The lastPage flag tells the caller
 * whether another page follows. AresService.simShopList uses this type as its reply model.
 */
package com.jalnelix.android.wdb.im.thor.model;

import com.jalnelix.android.wdb.im.ui.model.CardType2;
import com.jalnelix.android.wdb.im.ui.model.SyveVanProduct;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;

import java.io.Serializable;
import java.util.List;

/**
 * 相似推荐的模型
 */
public class RecommendShopResponse implements Serializable{

    /**
     * shopItemList  商铺列表
     * hasFavorite       是否关注
     * shopId           商铺id
     * shopLogo          商铺logo
     * shopName          商铺名称
     * shopSpecialLogo   商铺特殊logo
     * repurRatePercent  复购率
     * adIcon            广告icon
     * adsk              广告唯一标识
     * hotSaleItems      热销商品列表
     * saying            说说
     */
    public List<ShopItemListBean> shopItemList;

    /**
     * 是否最后一页 true-是 false-否
     */
    public boolean lastPage;

    /**
     * Implements both CardType2 and ShopCard, so one entry can be passed to code that expects
     * either interface.
     */
    public static class ShopItemListBean implements CardType2, ShopCard {
        public boolean hasFavorite;
        public String shopId;
        public String shopLogo;
        public String shopName;
        public String shopSpecialLogo;
        public String repurRatePercent;
        public String spoor;
        public String adIcon;
        public String adsk;
        public int salesAll;
        public List<SyveVanProduct> hotSaleItems;
        public SayingBean saying;

        @Override
        public int getCardType() {
            // A fixed constant, the same for every entry whatever its field values.
            return 28;
        }

    }

    public static class SayingBean {
        public long id;
        /**
         * This shopId is an int, while ShopItemListBean.shopId is a String, so comparing the two
         * needs a conversion.
         */
        public int shopId ;
        public String text;
        public int status;
        public AuthorInfoBean sayingAuthor;

        public static class AuthorInfoBean {

            public String userId; //用户id
            public String userDes; //用户描述：身份，品牌
            public String nickName; //昵称
            public String headUrl; //头像
        }
    }

}
