/*
 * Describes a town grid card: its grid layout, a GridCardViewHolder built from the item view and
 * context, and JSON parsing into HomeTownCardModel, whose feed is a list of town banners.
 * buildParams collects each banner's town name and link URL and joins them into "title" and "url"
 * values. getCardType gives null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeTownCardModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.GridCardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TownCardFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_home_grid;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new GridCardViewHolder(itemView, data.context);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomeTownCardModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        HomeTownCardModel model = (HomeTownCardModel)bean;
        if(model == null || model.feed == null || model.feed.isEmpty()){
            return params;
        }
        List<HomeTownCardModel.TownBannerFeedBean> data = model.feed;
        List<String> title = new ArrayList<String>();
        List<String> url = new ArrayList<String>();
        for(HomeTownCardModel.TownBannerFeedBean feedBean : data){
            // Null banners are skipped for both lists, so title and url keep one entry per
            // non-null banner, in feed order.
            if(feedBean == null){
                continue;
            }
            title.add(feedBean.townName);
            url.add(feedBean.linkUrl);
        }
        params.put("title", TrackUtil.joinWithDefaultSeparator(title));
        // Titles are joined with the default separator, while URLs are joined with "~" through
        // joinNonEmpty, so the two values use different separators.
        params.put("url", TrackUtil.joinNonEmpty(url, "~"));
        return params;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
