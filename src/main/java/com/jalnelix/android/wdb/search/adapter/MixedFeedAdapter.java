/*
 * Turns a list of BaseFeedBean items into a mixed search feed, where each item's getType value
 * picks both the holder built in onCreateDefViewHolder and the branch in bindItem, so the two
 * switches must stay in step for every type. The keyword and sourceTag fields are read during
 * binding, so setKeyword must be called before rows bind to reach them. The adapter is also the
 * shop card's listener and writes the collected flag back into the matching item.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.BaseFeedBean;
import com.jalnelix.android.wdb.search.util.ErrorCodes;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

import melrelor.circle.FeedTopicViewHolder;
import melrelor.circle.FeedVideoItemHolder;
import melrelor.circle.MoreTagsViewHolder;
import melrelor.circle.PlaceholderItemHolder;
import melrelor.circle.RecFeedHolder;
import melrelor.circle.SearchUserItemHolder;
import melrelor.circle.ShopRecommendItemHolder;
import melrelor.circle.TopicTitleViewHolder;

public class MixedFeedAdapter extends BaseQuickAdapter<BaseFeedBean> implements RecShopItemView.SyveVanListener {

    /**
     * Passed to video holders as their top feed id on every bind; stays null until setKeyword is
     * called.
     */
    private String keyword;
    /**
     * Set once at construction and handed to user-row holders through their setKeyword method, in
     * place of the keyword field.
     */
    private String sourceTag;

    public MixedFeedAdapter(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    /**
     * Maps a view type to a holder: 122, 123 and 124 share the video card holder, 0, 61 and 101
     * share the common feed card, and 999 gets a titled placeholder layout.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseSearchHolder searchHolder;
        switch (viewType) {
            case 121:
                searchHolder = new ShopRecommendItemHolder(parent, getItemView(R.layout.wdb_search_author_card, parent), this);
                break;
            case 122:
            case 123:
            case 124:
                searchHolder = new FeedVideoItemHolder(getItemView(R.layout.wdb_search_content_feed_card, parent));
                break;
            case 125:
                searchHolder = new SearchUserItemHolder(getItemView(R.layout.wdb_search_more_user, parent));
                break;

            case 0:
            case 61:
            case 101:
                searchHolder = new RecFeedHolder(getItemView(R.layout.wdb_search_common_feed_card, parent));
                break;

            case 999:
                searchHolder = new PlaceholderItemHolder(getItemView(R.layout.wdb_search_common_title, parent));
                break;

            case 134:
                searchHolder = new FeedTopicViewHolder(getItemView(R.layout.wdb_search_item_topic_card, parent));
                break;
            case 133:
                searchHolder = new TopicTitleViewHolder(getItemView(R.layout.wdb_search_item_topic_title, parent));
                break;
            case 135:
                searchHolder = new MoreTagsViewHolder(getItemView(R.layout.wdb_search_item_topic_more, parent));
                break;

            // Unknown view types get an empty placeholder holder, which shows and binds nothing.
            default:
                searchHolder = new PlaceholderItemHolder(new View(parent.getContext()));
                break;
        }
        // Whether the holder spans every column comes from ErrorCodes.isSpecialCode for the view
        // type; every switch branch assigns a new holder, so this check always passes.
        if (searchHolder != null) {
            setFullSpan(searchHolder, ErrorCodes.isSpecialCode(viewType));
        }
        return searchHolder;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseFeedBean bean, int position) {
        bindItem(baseViewHolder, bean, position);
    }

    /**
     * Reads the type again from mData at this position and casts the holder to the class built for
     * that type, so a holder of another class would throw ClassCastException. Type 999 and unknown
     * types match no case and stay unbound, and user rows (125) receive only sourceTag, not the
     * bean.
     */
    protected void bindItem(BaseViewHolder baseViewHolder, BaseFeedBean bean, int position) {
        switch (getDefItemViewType(position)) {
            case 122:
            case 123:
            case 124:
                FeedVideoItemHolder holder = (FeedVideoItemHolder) baseViewHolder;
                holder.setTopFeedId(keyword);
                holder.bindData(bean);
                break;
            case 125:
                SearchUserItemHolder userItemHolder = (SearchUserItemHolder) baseViewHolder;
                userItemHolder.setKeyword(sourceTag);
                break;
            case 121:
                ShopRecommendItemHolder shopRecommendHolder = (ShopRecommendItemHolder) baseViewHolder;
                shopRecommendHolder.bindData(bean);
                break;

            case 134:
                FeedTopicViewHolder videoTagViewHolder = (FeedTopicViewHolder) baseViewHolder;
                videoTagViewHolder.bind(bean);
                break;

            case 133:
                TopicTitleViewHolder titleViewHolder = (TopicTitleViewHolder) baseViewHolder;
                titleViewHolder.bind(bean);
                break;

            case 135:
                MoreTagsViewHolder moreTagsViewHolder = (MoreTagsViewHolder) baseViewHolder;
                moreTagsViewHolder.bind(bean);
                break;

            case 0:
            case 61:
            case 101:
                RecFeedHolder recFeedHolder = (RecFeedHolder) baseViewHolder;
                recFeedHolder.bindData(bean);
                break;
        }
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Position must be inside mData or get throws; the type comes straight from the bean, so a
        // bean's type must not change while its row is shown, or bindItem would cast the holder
        // made for the old type.
        final BaseFeedBean feedBean = mData.get(position);
        return feedBean.getType();
    }

    public void setData(List<? extends BaseFeedBean> data) {
        // Unchecked cast that erasure permits, so a list of any BaseFeedBean subtype can be passed
        // to setNewData.
        setNewData((List<BaseFeedBean>) data);
    }

    public void appendData(List<? extends BaseFeedBean> data) {
        addData((List<BaseFeedBean>) data);
    }


    /**
     * Callback from the shop card: -1 means no position and is ignored, and any exception from the
     * update, such as an index outside mData, is swallowed so the flag is simply not set. No
     * notify call follows, so the change only shows on the next bind.
     */
    @Override
    public void onShopCollected(int position, boolean isCollected) {
        if (position == -1) {
            return;
        }
        try {
            mData.get(position).isCollected = isCollected;
        } catch (Exception e) {

        }
    }

}
