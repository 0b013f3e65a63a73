/*
 * Defines a discount card whose JSON is parsed into a MarketDiscountModel and bound by
 * MarketDiscountViewHolder together with the adapter's tabId. Tracking reports the shop id, item
 * id and adsk from the feed's data bean. getCardType returns "value_good".
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.MarketDiscountModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.MarketDiscountViewHolder;

public class DiscountCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_discount_card;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        // The tab id from the adapter data is passed into the holder, so homeAdapterData must be
        // non-null here.
        return new MarketDiscountViewHolder(itemView,homeAdapterData.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, MarketDiscountModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        // The argument must be a non-null MarketDiscountModel, because feed is read from the cast
        // object at once.
        MarketDiscountModel marketDicountModel = (MarketDiscountModel) model;
        MarketDiscountModel.MarketDiscountBean data =
                marketDicountModel.feed == null ? null : marketDicountModel.feed.data;
        // Without a feed or data bean, the shop, item and adsk ids are not tracked and the map
        // stays empty.
        if (data == null) {
            return nullMap;
        }
        // The three keys are put with the bean's values exactly as they are.
        nullMap.put("shopId", data.shopId);
        nullMap.put("itemId", data.itemId);
        nullMap.put("adsk", data.adsk);
        return nullMap;
    }

    @Override
    public String getCardType() {
        return "value_good";
    }
}
