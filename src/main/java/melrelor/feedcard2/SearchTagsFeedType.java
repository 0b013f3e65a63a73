/*
 * Describes a search tags card tagged "hotWord": its layout, a SearchTagsViewHolder built from the
 * item view and context, and JSON parsing into HomeSearchTagsModel, whose feed holds a list of
 * words. buildParams copies those words in order and joins them with
 * TrackUtil.joinWithDefaultSeparator into one "hotWord" value.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomeSearchTagsModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SearchTagsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchTagsFeedType extends CardDataModel{
    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_search_tags;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new SearchTagsViewHolder(itemView, data.context);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomeSearchTagsModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        HomeSearchTagsModel model = (HomeSearchTagsModel)bean;
        // A missing model, feed or word list, or an empty list, leaves the map without a hotWord
        // key.
        if(model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()){
            return params;
        }
        int size = model.feed.data.size();
        // Each word, null entries included, is copied by index into a new list that keeps the
        // feed's order. For words a, b and c, the joined value holds them in that order.
        List<String> data = new ArrayList<String>();
        for(int i = 0; i < size; i++){
            data.add(model.feed.data.get(i));
        }
        params.put("hotWord", TrackUtil.joinWithDefaultSeparator(data));
        return params;
    }

    @Override
    public String getCardType() {
        return "hotWord";
    }
}
