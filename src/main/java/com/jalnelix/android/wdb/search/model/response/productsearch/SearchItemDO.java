/*
 * One product entry inside a search result card: identity, prices in minor units, stock and sales
 * figures, tag lists and ad tracking fields. The two format methods turn the stored prices into
 * display strings by dividing by 100 and adding a caller-supplied prefix. The other accessors only
 * read or write single public fields.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import com.jalnelix.android.wdb.search.util.PriceFormatter;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果项
 */
public class SearchItemDO implements Serializable {
    public String spoor;
    public String itemId;//商品id
    public String itemMainPic;//商品主图
    public String picSpoor;
    public String itemName;//商品名

    /**
     * Stored in hundredths of the display unit: getFormatItemPrice divides it by 100, so 1999
     * becomes 19.99 before formatting.
     */
    public long itemPrice;//商品售价
    public long itemOriginalPrice;//商品原价

    public long buyNum;//购买数量
    public String itemSoldoutHidden;

    public long materialId;

    public String materialKey;

    public String videoId;
    public String videoUrl;
    public String pictureId;
    public String recommendReason;
    public String coverUrl;
    public Extend extend;

    /**
     * itemPoint and itemPointPrice go with the isPointPrice flag below. That flag is an int, not a
     * boolean, so callers compare it to a value.
     */
    public long itemPoint;

    public long itemPointPrice;

    public int getFamiliarCount() {
        return familiarCount;
    }

    public int familiarCount;

    public int getIsPointPrice() {
        return isPointPrice;
    }

    public void setIsPointPrice(int isPointPrice) {
        this.isPointPrice = isPointPrice;
    }

    public int isPointPrice;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemMainPic() {
        return itemMainPic;
    }

    public void setItemMainPic(String itemMainPic) {
        this.itemMainPic = itemMainPic;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public long getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(long itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public String shopId;


    /**
     * These three tag lists are separate, and each can be sorted by FeatureTag.order through
     * compareTo.
     */
    public List<FeatureTag> preStrongTagList; //前台强标签
    public List<FeatureTag> itemTagList; //商品前台弱标签
    public List<FeatureTag> tagList;

    public PriceTag priceTag; //价格标签

    public boolean soldAd;//是否为代言商品
    public boolean isFx;//是否全店铺首发

    public String adData;//广告透传字段
    public String adsk;

    public List<FeatureTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<FeatureTag> tagList) {
        this.tagList = tagList;
    }

    public String getAdsk() {
        return adsk;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    public String getAdData() {
        return adData;
    }

    public int itemStatus;
    public long itemStock;
    public long itemSoldout;//销量
    public float itemDiscount;
    public long payedTotal;
    public boolean adShow;
    public boolean topItem;
    public String latestExperienceNum;
    public String installment;
    public boolean consumablesCategory;//商品是否可以称重售卖

    public int jumpUrlType;//跳转url类型，默认为0

    /**
     * Divides as a double, so odd cents survive: itemPrice 1999 with prefix "¥" gives "¥" plus
     * PriceFormatter.format(19.99). The prefix goes in as given, so a null prefix yields the text
     * "null" in front.
     */
    public String getFormatItemPrice(String priceStr) {
        return priceStr + PriceFormatter.format(itemPrice / (100d));
    }

    /**
     * Works like getFormatItemPrice but on itemOriginalPrice: 2500 with a given prefix gives that
     * prefix plus PriceFormatter.format(25.0).
     */
    public String getFormatOriginPrice(String originPriceStr) {
        return originPriceStr + PriceFormatter.format(itemOriginalPrice / (100d));
    }

    public Extend getExtend() {
        return extend;
    }

    public void setExtend(Extend extend) {
        this.extend = extend;
    }
}
