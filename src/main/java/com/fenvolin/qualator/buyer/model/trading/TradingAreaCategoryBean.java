/*
 * Category with id, name, image and its own list of banners.
 */
package com.fenvolin.qualator.buyer.model.trading;

import java.util.List;

public class TradingAreaCategoryBean {
    public String categoryId;
    public String name;
    public String imgUrl;
    public List<TradingAreaBannerBean> banners;


}
