/*
 * Builds parameter maps for recommendation cards in the message tab and sends them through
 * IMReportManager's simpleReport. Each report pairs the map with an app id (exposeAppId for
 * exposures, clickAppId for clicks), an event name and pageSpm. Each card-specific report method
 * picks one private builder, which copies model fields into string keys and skips empty values for
 * most fields. reportExpose and reportClick take caller-supplied spm, page and params for other
 * events, and formatPrice is a standalone helper.
 */
package melrelor.chatutil;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.IMReportManager;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.im.thor.model.ads.ADSContactTopRecommendItem;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息tab卡片上报工具类
 */

public class RecommendReporter {
    public static void reportGlikeExpose(RecommendItemModel itemModel) {
        // itemModel must be non-null, because the builder reads its fields without a check.
        Map<String, String> params = buildGlikeParams(itemModel);
        IMReportManager.getInstance().simpleReport(exposeAppId, glikeExposeEventName, pageSpm, params);
    }

    public static void reportShopGuessLike(RecommendShopResponse.ShopItemListBean model) {
        Map<String, String> params = buildShopParams(model);
        IMReportManager.getInstance().simpleReport(exposeAppId, shopGuessLike, pageSpm, params);
    }

    public static void reportGlikeClick(RecommendItemModel itemModel) {
        // Clicks reuse the exposure's parameters, so both events describe the card the same way.
        IMReportManager.getInstance().simpleReport(clickAppId, glikeClickEventName, pageSpm, buildGlikeParams(itemModel));
    }

    public static void reportRecommendExpose(ADSContactTopRecommendItem recommendItem) {
        Map<String, String> params = buildRecommendParams(recommendItem);
        IMReportManager.getInstance().simpleReport(exposeAppId, recommendExposeSpm, pageSpm, params);
    }

    public static void reportRecommendClick(ADSContactTopRecommendItem recommendItem) {
        Map<String, String> params = buildRecommendParams(recommendItem);
        IMReportManager.getInstance().simpleReport(clickAppId, recommendClickSpm, pageSpm, params);
    }

    public static void reportRecommendClose() {
        // Close events carry no parameters and use the three-argument simpleReport overload.
        IMReportManager.getInstance().simpleReport(clickAppId, recommendCloseSpm, pageSpm);
    }

    public static String formatPrice(String price) {
        // null and "" are returned unchanged rather than formatted.
        if (TextUtils.isEmpty(price)) {
            return price;
        }

        // The result always has two decimals: "12.5" gives "12.50" and "3" gives "3.00". Text that
        // is not a number makes Double.parseDouble throw NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(Double.parseDouble(price));
    }

    public static void reportExpose(String spm, String page, Map<String, String> params) {
        // A null or empty map selects the overload without params, so an empty map is never sent.
        if (params == null || params.isEmpty()) {
            IMReportManager.getInstance().simpleReport(exposeAppId, spm, page);
            return;
        }
        IMReportManager.getInstance().simpleReport(exposeAppId, spm, page, params);
    }

    public static void reportClick(String spm, String page, Map<String, String> params) {
        // Same split as reportExpose, but under clickAppId.
        if (params == null || params.isEmpty()) {
            IMReportManager.getInstance().simpleReport(clickAppId, spm, page);
            return;
        }
        IMReportManager.getInstance().simpleReport(clickAppId, spm, page, params);
    }

    private static Map<String, String> buildGlikeParams(RecommendItemModel itemModel) {
        String clusterName = itemModel.itemName;
        String itemId = itemModel.itemId;
        String shopId = itemModel.sellerId;
        String adsk = itemModel.adsk;
        String spoor = itemModel.spoor;
        int viewType = itemModel.viewType;
        Map<String, String> params = new HashMap<>();
        // viewType 1 reports the card's itemName as clustername, and any other viewType reports
        // adsk instead. Each is added only when non-empty.
        if (viewType == RECOMMEND_WITH_CLUSTERNAME) {
            if (!TextUtils.isEmpty(clusterName)) {
                params.put(ARG_CLUSTERNAME, clusterName);
            }
        } else {
            if (!TextUtils.isEmpty(adsk)){
                params.put(ARG_ADSK, adsk);
            }
        }

        // The item id goes under two keys, item_id and itemId, and the shop id likewise goes under
        // shop_id and shopId.
        if (!TextUtils.isEmpty(itemId)) {
            params.put(ARG_ITEM_ID, itemId);
            params.put(ARG_ITEM_ID_PICK, itemId);
        }
        if (!TextUtils.isEmpty(shopId)) {
            params.put(ARG_SHOP_ID, shopId);
            params.put(ARG_SHOP_ID_PICK, shopId);
        }
        // spoor is put even when null or empty, unlike the other optional fields. The source and
        // business id are fixed values for this card.
        params.put(ARG_SPOOR, spoor);
        params.put(ARG_SOURCE, "wd_message_glike");
        params.put(ARG_BUSINESS_ID, "284");
        params.put(ARG_VIEWTYPE, String.valueOf(viewType));

        return params;
    }


