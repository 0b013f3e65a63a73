/*
 * Builds analytics events from order and recommendation models and sends them through WDUT. Every
 * method except trackGuessLike and formatPrice passes its argument map through buildTrace, which
 * stamps event id 2201 and the page that is current at call time. Multi-item cards are flattened
 * into single strings, with adsk and spoor joined by ~ and ids or tags joined by _.
 */
package melrelor.common;

import android.text.TextUtils;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendGuideInfo;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.order.model.response.similarshop.RecommendShopListResponse;
import com.jalnelix.android.wdb.order.model.response.similarshop.SimilarShopListResponse;

import java.text.DecimalFormat;
import java.util.HashMap;

public class TrackingUtils {
    public static final int EVENT_ID = 2201;

    /**
     * Renders a numeric string with two decimals: "12.5" gives "12.50" and "3" gives "3.00". Null
     * or empty input is returned as is, and a non-numeric string makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        return decimalFormat.format(Double.parseDouble(price));
    }

    /**
     * Delegates entirely to RecommendExposedUtil and does not use buildTrace.
     */
    public static void trackGuessLike(RecommendItemModel itemModel, int itemPosition) {
        RecommendExposedUtil.commitGuessLike(itemModel, itemPosition);
    }

    public static void trackClusterClick(String clusterName, String spoor, String shopId, String itemId, String cardType) {
        HashMap<String, String> map = new HashMap<>();
        // spoor is always put, even when empty or null, while the other arguments are added only
        // when non-empty. cardType goes under the key type.
        map.put("spoor", spoor);
        if (!TextUtils.isEmpty(shopId)) {
            map.put("shopId", shopId);
        }
        if (!TextUtils.isEmpty(itemId)) {
            map.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(clusterName)) {
            map.put("clusterName", clusterName);
        }
        if (!TextUtils.isEmpty(cardType)) {
            map.put("type", cardType);
        }
        WDUT.commitEvent(buildTrace(map));
    }

