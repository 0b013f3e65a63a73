/*
 * Describes a praise tag card: its layout, a PraiseTagViewHolder given only the item view and tab
 * id, and JSON parsing into HomePraiseTagModel. buildParams records the parsed feed's tag id under
 * "tagId", and getCardType gives null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.HomePraiseTagModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PraiseTagViewHolder;

public class PraiseTagFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_praise_tag_two;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new PraiseTagViewHolder(itemView, data.tabId);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, HomePraiseTagModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        // The cast expects the bean produced by parseFeed, so a different HomeBaseFeedBean subtype
        // throws ClassCastException. A null bean passes the cast and returns an empty map.
        HomePraiseTagModel model = (HomePraiseTagModel)bean;
        if(model == null || model.feed == null){
            return params;
        }
        // Only the tag id is reported, and no other field of the feed reaches the map.
        params.put("tagId", model.feed.tagId);
        return params;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
