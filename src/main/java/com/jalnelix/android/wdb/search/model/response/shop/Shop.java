/*
 * Carries one shop as a search result: identity, logo and background, tags and badge icons, sales
 * and repurchase figures, fans and last activity, ad marking, and related sayings with their
 * authors. Its public fields are filled from the response, and it is Serializable so it can be
 * passed between screens.
 */
package com.jalnelix.android.wdb.search.model.response.shop;

import com.jalnelix.android.wdb.search.model.response.productsearch.ActivityTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.Saying;
import com.jalnelix.android.wdb.search.model.response.productsearch.SayingAuthor;

import java.io.Serializable;
import java.util.List;

public class Shop implements Serializable {
    public String shopId; // 店铺id
    public String shopName; // 店铺名字
    public String recommendReason; // 搜索理由
    /**
     * The is* flags here are ints, not booleans; the shown code does not say which values count as
     * yes.
     */
    public int isKitchen; // 是否后厨

    public String city;
    public List<FeatureTag> tagList;
    public List<RecommendTag> recommendTags;
    public String shopLogo;
    public int isBaking; // 是否烘焙
    public int isFarmer; // 是否农户
    public int isCraftsman; // 是否匠人
    public String craftsmanIcon;
    /**
     * These icon flags are booleans, unlike the int is* flags.
     */
    public boolean taobaoShopIcon;
    public boolean tmallShopIcon;
    public String cpsIcon;
    public String spoor;
    public boolean fx;
    public boolean isShopName;
    public String repurRatePercent; // 复购率
    public int payedTotal;

    public String globalBuyIcon;
    public int isGlobalShop;
    public String shopVTag;
    public String shopBgImgUrl;
    public int shopGrade;
    public ActivityTag activityTag;

    public int buyNum;
    public String adsk;

    /**
     * 是否显示广告标识
     */
    public boolean adShow;
    public String safeShopIcon;
    public long fansCount;
    public long lastActiveTime;
    public String lastActiveTitle;
    public List<SayingAuthor> sayingAuthors;
    public Saying saying;
    public int sayingNum;
}
