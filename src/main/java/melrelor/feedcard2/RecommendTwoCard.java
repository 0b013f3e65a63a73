/*
 * Defines a card for recommended items whose JSON is parsed into a RecommendItemsModel and bound
 * by RecommendItemsViewHolder with the adapter's tabId. Tracking reports the feed's itemTypeStr
 * under tagName, together with its sourceItemId. getCardType returns null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.RecommendItemsModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.RecommendItemsViewHolder;

public class RecommendTwoCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_recommend_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        // homeAdapterData must be non-null, because tabId is read from it when the holder is
        // created.
        return new RecommendItemsViewHolder(itemView, homeAdapterData.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, RecommendItemsModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        RecommendItemsModel recommendItemsModel = (RecommendItemsModel) model;
        // Both keys are set only when the model and its feed exist; otherwise the map comes back
        // empty.
        if (recommendItemsModel != null && recommendItemsModel.feed != null) {
            nullMap.put("tagName", recommendItemsModel.feed.itemTypeStr);
            nullMap.put("sourceItemId", recommendItemsModel.feed.sourceItemId);
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
