/*
 * Maps home-feed card types to CardDataModel class names and builds instances by reflection.
 * Built-in types go into mNormalCardMap, and types served by the dynamic card go into
 * mDynamicCardMap. updateDynamicCardList turns the dynamic map, minus the blacklist, into
 * mSupportDynamicList. When the switch is on and a type is in that support list, lookups redirect
 * it to one of the two Loki types, chosen by layout bits encoded in the type. getSupportCardList
 * reports the handled types as one underscore-joined string. One shared instance is reached
 * through getInstance.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.TextUtils;

import com.jalnelix.android.lib.vdynamic.card.IDynamicFrontTypeFetcher;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;
import melrelor.feedcard2.ActivityCardFeedType;
import melrelor.feedcard2.ActivityGridCard;
import melrelor.feedcard2.BusinessBlockCard;
import melrelor.feedcard2.BusinessCardSingle;
import melrelor.feedcard2.BusinessCardTwo;
import melrelor.feedcard2.CarouselCard;
import melrelor.feedcard2.CategoryBannerCardType;
import melrelor.feedcard2.CategoryGoodsCard;
import melrelor.feedcard2.CollectCardTwo;
import melrelor.feedcard2.CouponCardFeedType;
import melrelor.feedcard2.DiscountCard;
import melrelor.feedcard2.DynamicCard;
import melrelor.feedcard2.FashionBlockCard;
import melrelor.feedcard2.FindPicCardType;
import melrelor.feedcard2.GoodShopFeedType;
import melrelor.feedcard2.ListBannerFeedType;
import melrelor.feedcard2.MarketTabFeedType;
import melrelor.feedcard2.NineGridCard;
import melrelor.feedcard2.PraiseTagFeedType;
import melrelor.feedcard2.RecommendTwoCard;
import melrelor.feedcard2.SearchTagsFeedType;
import melrelor.feedcard2.SingleImgFeedType;
import melrelor.feedcard2.SudokuCardFeedType;
import melrelor.feedcard2.TownCardFeedType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCardManager implements IDynamicFrontTypeFetcher {
    public static final int HOME_DISCOUNT_CARD_TWO = 4112;

    /**
     * 特惠活动卡片
     **/
    public static final int HOME_ACTIVITY_CARD = 4113;

    public static final int HOME_CATEGORY_GOODS = 4114;

    /**
     * 轮播Banner卡片(瀑布流)
     **/
    public static final int HOME_FEED_ITEM_CARD_CAROUSEL_BANNER = 4117;

    public static final int HOME_ITEM_CARD_TWO_NEW = 4119;

    /**
     * 红包卡片
     **/
    public static final int HOME_RED_PACKAGE = 4118;

    /**
     * 收藏卡片
     **/
    public static final int HOME_COLLECT_CARD_TWO = 4097;

    /**
     * 带优惠券双列卡片
     *
     * @feedItemType 4116
     */
    public static final int HOME_ITEM_CARD_COUPON_TWO = 4116;
    public static final int HOME_JIUGONGGE_MUCH_CARD = 1052;
    public static final int HOME_HOT_SEARCH = 1050;
    public static final int HOME_IMAGE_BANNER = 1049;
    public static final int HOME_CATEGORY_LIST = 1048;
    public static final int HOME_TAB_LIST_CARD = 1047;
    public static final int HOME_FASHION_BLOCK = 1046;
    public static final int HOME_SUDOKU_CARD = 1037;
    public static final int SUDOKU_TYPE_HEADER = 1038;
    public static final int SUDOKU_TYPE_ITEM_NEW = 8192;
    public static final int SUDOKU_TYPE_ITEM_OLD = 8193;
    public static final int HOME_BUSINESS_BLOCK = 1026;
    public static final int HOME_LIST_BANNER = 64;
    public static final int HOME_GRID_CARD = 110;
    public static final int HOME_TEXT_DIVIDER_TWO = 111;

    public static final int HOME_DOUBLE_IMG_BUSINESS_TWO = 4101;
    public static final int HOME_DOUBLE_ELEVEN = 78;
    public static final int HOME_TOP_ICON = 1059;
    public static final int HOME_TOP_GRID = 88;
    // 标签 4098
    public static final int HOME_PRAISE_TAG_TWO = 4098;

    public static final int HOME_ITEM_CARD_TWO = 4096;

    public static final int HOME_RECOMMEND_GOODS_TWO = 4099;
    public static final int HOME_SINGLE_IMG_BUSINESS_TWO = 4102;
    public static final int HOME_SINGLE_IMAGE_TWO = 4100;
    //首页 Loki卡片
    public static final int HOME_LOKI_CARD = -1;

    /**
     * Its bits 12 to 17 are all set, so getLayoutType yields 63 and it counts as multi-column.
     */
    public static final int HOME_LOKI_CARD_TWO = -2;
    //布局类型 0一拖一列表 1一拖二列表瀑布流
    public static final int LAYOUT_TYPE_LINEAR_VERTICAL = 0;
    public static final int LAYOUT_TYPE_WATERFALL = 1;
    /**
     * Card type to class name. defaultRegisterCard fills it, including both Loki types, which
     * redirected lookups rely on.
     */
    protected Map<Integer, String> mNormalCardMap = new HashMap<>();
    /**
     * Types rendered by DynamicCard. overrideDynamicCard replaces the whole map.
     */
    protected Map<Integer, String> mDynamicCardMap = new HashMap<>();
    protected List<Integer> mBlacklistDynamicCardMap = new ArrayList<>(); //一拖二黑名单
    /**
     * Derived by updateDynamicCardList and read by every lookup. An empty list turns redirection
     * off.
     */
    protected volatile List<Integer> mSupportDynamicList = Collections.synchronizedList(new ArrayList<Integer>());
    private static volatile HomeCardManager instance;
    /**
     * When false, every lookup uses the type's own normal entry.
     */
    protected boolean enableDynamicCard = true;

    public static HomeCardManager getInstance() {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // other threads.
        if (instance == null) {
            synchronized (HomeCardManager.class) {
                if (instance == null) {
                    instance = new HomeCardManager();
                }
            }
        }
        return instance;
    }

    public void getDynamicConfig() {
        try {
            // Any exception, including one from unboxing a null result, leaves the previous value
            // in place.
            enableDynamicCard = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "homeDynamicSwitch", Boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Several types share a class: 78 and 88 both map to ActivityGridCard, and 1047 and 1048 both
     * map to MarketTabFeedType.
     */
    public void defaultRegisterCard() {
        registerCard(HOME_LIST_BANNER, ListBannerFeedType.class.getName());
        registerCard(HOME_DOUBLE_ELEVEN, ActivityGridCard.class.getName());
        registerCard(HOME_TOP_GRID, ActivityGridCard.class.getName());
        registerCard(HOME_GRID_CARD, TownCardFeedType.class.getName());
        registerCard(HOME_LOKI_CARD, DynamicCard.class.getName());
        registerCard(HOME_BUSINESS_BLOCK, BusinessBlockCard.class.getName());
        registerCard(HOME_SUDOKU_CARD, SudokuCardFeedType.class.getName());
        registerCard(HOME_FASHION_BLOCK, FashionBlockCard.class.getName());
        registerCard(HOME_TAB_LIST_CARD, MarketTabFeedType.class.getName());
        registerCard(HOME_CATEGORY_LIST, MarketTabFeedType.class.getName());
        registerCard(HOME_IMAGE_BANNER, CategoryBannerCardType.class.getName());
        registerCard(HOME_HOT_SEARCH, SearchTagsFeedType.class.getName());
        registerCard(HOME_JIUGONGGE_MUCH_CARD, NineGridCard.class.getName());
        registerCard(HOME_ITEM_CARD_TWO_NEW, FindPicCardType.class.getName());
        registerCard(HOME_ITEM_CARD_TWO, GoodShopFeedType.class.getName());
        registerCard(HOME_ITEM_CARD_COUPON_TWO, CouponCardFeedType.class.getName());
        registerCard(HOME_COLLECT_CARD_TWO, CollectCardTwo.class.getName());
        registerCard(HOME_PRAISE_TAG_TWO, PraiseTagFeedType.class.getName());
        registerCard(HOME_RECOMMEND_GOODS_TWO, RecommendTwoCard.class.getName());
        registerCard(HOME_SINGLE_IMG_BUSINESS_TWO, BusinessCardSingle.class.getName());
        registerCard(HOME_DOUBLE_IMG_BUSINESS_TWO, BusinessCardTwo.class.getName());
        registerCard(HOME_SINGLE_IMAGE_TWO, SingleImgFeedType.class.getName());
        registerCard(HOME_LOKI_CARD_TWO, DynamicCard.class.getName());

        registerCard(HOME_DISCOUNT_CARD_TWO, DiscountCard.class.getName());
        registerCard(HOME_ACTIVITY_CARD, ActivityCardFeedType.class.getName());
        registerCard(HOME_CATEGORY_GOODS, CategoryGoodsCard.class.getName());
        registerCard(HOME_FEED_ITEM_CARD_CAROUSEL_BANNER, CarouselCard.class.getName());
    }

    /**
     * 注册虚拟卡片
     */
    public void registerVirtualCard(int key) {
        // Only fills the dynamic map. mSupportDynamicList changes when updateDynamicCardList runs.
        registerCard(key, DynamicCard.class.getName(), false);
    }

    public boolean registerDynamicCard(Integer cardVirtualType) {
        registerVirtualCard(cardVirtualType);
        return true;
    }

    public boolean overrideDynamicCard(List<Integer> list) {
        // Clearing first means types missing from the list stop being dynamic. The blacklist is
        // left untouched.
        mDynamicCardMap.clear();
        for (Integer cardType : list) {
            registerDynamicCard(cardType);
        }
        return true;
    }

    public void registerCard(int key, String className) {
        registerCard(key, className, true);
    }

    public void registerCard(int key, String className, boolean isNormal) {
        if (isNormal) {
            mNormalCardMap.put(key, className);
        } else {
            mDynamicCardMap.put(key, className);
        }
    }

    /**
     * 通过卡片类型返回卡片对应的实例
     */
    public CardDataModel getHomeCard(int cardVirtualtype) {
        String cardName;
        try {
            cardName = getCardClass(cardVirtualtype);
        } catch (Exception e) {
            cardName = getCardClass(cardVirtualtype);
        }
        return getCardClass(cardName);
    }

    /**
     * Example: with the switch on and 4096 supported, getLokiType(4096) gives -2, so the name
     * registered under -2 is returned. Otherwise the type's own normal entry is returned, or null
     * if it has none.
     */
    private String getCardClass(int cardVirtualtype) {
        String cardName;
        if (!enableDynamicCard || mSupportDynamicList.isEmpty() || !mSupportDynamicList.contains(cardVirtualtype)) {
            cardName = mNormalCardMap.get(cardVirtualtype);
        } else {
            cardName = mNormalCardMap.get(getLokiType(cardVirtualtype));
        }
        return cardName;
    }

    /**
     * Makes the same decision as getCardClass(int) but returns the type number, so a view type and
     * its instance agree.
     */
    public int getHomeCardType(int cardVirtualtype) {
        int type;
        if (!enableDynamicCard || mSupportDynamicList.isEmpty() || !mSupportDynamicList.contains(cardVirtualtype)) {
            type = cardVirtualtype;
        } else {
            type = getLokiType(cardVirtualtype);
        }
        return type;
    }

    /**
     * 根据卡片类型返回卡片实例
     *
     * @param type 卡片类型
     */
    public CardDataModel getDataModelCard(int type) {
        // A normal entry wins. The dynamic map is consulted only when there is none and the type
        // is supported, and there is no redirect to a Loki type.
        String cardName = mNormalCardMap.get(type);

        if (cardName == null && enableDynamicCard && !mSupportDynamicList.isEmpty()
                && mSupportDynamicList.contains(type)) {
            cardName = mDynamicCardMap.get(type);
        }

        return getCardClass(cardName);
    }

    /**
     * The class needs an accessible no-argument constructor. Reflective failures are printed and
     * give null. A class that is not a CardDataModel throws ClassCastException to the caller.
     */
    public static CardDataModel getCardClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return (CardDataModel) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回以"_"分割的卡片type列表，如1_2_3，不包括Loki卡片(-1、-2)
     *
     * @param checkUpdate，是否立即获取动态Loki开关
     */
    public String getSupportCardList(boolean checkUpdate) {
        if (checkUpdate) {
            getDynamicConfig();
        }
        // Without dynamic support, the result is every normal key except the Loki types, in
        // HashMap order, with the trailing separator trimmed.
        if (!enableDynamicCard || mSupportDynamicList.isEmpty()) {
            String result = getCombinString(mNormalCardMap);
            if (!TextUtils.isEmpty(result) && result.endsWith("_")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }

        try {
            // Supported dynamic types come first in list order, then normal types not already
            // listed. Example: support [4096] and normal keys {4096, 1052, -1} give "4096_", then
            // "4096_1052_", trimmed to "4096_1052".
            String dynamicCards = getCombinString(mSupportDynamicList);
            StringBuilder finalString = new StringBuilder(dynamicCards);
            for (Map.Entry<Integer, String> entry : mNormalCardMap.entrySet()) {
                if (!mSupportDynamicList.contains(entry.getKey()) && entry.getKey() != HOME_LOKI_CARD
                        && entry.getKey() != HOME_LOKI_CARD_TWO) {
                    finalString.append(entry.getKey());
                    finalString.append("_");
                }
            }
            if (!TextUtils.isEmpty(finalString) && finalString.toString().endsWith("_")) {
                finalString = new StringBuilder(finalString.substring(0, finalString.length() - 1));
            }
            return finalString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Skips the Loki types and leaves a trailing "_" that callers trim.
     */
    public String getCombinString(Map<Integer, String> cardList) {
        StringBuilder result = new StringBuilder();
        if (cardList == null || cardList.isEmpty()) {
            return "";
        }
        for (Map.Entry<Integer, String> entry : cardList.entrySet()) {
            if (entry.getKey() != HOME_LOKI_CARD && entry.getKey() != HOME_LOKI_CARD_TWO) {
                result.append(entry.getKey());
                result.append("_");
            }
        }
        return result.toString();
    }

    /**
     * Keeps list order, does not filter the Loki types, and leaves a trailing "_".
     */
    public String getCombinString(List<Integer> cardList) {
        if (cardList == null || cardList.isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < cardList.size(); i++) {
            result.append(cardList.get(i));
            result.append("_");
        }
        return result.toString();
    }

    public void updateDynamicCardList() {
        // The list is rebuilt from scratch, so removed or blacklisted types drop out. Each fetcher
        // override below calls this after changing its source.
        mSupportDynamicList.clear();
        if (mDynamicCardMap.isEmpty()) {
            return;
        }
        boolean hasBlacklist = !mBlacklistDynamicCardMap.isEmpty();
        for (Map.Entry<Integer, String> entry : mDynamicCardMap.entrySet()) {
            if (hasBlacklist && mBlacklistDynamicCardMap.contains(entry.getKey())) {
                continue;
            }
            mSupportDynamicList.add(entry.getKey());
        }
    }

    /**
     * 是否一拖一
     */
    public static boolean isOneColumnCard(int type) {
        return getLayoutType(type) == LAYOUT_TYPE_LINEAR_VERTICAL;
    }

    @Override
    public void registerDynamicFrontType(Integer cardType) {
        registerDynamicCard(cardType);
        updateDynamicCardList();
    }

    @Override
    public void overrideDynamicFrontType(List<Integer> cardTypes) {
        overrideDynamicCard(cardTypes);
        updateDynamicCardList();
    }

    @Override
    public void registerBlacklistDynamicFrontType(List<Integer> cardTypes) {
        // The list is replaced rather than extended with the new types.
        if (mBlacklistDynamicCardMap == null) {
            mBlacklistDynamicCardMap = new ArrayList<>();
        }
        mBlacklistDynamicCardMap.clear();
        mBlacklistDynamicCardMap.addAll(cardTypes);
        updateDynamicCardList();
    }

    public static int getLokiType(int cardVirtualtype) {
        // Picks the Loki type with the same layout, so a redirected card keeps its column mode.
        return isOneColumnCard(cardVirtualtype) ? HOME_LOKI_CARD : HOME_LOKI_CARD_TWO;
    }

    /**
     * 解码一拖二卡片frontType，获取原始frontType
     *
     * @param frontType 后台下发编码的frontType
     * @return 原始的frontType
     */
    public static int decodeFrontType(int frontType) {
        // Keeps the low 18 bits. Example: 0x41000 & 0x3FFFF = 0x1000, which is 4096.
        return frontType & 0x3FFFF;
    }

    /**
     * 通过卡片frontType获取对应布局类型
     *
     * @param cardVirtualtype 卡片frontType
     */
    public static int getLayoutType(int cardVirtualtype) {
        // Needed because -1 has every bit set and would otherwise give layout 63.
        if (cardVirtualtype == HOME_LOKI_CARD) {
            return LAYOUT_TYPE_LINEAR_VERTICAL;
        }
        // Bits 12 to 17 hold the layout. Example: 4096 (0x1000) gives 1, waterfall, and 1052
        // (0x41C) gives 0, one-column.
        return (cardVirtualtype & 0x3F000) >> 12;
    }

}