    /**
     * All event senders here share this. The page comes from WDUT.getCurPage() at build time, so
     * it reflects whatever page is current when the event is made.
     */
    public static TraceInfo.TraceBuilder buildTrace(HashMap<String, String> map) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(EVENT_ID);
        builder.setArgs(map);
        builder.setPage(WDUT.getCurPage());
        return builder;
    }

    public static void trackCardExposure(int cardType, String spoor, String adsk, String shopId,
        String itemId, int index, String type) {
        HashMap map = new HashMap<>();
        if (!TextUtils.isEmpty(spoor))
            map.put("spoor", spoor);
        if (!TextUtils.isEmpty(adsk))
            map.put("adsk", adsk);
        if (!TextUtils.isEmpty(shopId))
            map.put("shopId", shopId);
        if (!TextUtils.isEmpty(itemId))
            map.put("itemId", itemId);
        if (!TextUtils.isEmpty(type))
            map.put("type", type);
        // cardType and index are always sent as strings; for example, cardType 3 and index 0 give
        // "3" and "0".
        map.put("cardType", "" + cardType);
        map.put("index", "" + index);
        WDUT.commitEvent(buildTrace(map));
    }

    public static void trackOrderRecommendExposure(RecommendItemListModel itemListModel) {
        // Nothing is sent for a null model or an empty list.
        if (itemListModel != null && !CollectionUtil.isEmpty(itemListModel.orderRecommendItemModelList)) {
            StringBuilder adsk = new StringBuilder();
            StringBuilder spoor = new StringBuilder();
            StringBuilder shopId = new StringBuilder();
            StringBuilder itemId = new StringBuilder();
            for (int i = 0; i < itemListModel.orderRecommendItemModelList.size(); i++) {
                // Separators go before every item but the first, so two items with itemIds 11 and
                // 22 give "11_22". A null field is appended as the text null.
                if (i != 0) {
                    adsk.append("~");
                    spoor.append("~");
                    shopId.append("_");
                    itemId.append("_");
                }
                OrderRecommendItemModel orderRecommendItemModel = itemListModel.orderRecommendItemModelList.get(i);
                adsk.append(orderRecommendItemModel.adsk);
                spoor.append(orderRecommendItemModel.spoor);
                // The shopId entry is filled from each item's sellerId.
                shopId.append(orderRecommendItemModel.sellerId);
                itemId.append(orderRecommendItemModel.itemId);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("adsk", "" + adsk.toString());
            map.put("spoor", "" + spoor.toString());
            map.put("shopId", "" + shopId.toString());
            map.put("itemId", "" + itemId.toString());
            WDUT.commitEvent(buildTrace(map));
        }
    }

    public static void trackGuideClick(RecommendGuideInfo recommendGuideInfo) {
        if (recommendGuideInfo == null || TextUtils.isEmpty(recommendGuideInfo.jumpUrl))
            return;

        HashMap<String, String> map = new HashMap<>();
        map.put("url", recommendGuideInfo.jumpUrl);
        WDUT.commitEvent(buildTrace(map));
    }

    public static void trackPointsExposure(long pointsNum) {
        HashMap map = new HashMap<>();
        map.put("points_num", "" + pointsNum);
        WDUT.commitEvent(buildTrace(map));
    }


    public static void trackSimilarShop(int pos, SimilarShopListResponse.SimilarShop similarShop) {
        StringBuilder adsk = new StringBuilder();
        StringBuilder spoor = new StringBuilder();
        StringBuilder itemId = new StringBuilder();

        // similarShop and its items list are dereferenced without checks, so both must be
        // non-null. shopId comes from the shop itself, and pos is sent as positionIndex.
        for (int i = 0; i < similarShop.items.size(); i++) {
            if (i != 0) {
                adsk.append("~");
                spoor.append("~");
                itemId.append("_");
            }
            SimilarShopListResponse.Item item = similarShop.items.get(i);
            adsk.append(item.adsk);
            spoor.append(item.spoor);
            itemId.append(item.itemId);
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("adsk", adsk.toString());
        map.put("spoor", spoor.toString());
        map.put("shopId", similarShop.shopId);
        map.put("itemId", itemId.toString());
        map.put("positionIndex", "" + pos);
        WDUT.commitEvent(buildTrace(map));
    }

    public static void trackShopRecommend(RecommendItemListModel itemModel) {
        StringBuilder tagList = new StringBuilder();
        StringBuilder shopIdList = new StringBuilder();
        // Shop ids and tags are both joined with _, so shops A and B with tags x and y give "A_B"
        // and "x_y". itemModel.data.shopList must be non-null.
        for (int i = 0; i < itemModel.data.shopList.size(); i++) {
            if (i != 0) {
                tagList.append("_");
                shopIdList.append("_");
            }
            RecommendShopListResponse.ShopInfo shopInfo = itemModel.data.shopList.get(i);
            tagList.append(shopInfo.tag);
            shopIdList.append(shopInfo.shopId);

        }

        HashMap<String, String> map = new HashMap<>();
        map.put("shopId", shopIdList.toString());
        map.put("tagTitle", tagList.toString());
        WDUT.commitEvent(buildTrace(map));
    }


    public static void trackOrderButtons(BuyerOrderResponse data) {
        HashMap<String, String> map = new HashMap<>();
        // With no buttons, an event with an empty argument map is still sent.
        if (CollectionUtil.isEmpty(data.getButtons())) {
            WDUT.commitEvent(buildTrace(map));
            return;
        }

        // Buttons are scanned in order, and the first one of type 19 or 25 sends its own event and
        // returns, so at most one event leaves this method. For example, types [25, 19] send only
        // payBotton. If neither type is present, the empty-map event is sent instead.
        for (BuyerOrderResponse.OrderButton button : data.getButtons()) {
            // 分期
            if (19 == button.getType()) {
                HashMap<String, String> param = new HashMap<>();
                param.put("arg1", "order_fenqi");
                param.put("orderId", data.getOrder_id());
                WDUT.commitEvent(buildTrace(param));
                return;
                // 支付按钮曝光
            } else if (25 == button.getType()) {
                HashMap<String, String> param = new HashMap<>();
                param.put("arg1", "payBotton");
                param.put("orderId", data.getOrder_id());
                WDUT.commitEvent(buildTrace(param));
                return;
            }
        }
        WDUT.commitEvent(buildTrace(map));
    }

}
