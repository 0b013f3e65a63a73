/*
 * Defines a card for a collection group. Parsing yields a SingleCollectModel, which is bound with
 * the adapter data's tabId. buildParams reports the group id, the recommend reason, and a numeric
 * collectType chosen by which of the reason and related-shop-name fields are filled.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.SingleCollectBean;
import com.jalnelix.android.wdb.homepage.model.SingleCollectModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.HomeCollectCardHolder;

public class CollectCardTwo extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_collect_card_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new HomeCollectCardHolder(itemView, homeAdapterData.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        SingleCollectModel singleCollectModel = JsonUtil2.fromJson(feedJson, SingleCollectModel.class);
        // A model with no feed or no groupImg is discarded, so parseFeed returns null for it just
        // as it does for JSON that fails to parse.
        if (singleCollectModel == null || singleCollectModel.feed == null || TextUtils.isEmpty(singleCollectModel.feed.groupImg)) {
            singleCollectModel = null;
        }
        return singleCollectModel;
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        // Any exception, such as a null model or feed or a model of another type, stops the
        // filling early; keys already put stay in the returned map.
        try {
            SingleCollectModel collectModel = (SingleCollectModel) model;
            SingleCollectBean feed = collectModel.feed;
			nullMap.put("groupId", feed.groupId);
			nullMap.put("reason", feed.recommendReason);
            // collectType starts at 2 and becomes 1 when recommendReason is set. A set
            // relateShopName then turns 1 into 4 and 2 into 0. Example: a reason with a shop name
            // gives 4, a shop name alone gives 0, and neither gives 2.
            int collectType = 2;
            if (!TextUtils.isEmpty(feed.recommendReason)) {
                collectType = 1;
            }
            if (!TextUtils.isEmpty(feed.relateShopName)) {
                if (collectType == 1) {
                    collectType = 4;
                } else {
                    collectType = 0;
                }
            }
            // The int is written as a decimal string.
            nullMap.put("collectType", "" + collectType);
        } catch (Exception e) {
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
