/*
 * Extends the common feed model with the extra parts a combined-search row may carry: a jump URL,
 * related shops, comment info, a more-link, product items, an experience entry, shop ranking and
 * item union info. Each is a plain public reference with no default, so any part missing from the
 * response stays null.
 */
package com.jalnelix.android.wdb.search.model.response.whole;

import com.jalnelix.android.wdb.search.model.response.productsearch.CommentInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemExperienceBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.ItemUnionInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.MoreView;
import com.jalnelix.android.wdb.search.model.response.productsearch.RelateShopDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.ShopRankInfo;

import java.util.List;

public class SearchWholeViewItem extends CommonFeedModel {
    public String jumpUrl;// 跳转url
    public List<RelateShopDO> relatedShopList; //相关店铺
    public CommentInfo commentInfo; // 评论信息
    public MoreView moreView; // 跳转更多信息
    public List<SearchItemDO> items; // 商品模块信息
    public ItemExperienceBean experience;//我的经验

    public ShopRankInfo shopRankInfo;
    public ItemUnionInfo itemUnionInfo;
}
