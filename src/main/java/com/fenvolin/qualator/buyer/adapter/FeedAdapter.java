package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.item.holder.BaseItemViewHolder;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.ReferenceFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One author's dynamics, newest first: each dynamic's text with its comment and like counts (a
 * shop activity's card shows its text, what it offers and its goods, three unless it shows all; a
 * card of another kind shows its type's description). The page type tells where the list is
 * shown; the timestamp is when the list was last loaded.
 */
public class FeedAdapter extends BaseQuickAdapter<BaseFeedBean> {
    private final int pageType;
    private String timestamp;
    private Listener listener;

    public FeedAdapter(Context context, int pageType) {
        super(context, R.layout.wdb_person_list_item, new ArrayList<BaseFeedBean>());
        this.pageType = pageType;
    }

    /** Layouts of the row types a list adds (a subclass makes their holders from them). */
    protected final SparseIntArray layouts = new SparseIntArray();

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    public boolean isEmpty() {
        return getContentCount() == 0;
    }

    public void setData(List<BaseFeedBean> data) {
        setNewData(data);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /** The older pages' name of setTimestamp. */
    public void setRefreshTime(String time) {
        setTimestamp(time);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The dynamics listed. */
    public int getDataCount() {
        return getData().size();
    }

    /** Empties the list; the listener is told that it has nothing to show. */
    public void clearData() {
        setNewData(new ArrayList<BaseFeedBean>());
        if (listener != null) {
            listener.onEmptyData();
        }
    }

    /**
     * A dynamic's new comment count, from its detail page; the dynamic is found by its id (the
     * position it had in the list is 1-based and may have moved).
     */
    public void updateCommentNum(String feedId, int positionInList, int commentNum) {
        for (int i = 0; i < getContentCount(); i++) {
            BaseFeedBean bean = getItem(i);
            if (bean instanceof ReferenceFeedFlowBeanVap && ((ReferenceFeedFlowBeanVap) bean).feed != null
                    && String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId).equals(feedId)) {
                ((ReferenceFeedFlowBeanVap) bean).feed.commentNum = commentNum;
                notifyItemChanged(i + getHeaderLayoutCount());
                return;
            }
        }
    }

    /** The user followed a shop elsewhere (position -1: not from a row of this list): its dynamics know it. */
    public void onShopCollected(String shopId, int position) {
        setShopCollected(shopId, 1);
    }

    /** The user unfollowed a shop elsewhere (position -1: not from a row of this list). */
    public void onShopUncollected(String shopId, int position) {
        setShopCollected(shopId, 0);
    }

    /** The user liked a dynamic elsewhere (position -1: not from a row of this list): its row knows it. */
    public void markTweeted(String feedId, int position) {
        setLiked(feedId, 1);
    }

    /** The user took back a like elsewhere (position -1: not from a row of this list). */
    public void markUntweeted(String feedId, int position) {
        setLiked(feedId, 0);
    }

    private void setLiked(String feedId, int liked) {
        for (int i = 0; i < getContentCount(); i++) {
            BaseFeedBean bean = getItem(i);
            if (bean instanceof ReferenceFeedFlowBeanVap && ((ReferenceFeedFlowBeanVap) bean).feed != null
                    && ((ReferenceFeedFlowBeanVap) bean).currentUserInfo != null
                    && String.valueOf(((ReferenceFeedFlowBeanVap) bean).feed.feedId).equals(feedId)) {
                ((ReferenceFeedFlowBeanVap) bean).currentUserInfo.isLike = liked;
                notifyItemChanged(i + getHeaderLayoutCount());
            }
        }
    }

    private void setShopCollected(String shopId, int collected) {
        for (int i = 0; i < getContentCount(); i++) {
            BaseFeedBean bean = getItem(i);
            if (bean instanceof SupportTweetFeedBeanVap) {
                SupportTweetFeedBeanVap tweet = (SupportTweetFeedBeanVap) bean;
                if (tweet.authorInfo != null && tweet.currentUserInfo != null && shopId != null
                        && shopId.equals(tweet.authorInfo.shopId)) {
                    tweet.currentUserInfo.isCollectShop = collected;
                    notifyItemChanged(i + getHeaderLayoutCount());
                }
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFeedBean item, int position) {
        if (holder instanceof BaseItemViewHolder) {
            ((BaseItemViewHolder<BaseFeedBean>) holder).bindData(position, holder.itemView, null, item);
            return;
        }
        TextView title = holder.getView(R.id.item_title);
        TextView desc = holder.getView(R.id.item_desc);
        if (item instanceof ReferenceFeedFlowBeanVap && ((ReferenceFeedFlowBeanVap) item).feed != null) {
            ReferenceFeedFlowBeanVap reference = (ReferenceFeedFlowBeanVap) item;
            title.setText(reference.feed.feedContent);
            desc.setText("评论 " + reference.feed.commentNum + " · 赞 " + reference.feed.likeNum);
        } else if (item instanceof DiscountAndUpdateFeedFlowBeanVap && ((DiscountAndUpdateFeedFlowBeanVap) item).feed != null) {
            DiscountAndUpdateFeedFlowBeanVap activity = (DiscountAndUpdateFeedFlowBeanVap) item;
            title.setText(activity.feed.feedContent);
            StringBuilder goods = new StringBuilder(activity.getShareContent());
            List<FollowCommodityBean> items = activity.feed.items != null ? activity.feed.items : new ArrayList<FollowCommodityBean>();
            for (int i = 0; i < items.size() && (activity.showAllItems || i < 3); i++) {
                goods.append('\n').append(items.get(i).getItemName());
            }
            desc.setText(goods);
        } else {
            title.setText(item.typeDesc);
            desc.setText("");
        }
    }

    /** Told when the list has been emptied, so the page shows its empty state. */
    public interface Listener {
        void onEmptyData();
    }

    /**
     * Told when the list has nothing to show, so the page shows its no-data state.
     */
    public interface OnNoDataCallBack {
        void showNoDataCallBack();
    }
}
