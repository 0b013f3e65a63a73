/*
 * Parses JSON into MarketTabModel but supplies no card of its own: getLayoutId gives -1, and
 * createViewHolder, buildParams and getCardType all give null. Unlike the other feed types here,
 * buildParams returns null rather than an empty map.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.MarketTabModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

public class MarketTabFeedType extends CardDataModel{
    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, MarketTabModel.class);
    }

    @Override
    public int getLayoutId() {
        return -1;
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        return null;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return null;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
