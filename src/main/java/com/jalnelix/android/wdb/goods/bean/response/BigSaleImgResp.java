package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of launch.materialJson: the big-sale banner of the item detail page.
 */
public class BigSaleImgResp implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public ItemDetailPromotionBanner itemDetailPromotionBanner;
    }

    public static class ItemDetailPromotionBanner implements Serializable {
        public List<ItemDetailPromotionBannerData> dataList;
    }

    public static class ItemDetailPromotionBannerData implements Serializable {
        public String materialId;
        public String materialKey;
        public String renderImage;
        public String redirectUrl;
    }
}
