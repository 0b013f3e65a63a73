/*
 * Defines the "banner" feed card. Feed JSON is parsed into a CategoryBannerModel and shown by a
 * CategoryBannerViewHolder on the wdb_homepage_category_banner layout. The banner's target URL is
 * exposed as the single "url" parameter.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CategoryBannerModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CategoryBannerViewHolder;

public class CategoryBannerCardType extends CardDataModel {

  @Override
  public int getLayoutRes() {
    return R.layout.wdb_homepage_category_banner;
  }

  @Override
  public CardViewHolder createViewHolder(View view, HomeAdapterData homeAdapterData) {
    return new CategoryBannerViewHolder(view);
  }

  @Override
  public HomeBaseFeedBean parseFeed(String json) {
    // The bean returned here is a CategoryBannerModel, and the cast in buildParams relies on that.
    return JsonUtil2.fromJson(json, CategoryBannerModel.class);
  }

  @Override
  public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
    NullMap<String, String> params = new NullMap<>();
    // Unchecked cast: bean must come from parseFeed. A missing feed or feed.data gives an empty
    // map.
    CategoryBannerModel.FeedBean feed = ((CategoryBannerModel)bean).feed;
    CategoryBannerModel.BannerItem banner = feed == null ? null : feed.data;
    if(banner == null){
      return params;
    }
    // targetUrl is put unchanged, with any query string kept, and may itself be null.
    params.put("url", banner.targetUrl);
    return params;
  }

  @Override
  public String getCardName() {
    return "banner";
  }
}
