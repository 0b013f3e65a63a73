/*
 * Describes one card kind for the home feed. getLayoutId and createViewHolder supply the activity
 * layout and a MarketActivityViewHolder built with the adapter's context and tab id. parseFeed
 * turns a JSON string into a MarketActivityModel, and buildParams reads that model back into a
 * string map of shop, item, adsk and spoor values. getCardType gives the fixed tag
 * "activity_card".
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.MarketActivityModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.MarketActivityViewHolder;

/**
 * 活动卡片
 */

public class ActivityCardFeedType extends CardDataModel{
    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_activity_card;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new MarketActivityViewHolder(itemView, data.context, data.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, MarketActivityModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> map = new NullMap<>();
        // The cast expects the bean produced by parseFeed, so a bean of another type throws
        // ClassCastException. A null bean passes the cast and is caught by the null check on
        // model.
        MarketActivityModel model = (MarketActivityModel) bean;
        MarketActivityModel.ActivityItem item = (model == null || model.feed == null) ? null : model.feed.data;
        // A missing model, feed or item gives an empty map.
        if(item == null){
            return map;
        }
        map.put("shopId", item.shopId);
        map.put("itemId", item.itemId);
        map.put("adsk",item.adsk);
        map.put("spoor",item.spoor);
        return map;
    }

    @Override
    public String getCardType () {
        return "activity_card";
    }
}
