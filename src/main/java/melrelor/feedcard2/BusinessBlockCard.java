/*
 * Defines a card for a block of business items. parseFeed deserializes a BusinessBlockModel and,
 * when its feed data is present, calls feed.parseFeedList. buildParams then reads
 * feed.baseFeedBeanList rather than feed.data, collecting the column title and target URL of each
 * BusinessItemModel found there for tracking. getCardType returns null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BusinessBlockModel;
import com.jalnelix.android.wdb.homepage.model.BusinessItemModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.BusinessBlockViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BusinessBlockCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_business_block;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new BusinessBlockViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        BusinessBlockModel model = JsonUtil2.fromJson(feedJson, BusinessBlockModel.class);
        // parseFeedList runs only when the model, its feed and feed.data are all non-null.
        // Otherwise the model is returned as parsed, which may be null.
        if (model == null || model.feed == null || model.feed.data == null) {

        } else {
            model.feed.parseFeedList();
        }
        return model;
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        BusinessBlockModel block = (BusinessBlockModel) model;
        // A missing or empty baseFeedBeanList leaves the map empty.
        if (block == null || block.feed == null || block.feed.baseFeedBeanList == null || block.feed.baseFeedBeanList.isEmpty()) {
        } else {
            List<HomeBaseFeedBean> feedList = block.feed.baseFeedBeanList;
            List<String> titleList = new ArrayList<>();
            List<String> urlList = new ArrayList<>();
            for (HomeBaseFeedBean baseFeedBean : feedList) {
                // Entries that are null or not a BusinessItemModel add nothing, so each matching
                // item contributes a title and a URL at the same position in both lists.
                if (baseFeedBean == null || !(baseFeedBean instanceof BusinessItemModel)) {
                    continue;
                }
                BusinessItemModel itemModel = (BusinessItemModel) baseFeedBean;
                titleList.add(itemModel.feed.columnTitle);
                urlList.add(itemModel.feed.targetUrl);
            }
            // Titles are joined with TrackUtil's default separator and URLs with "~".
            nullMap.put("title", TrackUtil.joinWithDefaultSeparator(titleList));
            nullMap.put("url", TrackUtil.joinNonEmpty(urlList, "~"));
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