    private static Map<String, String> buildShopParams(RecommendShopResponse.ShopItemListBean shopItem) {
        StringBuilder itemIds = new StringBuilder();
        String shopId = shopItem.shopId;
        String adsk = shopItem.adsk;
        String spoor = shopItem.spoor;
        // Hot-sale item ids are joined with underscores, so ids 11, 22 and 33 give "11_22_33". A
        // null or empty list leaves the string empty, and then itemId is left out.
        if (shopItem.hotSaleItems != null && !shopItem.hotSaleItems.isEmpty())
        for (int i = 0; i < shopItem.hotSaleItems.size(); i++) {
            if (i != 0) {
                itemIds.append("_");
            }
            itemIds.append(shopItem.hotSaleItems.get(i).itemId);
        }

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(adsk)) params.put(ARG_ADSK, adsk);
        if (!TextUtils.isEmpty(itemIds.toString())) {
            params.put(ARG_ITEM_ID_PICK, itemIds.toString());
        }
        if (!TextUtils.isEmpty(shopId)) {
            params.put(ARG_SHOP_ID_PICK, shopId);
        }
        if (!TextUtils.isEmpty(spoor)) params.put(ARG_SPOOR, spoor);
        // cardType is always "guesslike", and shop cards send no item_id, shop_id or viewType
        // keys.
        params.put(ARG_CARD_TYPE, "guesslike");
        return params;
    }

    private static Map<String, String> buildRecommendParams(ADSContactTopRecommendItem recommendItem) {
        // The item's type field is the value reported as clustername when viewType is 1.
        String clusterName = recommendItem.type;
        String itemId = recommendItem.itemId;
        String shopId = recommendItem.shopId;
        String adsk = recommendItem.adsk;
        String spoor = recommendItem.spoor;
        int viewType = recommendItem.viewType;
        int isPointPrice = recommendItem.isPointPrice;
        int businessId = recommendItem.businessId;
        String source = recommendItem.source;
        Map<String, String> params = new HashMap<>();
        if (viewType == RECOMMEND_WITH_CLUSTERNAME) {
            if (!TextUtils.isEmpty(clusterName)) {
                params.put(ARG_CLUSTERNAME, clusterName);
            }
        } else {
            if (!TextUtils.isEmpty(adsk)){
                params.put(ARG_ADSK, adsk);
            }
            // item_type is added only for non-cluster views and holds the isPointPrice number, so
            // 0 gives "0".
            params.put(ARG_ITEM_TYPE, String.valueOf(isPointPrice));
        }

        if (!TextUtils.isEmpty(itemId)) {
            params.put(ARG_ITEM_ID, itemId);
            params.put(ARG_ITEM_ID_PICK, itemId);
        }
        if (!TextUtils.isEmpty(shopId)) {
            params.put(ARG_SHOP_ID, shopId);
            params.put(ARG_SHOP_ID_PICK, shopId);
        }
        // Here spoor and source come from the item and are skipped when empty, while viewType and
        // business_id are always added as numbers.
        if (!TextUtils.isEmpty(spoor)) params.put(ARG_SPOOR, spoor);
        if (!TextUtils.isEmpty(source)) params.put(ARG_SOURCE, source);
        params.put(ARG_VIEWTYPE, String.valueOf(viewType));
        params.put(ARG_BUSINESS_ID, String.valueOf(businessId));
        return params;
    }

    /**
     * Parameter keys; the underscore and camel-case pairs carry the same value for item ids and
     * for shop ids.
     */
    private final static String ARG_CLUSTERNAME = "clustername";
    private final static String ARG_ITEM_ID = "item_id";
    private final static String ARG_ITEM_ID_PICK = "itemId";
    private final static String ARG_SHOP_ID = "shop_id";
    private final static String ARG_SHOP_ID_PICK = "shopId";
    private final static String ARG_ADSK = "adsk";
    private final static String ARG_ITEM_TYPE = "item_type";
    private final static String ARG_SPOOR = "spoor";
    private final static String ARG_VIEWTYPE = "viewType";
    private final static String ARG_BUSINESS_ID = "business_id";
    private final static String ARG_SOURCE = "source";
    private final static String ARG_CARD_TYPE = "cardType";

    /**
     * pageSpm is passed with every report, and the two app ids separate exposures from clicks.
     */
    public final static String pageSpm = "au2a3g.c2evz9qt.0.0";
    public final static String exposeAppId = "2201";
    public final static String clickAppId = "2101";

    public final static String glikeExposeSpm = "a68b3f.list.glike_expose.0";
    public final static String glikeClickSpm = "a68b3f.list.glike_click.0";

    private final static String glikeExposeEventName = "a68b3f.list.glike_expose.0";
    private final static String glikeClickEventName = "a68b3f.list.glike_click.0";

    private final static String shopGuessLike = "guessYouLike";



    private final static String recommendExposeSpm = "a68b3f.list.recommend_expose.0";
    private final static String recommendClickSpm = "a68b3f.list.recommend_click.0";
    private final static String recommendCloseSpm = "a68b3f.list.recommend_close.0";

    /**
     * The viewType value that switches the builders from adsk to clustername.
     */
    private static final int RECOMMEND_WITH_CLUSTERNAME = 1;
}
