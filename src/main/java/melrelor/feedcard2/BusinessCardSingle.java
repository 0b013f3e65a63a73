/*
 * Defines a card for a single business item. Its feed JSON is parsed into a BusinessItemModel and
 * bound with HomeBusinessSingleCardHolder, which receives the adapter data's parent index.
 * buildParams returns a new empty map for any model, so no tracking keys are added, and
 * getCardType returns null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BusinessItemModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.HomeBusinessSingleCardHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

public class BusinessCardSingle extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_business_card_single;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        // homeAdapterData must be non-null here, because the parent index is read from it when the
        // holder is built.
        return new HomeBusinessSingleCardHolder(itemView,homeAdapterData.getParentIndex());
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, BusinessItemModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        return new NullMap<>();
    }

    @Override
    public String getCardType() {
        return null;
    }
}
