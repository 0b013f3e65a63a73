package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeRedCountDownModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

/**
 * Parse-only type with layout id 0 and a null view holder, so no view is built from it here.
 */
public class RedCountDownFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return null;
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomeRedCountDownModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        return new NullMap<>();
    }

    @Override
    public String getCardType() {
        // This is the text "null", not a null reference like the other types return.
        return "null";
    }
}
