/*
 * Parses feed JSON into a HomeFeedCardCarouselModel for the carousel layout and builds its
 * exposure parameters. buildParams sets levelIndex and exposureType to "0" and copies adsk and
 * spoor from the model, but only when the feed holds at least one image card.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeFeedCardCarouselModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CarouselCardViewHolder;

/**
 * Carousel card bound with CarouselCardViewHolder and the adapter context. getCardType returns null.
 */
public class CarouselCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_item_card_carouse;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        // The holder is given the adapter's context rather than a tab id or a parent index.
        return new CarouselCardViewHolder(itemView, homeAdapterData.context);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, HomeFeedCardCarouselModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        HomeFeedCardCarouselModel carouselModel = (HomeFeedCardCarouselModel) model;
        // Keys are added only when the model and feed exist and imgCardList has at least one card;
        // otherwise the map comes back empty.
        if (carouselModel != null && carouselModel.feed != null && !carouselModel.feed.imgCardList.isEmpty()) {
            // 0 + "" turns the int into the string "0" for both levelIndex and exposureType.
            nullMap.put("levelIndex", 0 + "");
            nullMap.put("exposureType", 0 + "");
            nullMap.put("adsk",carouselModel.adsk);
            nullMap.put("spoor",carouselModel.spoor);
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
