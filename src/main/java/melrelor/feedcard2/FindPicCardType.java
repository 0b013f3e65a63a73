/*
 * Defines the "find_pic" feed card. Feed JSON is parsed into a GoodShopItemsFeedFlowBean and shown
 * by a GoodShopItemsViewHolder, which is built from the adapter's context, shop operation
 * listener, tab id and tab name. The card is summed up as a parameter map taken from the shop and
 * its first top item.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.GuessYouLikeItemNew;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.GoodShopItemsViewHolder;

public class FindPicCardType extends CardDataModel {
  @Override
  public int getLayoutRes() {
    return R.layout.wdb_homepage_item_card_two_new;
  }

  @Override
  public CardViewHolder createViewHolder(View view, HomeAdapterData homeAdapterData) {
    return new GoodShopItemsViewHolder(view, homeAdapterData.context, homeAdapterData.getShopOperationListener(),
      homeAdapterData.tabId, homeAdapterData.tabName);
  }

  @Override
  public HomeBaseFeedBean parseFeed(String str) {
    return JsonUtil2.fromJson(str, GoodShopItemsFeedFlowBean.class);
  }

  @Override
  public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
    //fetch data;
    NullMap<String, String> params = new NullMap<>();
    // Unchecked cast: bean must come from parseFeed, or a ClassCastException is thrown.
    GoodShopItemsFeedFlowBean realData = (GoodShopItemsFeedFlowBean)bean;
    GoodShopItemsBean shopItemsBean = realData.feed;
    // With no feed or no top items the map stays empty. Otherwise shopId, targetUrl, contentType
    // and enterType are always put, and itemTabName is added only for a non-empty tab name.
    if (shopItemsBean != null && shopItemsBean.topItems != null && !shopItemsBean.topItems.isEmpty()) {
      params.put("shopId", shopItemsBean.shopId);
      // An empty or null targetUrl becomes "", and any other value goes through
      // TrackUtil.stripQuery first.
      params.put("targetUrl", TextUtils.isEmpty(shopItemsBean.targetUrl) ? "" : TrackUtil.stripQuery(shopItemsBean.targetUrl));
      // Only the first top item is reported. If it is null, itemId, adsk, spoor, contentId and
      // videoId are all left out.
      GuessYouLikeItemNew guessYouLikeItemNew = shopItemsBean.topItems.get(0);
      if (guessYouLikeItemNew != null) {
        params.put("itemId", guessYouLikeItemNew.itemId);
        params.put("adsk", guessYouLikeItemNew.adsk);
        params.put("spoor", guessYouLikeItemNew.spoor);
        if (guessYouLikeItemNew.buyerExperienceInfo != null) {
          params.put("contentId", guessYouLikeItemNew.buyerExperienceInfo.feedId);
        }
        params.put("videoId", shopItemsBean.getVideoId());
      }
      params.put("contentType", "0");
      // enterType is "0" when isItemDetailListFlood() is true and "1" otherwise.
      params.put("enterType", (bean.isItemDetailListFlood() ? "0" : "1"));
      if (!TextUtils.isEmpty(bean.tabName)) {
        params.put("itemTabName", bean.tabName);
      }
    }
    return params;
  }

  @Override
  public String getCardName() {
    return "find_pic";
  }

}
