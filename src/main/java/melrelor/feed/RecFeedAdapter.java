/*
 * Adapter for one section of a vlayout DelegateAdapter that lays out recommendation items in a
 * two-column staggered grid. It picks one of two card layouts per item, creating a goods holder or
 * a video holder. Binding is left to each holder's bindItem with the item at that position. New
 * pages of data are appended through addItems, which notifies only the inserted range.
 */
package melrelor.feed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.rec.RecFeedItem;
import melrelor.listener2.FeedLikeClickListener;
import melrelor.recfeed.FeedItemHolder;
import melrelor.recfeed.RecFeedItemHolder;
import melrelor.recfeed.RecVideoHolder;

import java.util.ArrayList;
import java.util.List;

public class RecFeedAdapter extends DelegateAdapter.Adapter {
    private static final int TYPE_REC_CARD = 0x101;
    private static final int TYPE_GOODS_CARD = 0x102;
    /**
     * Public and mutable; getItemCount, getItemViewType and binding all read this list directly.
     */
    public List<RecFeedItem> items = new ArrayList<>();
    private FeedLikeClickListener listener;
    private String sourceId;

    public void setListener(FeedLikeClickListener listener) {
        this.listener = listener;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Two columns, with 15dp side padding and a 9dp gap converted to pixels from the app
        // context.
        StaggeredGridLayoutHelper helper = new StaggeredGridLayoutHelper(2);
        int margin = DensityUtils.dip2px(AppUtil.getAppContext(), 15);
        helper.setPaddingLeft(margin);
        helper.setPaddingRight(margin);
        int gap = DensityUtils.dip2px(AppUtil.getAppContext(), 9);
        helper.setGap(gap);
        return helper;
    }

    @Override
    public FeedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Goods cards also receive the source id set through setSourceId, so it must be set before
        // holders are created.
        if (viewType == TYPE_GOODS_CARD) {
            RecFeedItemHolder recFeedItemHolder = new RecFeedItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_detail_rec_goods_card, parent, false));
            recFeedItemHolder.setFeedId(sourceId);
            return recFeedItemHolder;
        } else if (viewType == TYPE_REC_CARD) {
            return new RecVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_detail_rec_card, parent, false));
        }
        // Any unrecognised view type falls back to the recommendation video card layout.
        return new RecVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_follow_detail_rec_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedItemHolder vh = (FeedItemHolder) holder;
        // The parent is read from itemView at bind time, and the last argument is passed as null.
        vh.bindItem(position, vh.itemView, (ViewGroup) vh.itemView.getParent(), (RecFeedItem) items.get(position), null);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the list defer to the base class type instead of indexing out of
        // bounds.
        if (position >= items.size()) {
            return super.getItemViewType(position);
        }

        // Items whose frontType equals 506 get the goods card layout, and all others get the video
        // card.
        if (items.get(position).frontType == 506) {
            return TYPE_GOODS_CARD;
        }
        return TYPE_REC_CARD;
    }

    /**
     * 追加推荐数据
     *
     * @param items 推荐列表
     */
    public void addItems(List<RecFeedItem> items) {
        // Null or empty input is ignored, so no empty insert notification is sent.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            // Start index is the old size, for example 4 existing items plus 3 new gives a size of
            // 7, so the range starts at 7 - 3 = 4 with count 3.
            notifyItemRangeInserted(this.items.size() - items.size(), items.size());
        }
    }

    /**
     * 根据位置获取feed流信息
     */
    public RecFeedItem getItem(int position) {
        // Returns null instead of throwing for negative or too-large positions.
        if (position >= 0 && position < getItemCount()) {
            return this.items.get(position);
        } else {
            return null;
        }
    }
}
