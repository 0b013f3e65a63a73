/*
 * Adapter for mixed search results. Each BaseFeedBean's getType picks a holder in
 * onCreateDefViewHolder, and bindFeedItem switches on the same type to cast the holder back and
 * bind the data, so both switches must group the types identically. setFeedData and appendFeedData
 * pass lists of any BaseFeedBean subtype to setNewData and addData. The keyword from setKeyword
 * reaches content and more-user cards at bind time. The author card holder receives this adapter
 * as its listener, and onShopCollected records its collect toggles.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import melrelor.circle.CommonFeedHolder;
import com.jalnelix.android.wdb.search.adapter.holder.CommonTitleHolder;
import com.jalnelix.android.wdb.search.adapter.holder.CommonUserHolder;
import com.jalnelix.android.wdb.search.adapter.holder.MoreUserHolder;
import com.jalnelix.android.wdb.search.adapter.holder.RecFeedHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicCardHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicMoreHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicTitleHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.util.FullSpanUtil;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class SearchSayingAdapter extends BaseQuickAdapter<BaseFeedBean> implements RecShopItemView.SyveVanListener {

    private String source; //来源
    /**
     * 搜索的关键词（能搜就有）
     */
    private String feedKeyword;

    /**
     * 构造
     *
     * @param source 来源
     */
    public SearchSayingAdapter(String source) {
        this.source = source;
    }

    public void setKeyword(String keyword) {
        // Cards already bound are not refreshed; the new keyword reaches a card only when that
        // card is next bound.
        this.feedKeyword = keyword;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFeedBean data, int position) {
        bindFeedItem(holder, data, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        SearchItemBaseHolder holder;
        switch (viewType) {
            //推荐卡
            case 0:
            case 61:
            case 101:
                holder = new RecFeedHolder(getItemView(R.layout.wdb_search_common_feed_card, parent));
                break;
            //作者卡
            case 121:
                holder = new CommonUserHolder(parent, getItemView(R.layout.wdb_search_author_card, parent), this);
                break;
            //内容卡
            case 122:
            case 123:
            case 124:
                holder = new CommonFeedHolder(getItemView(R.layout.wdb_search_content_feed_card, parent));
                break;
            //更多用户
            case 125:
                holder = new MoreUserHolder(getItemView(R.layout.wdb_search_more_user, parent));
                break;
            //话题标题卡
            case 133:
                holder = new TopicTitleHolder(getItemView(R.layout.wdb_search_item_topic_title, parent));
                break;
            //话题卡
            case 134:
                holder = new TopicCardHolder(getItemView(R.layout.wdb_search_item_topic_card, parent));
                break;
            //更多话题
            case 135:
                holder = new TopicMoreHolder(getItemView(R.layout.wdb_search_item_topic_more, parent));
                break;
            //通用标题
            case 999:
                holder = new CommonTitleHolder(getItemView(R.layout.wdb_search_common_title, parent));
                break;
            // An unknown type yields an empty holder, which shows and binds nothing.
            default:
                holder = new SearchItemBaseHolder(new View(parent.getContext()));
                break;
        }
        if (holder != null) {
            // FullSpanUtil decides per view type whether the card spans every grid column, once,
            // when the holder is created.
            setFullSpan(holder, FullSpanUtil.isFullSpan(viewType));
        }
        return holder;
    }

    protected void bindFeedItem(BaseViewHolder holder, BaseFeedBean data, int position) {
        // The casts below rely on this type matching the one the holder was created with in
        // onCreateDefViewHolder.
        int viewType = getDefItemViewType(position);
        switch (viewType) {
            //推荐卡
            case 0:
            case 61:
            case 101:
                ((RecFeedHolder) holder).bindFeed(data);
                break;
            //用户卡
            case 121:
                ((CommonUserHolder) holder).bindFeed(data);
                break;
            //内容卡
            case 122:
            case 123:
            case 124: {
                CommonFeedHolder feedHolder = (CommonFeedHolder) holder;
                // The keyword is set first so it is already in place when bindFeed runs.
                feedHolder.setKeyword(feedKeyword);
                feedHolder.bindFeed(data);
                break;
            }
            //更多用户
            case 125:
                ((MoreUserHolder) holder).setKeyword(feedKeyword);
                break;
            //话题 标题卡
            case 133:
                ((TopicTitleHolder) holder).bindFeed(data);
                break;
            //话题 卡
            case 134:
                ((TopicCardHolder) holder).bindFeed(data);
                break;
            case 135:
                ((TopicMoreHolder) holder).bindFeed(data);
                break;
            // Unknown types match the empty holder from onCreateDefViewHolder and get no binding.
            default:
                break;
        }
    }

    public void setFeedData(List<? extends BaseFeedBean> feedData) {
        // The unchecked cast lets a list of any BaseFeedBean subtype be passed; this method itself
        // copies and converts nothing.
        setNewData((List<BaseFeedBean>) feedData);
    }

    public void appendFeedData(List<? extends BaseFeedBean> moreFeedData) {
        addData((List<BaseFeedBean>) moreFeedData);
    }

    @Override
    public void onShopCollected(int position, boolean collected) {
        // -1 means no position. Other out-of-range positions throw inside the try and are ignored.
        // Only the item's isCollected flag changes and nothing is notified, so the view is not
        // redrawn here.
        if (position == -1) {
            return;
        }
        try {
            this.mData.get(position).isCollected = collected;
        } catch (Exception ex) {
        }
    }

}
