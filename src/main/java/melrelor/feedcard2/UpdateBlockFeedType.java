/*
 * Describes an update block card: its layout, an UpdateBlockViewHolder needing only the item view,
 * and JSON parsing into UpdateBlockModel. buildParams joins the types of at most the first two
 * blocks into a single "type" value. getCardType gives null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.UpdateBlockModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.UpdateBlockViewHolder;

public class UpdateBlockFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_update_block;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new UpdateBlockViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, UpdateBlockModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        UpdateBlockModel model = (UpdateBlockModel)bean;
        if(model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()){
            return params;
        }
        // With first two types x and y, the value is "x~y". With one block only its type is
        // written, and blocks past the second are ignored.
        StringBuilder turn = new StringBuilder();
        try {
            turn.append(model.feed.data.get(0).type);
            if (model.feed.data.size() > 1) {
                turn.append("~");
                turn.append(model.feed.data.get(1).type);
            }
        }catch(Exception e){}
        // If reading a block throws, the catch keeps whatever was appended so far. A null second
        // block, for example, leaves the first type followed by "~".
        params.put("type", turn.toString());
        return params;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
