/*
 * Binds a recommendation list card with a title, four product slots (picture, price, description
 * and tag), an optional whole-card link and a look-more button. bind picks the title, sets the
 * card click from aggregatePageUrl when present, fills the slots and sets up look-more. Clicks
 * route through RouteUtils or WDBRoute and are tracked through WDUT or SearchTrackUtil. openMore
 * passes the filter info and the ids of the items this card shows into the route bundle.
 */
package melrelor.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecommendListHolder extends BaseSearchHolder {
    /**
     * The four id arrays are parallel by slot index, and each needs four entries because the
     * constructor reads indices 0 to 3 from all of them.
     */
    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};
    private int[] desIds = {R.id.des_one, R.id.des_two, R.id.des_three, R.id.des_four};
    private int[] tagIds = {R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four};

    private View card;
    private TextView recommendName;
    private TextView lookMore;
    /**
     * Set from hotItem on each bind and read by reportClick when a picture is clicked.
     */
    private boolean hot = false;
    private WdImageView[] pics = new WdImageView[4];
    private TextView[] prices = new TextView[4];
    private TextView[] tags = new TextView[4];
    private TextView[] descs = new TextView[4];

    public RecommendListHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_v1, parent, false));
        card = itemView.findViewById(R.id.card_view);
        recommendName = itemView.findViewById(R.id.recommend_name);
        lookMore = itemView.findViewById(R.id.tv_look_more);
        for (int i = 0; i < 4; i++) {
            prices[i] = itemView.findViewById(priceIds[i]);
            pics[i] = itemView.findViewById(picIds[i]);
            tags[i] = itemView.findViewById(tagIds[i]);
            descs[i] = itemView.findViewById(desIds[i]);
        }
    }

    public void bind(SearchItem data) {
        // Returning early leaves every view, including the card and look-more listeners, as last
        // bound.
        if (data == null || ListUtil.isEmpty(data.items)) {
            return;
        }
        // The fixed hot label replaces the tag name when hotItem is set; this value goes into the
        // fallback title and every click report.
        final String tagName = data.hotItem ? "热门" : data.tagName;
        hot = data.hotItem;
        if (!TextUtils.isEmpty(data.recQueryText)) {
            recommendName.setText(data.recQueryText);
        } else if (!TextUtils.isEmpty(data.tagTitle)) {
            recommendName.setText(data.tagTitle);
        } else {
            // Fallback title: a tag name X and keyword Y give “X”Y.
            String keyWord = mFilterInfo.keyword;
            recommendName.setText("“" + tagName + "”" + keyWord);
        }
        // size is final so the look-more lambda can capture it; it caps the slots at four even
        // when more items arrive.
        final int size = Math.min(4, data.items.size());
        // Without an aggregatePageUrl the card listener is cleared, so a reused card does not open
        // the previous data's page.
        if (!TextUtils.isEmpty(data.aggregatePageUrl)) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On click the card routes to the URL and tracks a blank click event that
                    // carries the same URL.
                    RouteUtils.route(itemView.getContext(), data.aggregatePageUrl);
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("url", data.aggregatePageUrl);
                    WDUT.trackClickEvent("blank", properties);
                }
            });
        } else {
            card.setOnClickListener(null);
        }
        for (int i = 0; i < size; i++) {
            SearchItemDO item = data.items.get(i);
            pics[i].load(item.itemMainPic);
            bindPrice(i, item);
            bindTags(i, item);
            bindClick(i, item, tagName);
        }
        // Slots from size to 3 are emptied: blank image, price, description and tag, and no click
        // listener.
        for (int i = size; i < 4; i++) {
            pics[i].load("");
            bindPrice(i, null);
            bindTags(i, null);
            bindClick(i, null, tagName);
        }

        // An exposure event for lookMore is tracked on each bind that shows the button.
        if (data.showMore) {
            lookMore.setVisibility(View.VISIBLE);
            WDUT.trackExposure(new HashMap<String, String>(), WDUT.getCurPage(), "lookMore");
        } else {
            lookMore.setVisibility(View.GONE);
        }
        // The listener is set whether or not showMore is true; a GONE view cannot be tapped, so it
        // fires only when the button is shown.
        lookMore.setOnClickListener((v) -> {
            openMore(data, size, v);
        });
    }

    private void openMore(SearchItem data, int size, View v) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mFilterInfo.keyword);
        params.put("title", data.recQueryText);
        params.put("qualifier", data.tagName);

        // Collects the ids of the shown items, at most four, in display order.
        ArrayList<String> mRequestedItemList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            mRequestedItemList.add(data.items.get(i).itemId);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("filterInfo", mFilterInfo);
        bundle.putStringArrayList("requestedItemList", mRequestedItemList);
        // Keyword, title and qualifier go into the route URL; the filter info and the id list go
        // into the bundle.
        RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_recommend_goods", params), bundle);

        HashMap<String, Object> properties = new HashMap<>(1);
        properties.put("positionIndex", "" + getItemPositionForUT());
        properties.put("cardType", "" + getItemViewType());
        WDUT.trackClickEvent("toMore", properties);
    }

    private void bindTags(int index, SearchItemDO item) {
        // Resets both views first so an item without tags, or a reused slot, shows no old text.
        descs[index].setText("");
        tags[index].setVisibility(View.GONE);
        if (item == null || item.tagList == null || item.tagList.size() <= 0) {
            return;
        }
        // Type 80 sets the description and type 90 sets and shows the tag; other types are
        // ignored, and when a type repeats, the last one wins.
        for (FeatureTag tag : item.tagList) {
            if (tag.type == 80) {
                descs[index].setText(tag.data);
            } else if (tag.type == 90){
                tags[index].setText(tag.data);
                tags[index].setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindPrice(int index, SearchItemDO item) {
        if (item != null) {
            // itemPrice is divided by 100 before formatting; e.g. 1999 is passed as 19.99 and
            // shown after the yuan sign.
            String itemPrice = "¥" + PriceFormatter.format((double) item.itemPrice / 100);
            prices[index].setText(itemPrice);
        } else {
            prices[index].setText("");
        }
    }

    private void bindClick(int index, SearchItemDO item, String tagName) {
        if (item == null) {
            pics[index].setOnClickListener(null);
        } else {
            pics[index].setOnClickListener((v) -> {
                openGoodsDetail(item, tagName, v);
            });
        }
    }

    private void openGoodsDetail(SearchItemDO itemInfo, String tagName, View v) {
        Map<String, String> map = new HashMap<>();
        map.put("product_id", itemInfo.itemId);
        map.put("itemId", itemInfo.itemId);
        // product_id and itemId carry the same id; the optional fields below are added only when
        // non-empty.
        if (!TextUtils.isEmpty(itemInfo.adsk)) {
            map.put("adsk", itemInfo.adsk);
        }
        if (!TextUtils.isEmpty(itemInfo.spoor)) {
            map.put("spoor", itemInfo.spoor);
        }
        if (!TextUtils.isEmpty(itemInfo.itemMainPic)) {
            map.put("top_pic_url", itemInfo.itemMainPic);
        }
        if (mFilterInfo != null) {
            map.put("keyWord", mFilterInfo.keyword);
        }

        // Navigation happens first, and the click is then reported with the base data added by
        // putBaseData.
        WDBRoute.goodsDetail(itemView.getContext(), map);
        reportClick(itemInfo, tagName);
    }

    protected void reportClick(SearchItemDO itemInfo, String tagName) {
        Map<String, String> map = new HashMap<>();
        putBaseData(map);
        map.put("tagName", tagName);
        if (!TextUtils.isEmpty(itemInfo.pictureId)) {
            map.put("imgId", itemInfo.pictureId);
        }
        if (!TextUtils.isEmpty(itemInfo.picSpoor)) {
            map.put("picSpoor", itemInfo.picSpoor);
        }
        // The hot flag is sent as the string 1 or 0.
        map.put("hotItem", hot ? "1" : "0");
        SearchTrackUtil.trackItemClick(map, itemInfo);
    }
}
