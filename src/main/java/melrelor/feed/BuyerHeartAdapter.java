/*
 * Builds one vlayout section of buyer comments. Position 0 is a bold title row, then comes one row
 * per feed item, and while more items remain there is a tap-to-load footer. setItems replaces the
 * data and appendItems extends it. Both drop items of unsupported frontType, recompute hasMore
 * from the total passed in and refresh every row. An item row at position p shows items index p -
 * 1. Tapping the footer calls the LoadMoreListener.
 */
package melrelor.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.DefaultLayoutHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BuyerHeartFeedFlowBean;
import com.jalnelix.android.wdb.follow.viewHolder.BuyerHeartFeedViewHolder2;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import melrelor.listener2.FeedLikeClickListener;

public class BuyerHeartAdapter extends DelegateAdapter.Adapter  {

    private static final int TYPE_HEADER = 100;
    private static final int TYPE_ITEM = 101;
    private static final int TYPE_LOAD_MORE = 102;
    private LoadMoreListener loadMoreListener;
    private FeedLikeClickListener eventHandler;
    /**
     * Adds the footer row when true, and decides whether the last position is a footer or an item
     * row.
     */
    private boolean hasMore = true;
    /**
     * Total taken from the latest setItems call and shown in the title row; appendItems does not
     * change it.
     */
    private long totalBuyers;
    private final List<BuyerHeartFeedFlowBean> items = new ArrayList<>();

    public class LoadMoreViewHolder extends BaseViewHolder {

        public LoadMoreViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click does nothing, and logs no event, until a LoadMoreListener has been
                    // set.
                    if(loadMoreListener!=null){
                        loadMoreListener.loadMoreExperience();
                        WDUT.trackClickEvent("openMore");
                    }
                }
            });
        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setEventHandler(FeedLikeClickListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setItems(List<BuyerHeartFeedFlowBean> items, long total) {
        // Null or empty input returns early and leaves rows, total and hasMore untouched.
        // Filtering runs after this check, so a list whose items are all filtered out still clears
        // the adapter and getItemCount drops to 0.
        if(items ==null || items.size()==0){
            return;
        }
        // Removes entries from the list passed in by the caller, not from a copy.
        removeUnsupportedItems(items);
        this.items.clear();
        this.items.addAll(items);
        totalBuyers = total;
        // Example: 10 kept items with a total of 25 gives hasMore true and 12 rows: the title, 10
        // items and the footer.
        hasMore = this.items.size() < total;
        notifyDataSetChanged();

    }

    public void appendItems(List<BuyerHeartFeedFlowBean> items, long total) {
        if(items ==null || items.size()==0){
            return;
        }
        removeUnsupportedItems(items);
        int start = this.items.size();
        this.items.addAll(items);
        // Uses the total passed to this call for hasMore, while totalBuyers keeps the value from
        // setItems.
        hasMore = this.items.size() < total;
        notifyDataSetChanged();

    }

    private void removeUnsupportedItems(List<BuyerHeartFeedFlowBean> items){
        Iterator<BuyerHeartFeedFlowBean> iter =items.iterator();
        while(iter.hasNext()) {
            BuyerHeartFeedFlowBean item = iter.next();
            // Keeps only items whose frontType is 66 or 101; the iterator's remove deletes the
            // others in place.
            if(item.frontType != 66
                && item.frontType != 101) {
                iter.remove();
            }
        }
    }


    @NonNull
    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new DefaultLayoutHelper();
    }


    public BaseViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (TYPE_HEADER == viewType) {
            // The title row is a TextView built in code rather than inflated; its text is set
            // later in bindHolder.
            TextView titleView = new TextView(parent.getContext());
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setGravity(Gravity.LEFT);
            titleView.setBackgroundColor(Color.WHITE);
            titleView.setPadding(AppUtil.DensityUtil.dip2px(context, 15), AppUtil.DensityUtil.dip2px(context, 20),
                    AppUtil.DensityUtil.dip2px(context, 15), AppUtil.DensityUtil.dip2px(context, 5));
            BaseViewHolder holder = new BaseViewHolder(titleView);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return holder;
        } else if (TYPE_LOAD_MORE == viewType){// 加载更多获取数据
            return new LoadMoreViewHolder( LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_follow_vh_dync_content_load_more, parent, false));
        } else {
            // Every view type other than header and footer gets the feed item holder.
            BuyerHeartFeedViewHolder2 holder= new BuyerHeartFeedViewHolder2(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_follow_vh_dync_content_detail_other_rec, parent, false));
            return holder;
        }
    }

    public void bindHolder(@NonNull BaseViewHolder holder, int position) {

        // The count is shown only for more than one buyer. The text is set each time the title
        // row is bound.
        if (position == 0 && holder.itemView instanceof TextView) {
            TextView titleView = (TextView) holder.itemView;
            if (totalBuyers > 1) {
                titleView.setText(String.format("%s个买过的小伙伴说", totalBuyers));
            } else {
                titleView.setText("买过的小伙伴说");
            }
        }
        if(holder instanceof BuyerHeartFeedViewHolder2) {
            BuyerHeartFeedViewHolder2 viewHolder = (BuyerHeartFeedViewHolder2)holder;
            // Item rows start after the title, so position 1 shows items index 0.
            viewHolder.bind(items.get(position - 1));
            viewHolder.setLikeListener(eventHandler);
            // the last item before the footer hides its bottom line
            ((BuyerHeartFeedViewHolder2) holder).setBottomLineVisible(position != getItemCount() - (hasMore ? 2 : 1));
        }
    }

    @Override
    public int getItemCount() {
        // With no items the title row is hidden too, so the whole section takes no space.
        if(items.size()==0){
            return 0;
        }
        return items.size() + 1 + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount()-1 && hasMore){
            return TYPE_LOAD_MORE;
        }else {
            return TYPE_ITEM;
        }
    }

    /**
     * Returns null for the title row, the footer and any position outside the list.
     */
    public BuyerHeartFeedFlowBean getItem(int position) {
        int index = position - 1;
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public interface LoadMoreListener {
        void loadMoreExperience();
    }
}
