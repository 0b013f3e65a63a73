/*
 * Lists market activity feed rows, using each bean's frontType directly as the view type. Three
 * known types get their own layouts and holders, and any other type falls back to an empty view.
 * setNewData replaces the rows through a DiffUtil pass, so only rows that changed are notified.
 * Each bean is told its row position when it is bound.
 */
package melrelor.feed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedMarketActivityContentView;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFeedViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.FollowCommodityViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.feedstate.FeedDiffCallback;

public class FeedMarketAdapter extends BaseFeedAdapter {
    /**
     * Casts every item to BaseFeedBean, so the data must hold only such beans.
     */
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper,(BaseFeedBean)item,position);
    }

    public FeedMarketAdapter(){

    }
    @Override
    public DiffUtil.Callback createDiffCallback(){
        return createDiffCallback2();
    }
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int resLayoutId;
        BaseViewHolder result = null;
        // For an unknown view type, result stays null and falls through to the empty-view holder,
        // so the method never returns null.
        if (viewType == 1015) {
            resLayoutId = R.layout.wdb_follow_market_activity_other_card;
            result = new MarketActivityViewHolder(getItemView(resLayoutId, parent));
        } else if (viewType == 1017) {
            resLayoutId = R.layout.wdb_follow_market_divider_title_layout;
            // This plain BaseViewHolder is not a BaseFeedViewHolder, so bindItem gives it no data.
            result = new BaseViewHolder(getItemView(resLayoutId, parent));
        } else if (viewType == 1016){
            result = new FollowCommodityViewHolder(getItemView(R.layout.wdb_follow_market_activity_item_layout,parent));
        }
        if (result == null){
            result = new BaseViewHolder(getItemView(R.layout.wdb_follow_dynamic_empty_view, parent));
        }

        return result;
    }
    protected void bindItem(BaseViewHolder holder, BaseFeedBean item, int position) {

        // The position is stored on the bean before binding, even for rows whose holder is not
        // bound.
        item.setPosition(position);
        if (holder instanceof BaseFeedViewHolder){
            ((BaseFeedViewHolder)holder).bindItem(position, holder.itemView, null, item, null);
        }

    }

    @Override
    protected int getDefItemViewType(int position) {
        // The returned frontType must match one of the cases in onCreateDefViewHolder to get a
        // real layout.
        return ((BaseFeedBean)getData().get(position)).frontType;
    }

    public class MarketActivityViewHolder extends BaseFeedViewHolder<FeedMarketActivityBean> {

        FeedMarketActivityContentView contentView;

        public MarketActivityViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void bindViews(View convertView) {
            contentView = convertView.findViewById(R.id.content_view);
        }

        @Override
        public void bindItem(int position, View convertView, ViewGroup parent, FeedMarketActivityBean item, FeedCallback info) {
            super.bindItem(position, convertView, parent, item, info);
            // A bean without a feed hides the content view, so a recycled view does not keep
            // showing its previous data.
            if (FollowCommonUtil.isNull(item) || FollowCommonUtil.isNull(item.getFeed())) {
                contentView.setVisibility(View.GONE);
                return;
            }
            contentView.setVisibility(View.VISIBLE);
            contentView.setData(item);
        }
    }


    /**
     * setNewData casts diffCallback to FeedDiffCallback, so the callback in use must be of this
     * type.
     */
    public FeedDiffCallback createDiffCallback2(){
        return new FeedDiffCallback();
    }
    @Override
    public void setNewData(List data) {
        // Null or empty data is ignored and the old rows stay, so this method cannot clear the
        // list.
        if (FollowCommonUtil.isCollectionEmpty(data)) {
            return;
        }
        ((FeedDiffCallback) diffCallback).setLists(getData(), data);
        // The diff is computed before mData is replaced, so the callback compares old rows with
        // new ones; true turns on move detection. Updates are dispatched after mData holds the new
        // list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback, true);
        mData.clear();
        mData.addAll(data);
        result.dispatchUpdatesTo(listUpdateCallback);
    }
}
