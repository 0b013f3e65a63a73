/*
 * Defines a goods card whose JSON is parsed into a MarketDiscountModel and bound through
 * MarketDiscountViewHolder2. Tracking reports the shop id, item id and adsk taken from the feed's
 * data bean. getCardType returns "itemCard".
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
import com.jalnelix.android.wdb.homepage.viewholder.MarketDiscountViewHolder2;

public class CategoryGoodsCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_category_goods;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new MarketDiscountViewHolder2(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, MarketDiscountModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        // The argument must be a non-null MarketDiscountModel, because feed is read from the cast
        // object right away.
        MarketDiscountModel marketDicountModel = (MarketDiscountModel) model;
        MarketDiscountModel.MarketDiscountBean data =
                marketDicountModel.feed == null ? null : marketDicountModel.feed.data;
        // Without a feed or data bean, no ids are tracked and the returned map stays empty.
        if (data == null) {
            return nullMap;
        }
        // The three keys are put with the data bean's values exactly as they are.
        nullMap.put("shopId", data.shopId);
        nullMap.put("itemId", data.itemId);
        nullMap.put("adsk", data.adsk);
        return nullMap;
    }

    @Override
    public String getCardType() {
        return "itemCard";
    }
}
