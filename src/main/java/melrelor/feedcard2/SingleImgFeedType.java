/*
 * Describes a single image card: its layout, a SingleImgViewHolder needing only the item view, and
 * JSON parsing into SingleImgModel. buildParams reports the feed's target URL under "url", and
 * getCardType gives null.
 */
package melrelor.feedcard2;

import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.SingleImgModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SingleImgViewHolder;

public class SingleImgFeedType extends CardDataModel{

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_single_img;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new SingleImgViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        return JsonUtil2.fromJson(data, SingleImgModel.class);
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        SingleImgModel model = (SingleImgModel)bean;
        // A null model, feed or target URL each gives an empty map, so the url key appears only
        // with a non-null value. An empty-string URL still passes this check and is stored.
        if(model == null || model.feed == null || model.feed.targetUrl == null){
            return params;
        }
        params.put("url", model.feed.targetUrl);
        return params;
    }

    @Override
    public String getCardType() {
        return null;
    }
}
