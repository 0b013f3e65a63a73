/*
 * Base feed adapter that shows every row with the single FeedCardHolder layout, whatever the view
 * type, and binds each item by casting it to BuyerTipsFeedCardBean.
 */
package melrelor.buyertips;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.buyertip2.FeedCardHolder;

public class FeedCardAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        // The cast throws ClassCastException if the data list holds anything other than
        // BuyerTipsFeedCardBean.
        bindFeedCard(holder,(BuyerTipsFeedCardBean)item,position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        return new FeedCardHolder(this.getItemView(R.layout.wdb_buyer_tips_feed_rec_item_view, parent));
    }

    protected void bindFeedCard(BaseViewHolder holder,BuyerTipsFeedCardBean feedCardBean,int position){
        // Subclasses that return other holders from onCreateDefViewHolder get no binding here,
        // since only FeedCardHolder instances are bound.
        if(holder instanceof FeedCardHolder){
            ((FeedCardHolder)holder).bind(feedCardBean);
        }
    }
}
