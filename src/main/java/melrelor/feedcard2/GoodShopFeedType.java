/*
 * Describes the shop showcase card tagged "find_pic": the card layout, a ShopFeedFlowViewHolder
 * given context, shop operation listener, tab id and tab name, and JSON parsing into
 * GoodShopItemsFeedFlowBean. buildParams draws shop fields, first top item fields, video and tab
 * name fields from the parsed bean into a string map. It reads the same bean type as
 * CouponCardFeedType, but adds spoor, videoId and itemTabName and leaves out couponId.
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
import com.jalnelix.android.wdb.homepage.viewholder.ShopFeedFlowViewHolder;

public class GoodShopFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_item_card_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new ShopFeedFlowViewHolder(itemView, data.context, data.getShopOperationListener(), data.tabId, data.tabName);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, GoodShopItemsFeedFlowBean.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> param = new NullMap<String, String>();
        // The bean must be non-null and of this type, because the check below dereferences
        // showcase directly.
        GoodShopItemsFeedFlowBean showcase = (GoodShopItemsFeedFlowBean) bean;
        //错误处理
        if (showcase.feed == null || showcase.feed.topItems == null || showcase.feed.topItems.isEmpty()) {
            // A missing feed or an empty topItems list returns an empty map. shopId, targetUrl and
            // itemTabName are then absent, although none of them needs an item.
            return param;
        }
        GoodShopItemsBean shop = showcase.feed;
        param.put("shopId", shop.shopId);
        param.put("targetUrl", TextUtils.isEmpty(shop.targetUrl)? "" : TrackUtil.stripQuery(shop.targetUrl));
        // All item-based keys, including contentId and videoId, are written only when the first
        // top item is non-null. videoId comes from the shop, not the item, yet it still depends on
        // that check.
        GuessYouLikeItemNew gylin = shop.topItems.get(0);
        if (gylin != null) {
            param.put("itemId", gylin.itemId);
            param.put("adsk", gylin.adsk);
            param.put("spoor",gylin.spoor);
            if(gylin.buyerExperienceInfo!=null){
                param.put("contentId",gylin.buyerExperienceInfo.feedId);
            }
            param.put("videoId",shop.getVideoId());
        }
        param.put("contentType", "0");
        // itemTabName is added only for a non-empty tab name, so otherwise the key is absent
        // rather than empty.
        if(!TextUtils.isEmpty(showcase.tabName)){
            param.put("itemTabName",showcase.tabName);
        }
        return param;
    }

    @Override
    public String getCardType() {
        return "find_pic";
    }
}
