/*
 * Defines a card for a block of top items whose JSON is parsed into a FashionBlockModel.
 * buildParams reports the model's cardId and dataType, plus the item id and shop id of each
 * non-null item. Each of the two id lists is joined with TrackUtil's default separator.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.FashionBlockModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.FashionBlockViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FashionBlockCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_fashion_block;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new FashionBlockViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        return JsonUtil2.fromJson(feedJson, FashionBlockModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        FashionBlockModel block = (FashionBlockModel) model;
        // Only a non-empty data list yields parameters; otherwise the map stays empty, without
        // cardType or dataType.
        if (block != null && block.feed != null && block.feed.data != null && !block.feed.data.isEmpty()) {
            // + "" turns cardId and dataType into strings.
            nullMap.put("cardType", block.cardId + "");
            nullMap.put("dataType", block.dataType + "");
            List<String> itemList = new ArrayList<>();
            List<String> shopList = new ArrayList<>();
            for (int i = 0; i < block.feed.data.size(); i++) {
                FashionBlockModel.TopItemInfo item = block.feed.data.get(i);
                // Null items are skipped entirely. A non-null item with an empty id still adds "",
                // so the item and shop lists keep one slot per item in the same order. Example:
                // items (a, s1), null and (empty, s2) give itemList ["a", ""] and shopList ["s1",
                // "s2"].
                if (item != null) {
                    if (!TextUtils.isEmpty(item.itemId)){
                        itemList.add(item.itemId);
                    } else {
                        itemList.add("");
                    }
                    if (!TextUtils.isEmpty(item.shopId)){
                        shopList.add(item.shopId);
                    } else {
                        shopList.add("");
                    }
                }

            }
            nullMap.put("itemId", TrackUtil.joinWithDefaultSeparator(itemList));
            nullMap.put("shopId", TrackUtil.joinWithDefaultSeparator(shopList));
        }
        return nullMap;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
