/*
 * Describes a divider card for the home feed: a fixed divider layout, a HomeDividerCardAssembler
 * that needs only the item view, and JSON parsing into HomeDividerModel. buildParams ignores the
 * bean and returns a new empty map on each call, and getCardType gives null, so a divider
 * contributes no parameters.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeDividerModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.HomeDividerCardAssembler;

public class DividerFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_divider_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new HomeDividerCardAssembler(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomeDividerModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        // A fresh empty map is returned rather than null, so the result can be read or added to
        // without a null check.
        return new NullMap<>();
    }

    @Override
    public String getCardType() {
        return null;
    }
}
