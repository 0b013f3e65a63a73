/*
 * Defines a business card that parses feed JSON into a BusinessItemModel and binds it with
 * HomeBusinessCardHolder, which receives the adapter data's parent index. buildParams returns a
 * new empty map for any model, so no tracking keys are added, and getCardType returns null.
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
import com.jalnelix.android.wdb.homepage.viewholder.HomeBusinessCardHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

public class BusinessCardTwo extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_business_card_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        // homeAdapterData must be non-null here, because getParentIndex is called on it while the
        // holder is created.
        return new HomeBusinessCardHolder(itemView,homeAdapterData.getParentIndex());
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
