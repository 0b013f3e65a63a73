/*
 * Describes a coupon card for the home feed: the coupon layout, a ShopItemsFeedViewHolder given
 * the adapter's context, shop operation listener, tab id and tab name, and JSON parsing into
 * GoodShopItemsFeedFlowBean. buildParams flattens the parsed bean into a string map of shop
 * fields, first top item fields, content fields and the coupon id. getCardType gives null for this
 * card.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.ShopItemsFeedViewHolder;

public class CouponCardFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_item_coupon_card_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new ShopItemsFeedViewHolder(itemView, data.context, data.getShopOperationListener(), data.tabId, data.tabName);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, GoodShopItemsFeedFlowBean.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> param = new NullMap<String, String>();
        // The bean must be non-null and of this type, because the check below reads showcase.feed
        // without testing showcase itself.
        GoodShopItemsFeedFlowBean showcase = (GoodShopItemsFeedFlowBean) bean;
        //错误处理
        if (showcase.feed == null || showcase.feed.topItems == null || showcase.feed.topItems.isEmpty()) {
            // A missing feed or an empty topItems list returns an empty map. shopId and targetUrl
            // are then left out too, although neither needs an item.
            return param;
        }
        GoodShopItemsBean shop = showcase.feed;
        param.put("shopId", shop.shopId);
        // A null or empty targetUrl is stored as an empty string, and any other URL is passed
        // through TrackUtil.stripQuery first.
        param.put("targetUrl", TextUtils.isEmpty(shop.targetUrl) ? "" : TrackUtil.stripQuery(shop.targetUrl));
        // Only the first top item supplies itemId, adsk and contentId, and a null entry at index 0
        // skips all three.
        GuessYouLikeItemNew gylin = shop.topItems.get(0);
        if (gylin != null) {
            param.put("itemId", gylin.itemId);
            param.put("adsk", gylin.adsk);
        }
        if (gylin != null && gylin.buyerExperienceInfo != null) {
            param.put("contentId", gylin.buyerExperienceInfo.feedId);
        }
        // contentType is set to "0" whenever the feed passes the check above, whether or not an
        // item was found.
        param.put("contentType", "0");

        if (shop.couponInfo != null) {
            // Appending "" converts couponId to its string form for the map.
            param.put("couponId", shop.couponInfo.couponId + "");
        }
        return param;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
