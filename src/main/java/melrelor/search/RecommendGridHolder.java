/*
 * Binds a recommendation card with a title and four product slots, each a picture and a price.
 * bind chooses the title, fills as many slots as there are items (at most four) and clears the
 * rest. Clicking a filled picture opens the goods detail page through WDBRoute and then logs the
 * click through SearchTrackUtil. The hot field carries the bound data's hotItem flag into that
 * click log.
 */
package melrelor.search;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendGridHolder extends BaseSearchHolder {
    /**
     * picIds and priceIds are parallel: index i names the picture and price of slot i, and both
     * need four entries to match the fixed arrays below.
     */
    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};
    private TextView recommendName;
    private boolean hot = false;
    private WdImageView[] pics = new WdImageView[4];
    private TextView[] prices = new TextView[4];

    public RecommendGridHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list, parent, false));
        recommendName = itemView.findViewById(R.id.recommend_name);

        for (int i = 0; i < 4; i++) {
            prices[i] = itemView.findViewById(priceIds[i]);
            pics[i] = itemView.findViewById(picIds[i]);
            AppUtil.setTypeface(1, prices[i]);
        }
    }

    public void bind(SearchItem data) {
        // Null data or an empty item list returns without touching the views, so they keep
        // whatever was last bound.
        if (data == null || ListUtil.isEmpty(data.items)) {
            return;
        }
        // tagName is the fixed hot label when hotItem is set, otherwise the data's tagName; it
        // feeds both the fallback title and the click report.
        String tagName = data.hotItem ? "热门" : data.tagName;
        hot = data.hotItem;
        // Title priority is recQueryText, then tagTitle, then the tag name in quotes followed by
        // the filter keyword.
        if (!TextUtils.isEmpty(data.recQueryText)) {
            recommendName.setText(data.recQueryText);
        } else if (!TextUtils.isEmpty(data.tagTitle)) {
            recommendName.setText(data.tagTitle);
        } else {
            recommendName.setText("“" + tagName + "”" + mFilterInfo.keyword);
        }
        int size = Math.min(4, data.items.size());
        for (int i = 0; i < size; i++) {
            SearchItemDO item = data.items.get(i);
            pics[i].load(item.itemMainPic);
            bindPrice(i, item);
            bindClick(i, item, tagName);
        }
        // Unused slots get an empty image, an empty price and no click listener, so a reused view
        // shows nothing from an earlier item.
        for (int i = size; i < 4; i++) {
            pics[i].load("");
            bindPrice(i, null);
            bindClick(i, null, tagName);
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
        if (!TextUtils.isEmpty(itemInfo.adsk)) {
            map.put("adsk", itemInfo.adsk);
        }
        if (!TextUtils.isEmpty(itemInfo.spoor)) {
            map.put("spoor", itemInfo.spoor);
        }
        if (!TextUtils.isEmpty(itemInfo.itemMainPic)) {
            map.put("top_pic_url", itemInfo.itemMainPic);
        }
        // The keyword goes into the route parameters only when filter info exists.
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
