/*
 * Describes a list banner card: the banner layout, a BannerViewHolder built from the item view and
 * context, and JSON parsing into HomeListBannerModel, whose feed is a list of banner items.
 * buildParams reports only the first banner's forward URL, adsk and spoor, together with fixed
 * levelIndex and exposureType values. getCardType gives null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeListBannerModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.BannerViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

import java.util.List;

public class ListBannerFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_list_banner;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new BannerViewHolder(itemView, data.context);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomeListBannerModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        HomeListBannerModel model = (HomeListBannerModel)bean;
        if(model == null || model.feed == null || model.feed.isEmpty()){
            return params;
        }
        List<HomeListBannerModel.BannerListItem> data = model.feed;
        HomeListBannerModel.BannerListItem bannerListItem = data.get(0);//取1个元素
        // levelIndex and exposureType are written before the null check on the item. A list whose
        // first entry is null therefore still yields a map with just these two keys, both set to
        // "0".
        params.put("levelIndex", 0 + "");
        params.put("exposureType", "0");
        if (bannerListItem == null) {
            return params;
        }
        params.put("url", bannerListItem.forwardUrl);
        params.put("adsk", bannerListItem.adsk);
        params.put("spoor", bannerListItem.spoor);
        return params;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
