/*
 * Shows the feed of a tag-detail page, picking a view holder for each item from its getItemType(),
 * with unknown types shown as an empty card. addFeeds indexes incoming feeds by feed id into
 * tweetFeeds and by author or shop id into shopFeeds. The FeedActionListener callbacks hand those
 * maps to the tweet and shop-collect business objects, so all items sharing an id change together.
 * The adapter then refreshes one row or, when pos is -1, the whole list. systemTime is stamped on
 * each feed just before it binds, and removeItem calls the EmptyListener once the data is empty.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CollectShopBizImpl;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ICollectShopBiz;
import com.jalnelix.android.wdb.homepage.model.ITweetBiz;
import com.jalnelix.android.wdb.homepage.model.SupportTweetFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.TweetBizImpl;
import com.jalnelix.android.wdb.homepage.model.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.homepage.ut.FeedTrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CategoryTagsFeedAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.FeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.HomeDividerCardAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.HomeImgDynamicAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.TagCPCItemsAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.TagDetailCardAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.TagRelateTagsVH;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTagDetailAdapter extends BaseQuickAdapter implements FeedActionListener {

    protected SparseIntArray viewTypeLayouts;
    /**
     * Feed id to every item with that id. One id may map to several items.
     */
    private Map<String, List<HomeBaseFeedBean>> tweetFeeds = new HashMap<>();
    /**
     * Shop id to every item from that shop. The lists grow in addFeeds and are emptied in
     * clearData.
     */
    private Map<String, List<HomeBaseFeedBean>> shopFeeds = new HashMap<>();
    private ITweetBiz tweetBiz = new TweetBizImpl();
    private ICollectShopBiz collectShopBiz = new CollectShopBizImpl();
    /**
     * Starts as the construction time in milliseconds and can be replaced through setSystemTime.
     */
    private String systemTime;
    /**
     * tagId and flag are read only when a type-16 holder is created, so holders that already exist
     * keep their old values.
     */
    private String tagId;
    private boolean flag = false;
    private EmptyListener emptyListener;


    @Override
    protected void convert(BaseViewHolder holder, Object item, int pos) {
        convertFeed(holder, (HomeBaseFeedBean) item, pos);
    }


    @Override
    public Object getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        return getFeedAt(position);
    }


    public HomeTagDetailAdapter(Context context) {

        mContext = context;
        registerLayouts();
        // 空卡片
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
        systemTime = String.valueOf(System.currentTimeMillis());
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    private void registerLayouts() {

        // Type 16 is the shop card that receives tagId and flag.
        registerLayout(16, R.layout.wdb_homepage_shop_card_layout);

        registerLayout(55, R.layout.wdb_homepage_category_tags);
        registerLayout(56, R.layout.wdb_homepage_relate_tags_new);
        registerLayout(0, R.layout.wdb_homepage_img_dynamic_card);
        registerLayout(75, R.layout.wdb_homepage_tag_cpc_items);

        // Type 999 is a divider. Any type not registered here falls back to the 9999 empty card.
        registerLayout(999, R.layout.wdb_homepage_tag_divider_card);

    }

    @Override
    public void removeItem(int position) {
        // Only an index below the current size is removed. The header count is added because
        // notifyItemRemoved takes adapter positions, and a full refresh follows.
        if (mData.size() > 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position + getHeaderLayoutCount());
            notifyDataSetChanged();
        }
        // empty!
        if (emptyListener != null && mData.size() == 0) {
            emptyListener.onEmpty();
        }
    }


    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public interface EmptyListener {
        void onEmpty();
    }

    @Override
    public void onTweetDeleted(String tweetId, int pos) {

        // The business object changes the indexed items and returns true only if it changed
        // something. Only then is the list refreshed.
        if (tweetBiz.deleteTweet(tweetId, tweetFeeds)) {

            // pos -1 means no single row is known, so the whole list redraws. Any other pos is a
            // data index, shifted by the header count.
            if (pos == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(pos + getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void onShopCollected(String shopId, int pos) {

        if (collectShopBiz.collectShopVap(shopId, shopFeeds)) {

            // As with tweets, pos == -1 refreshes the whole list and pos is shifted by the header
            // count.
            if (pos == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(pos + getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void onSyveVanCanceled(String shopId, int pos) {

        // Same refresh rule as onShopCollected, but the shop's items are marked as no longer
        // collected.
        if (collectShopBiz.cancelCollectShopVap(shopId, shopFeeds)) {
            if (pos == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(pos + getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void onTweetAdded(String tweetId, int pos) {

        // Same refresh rule as onTweetDeleted, applied after a tweet is added to the indexed
        // items.
        if (tweetBiz.addTweet(tweetId, tweetFeeds)) {
            if (pos == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(pos + getHeaderLayoutCount());
            }
        }
    }


    public void addFeeds(List<HomeBaseFeedBean> feeds) {

        // A null or empty list changes nothing and sends no notification.
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (HomeBaseFeedBean homeBaseFeedBean : feeds) {
            // Only SupportTweetFeedBeanVap items are indexed. Other feeds are still appended by
            // addData but receive no tweet or shop updates.
            if (homeBaseFeedBean instanceof SupportTweetFeedBeanVap) {
                SupportTweetFeedBeanVap beanTVap = (SupportTweetFeedBeanVap) homeBaseFeedBean;

                String feedId = FeedTrackUtil.getFeedId(beanTVap);
                if (TextUtils.isEmpty(feedId) || homeBaseFeedBean == null) {
                    // A feed with an empty id is left out of both maps, and stays out of the shop
                    // index as well.
                    continue;
                }

                if (tweetFeeds.containsKey(feedId)) {
                    tweetFeeds.get(feedId).add(homeBaseFeedBean);
                } else {
                    List<HomeBaseFeedBean> tmpShopFeeds = new ArrayList<>();
                    tmpShopFeeds.add(homeBaseFeedBean);
                    tweetFeeds.put(feedId, tmpShopFeeds);
                }


                // The author's shop id is preferred. The good-shop branch runs only for tweet
                // feeds that have no author shop id.
                VapFeedShopInfoBean vapAuthor = beanTVap.authorInfo;
                if (vapAuthor != null && !TextUtils.isEmpty(vapAuthor.shopId)) {
                    if (shopFeeds.containsKey(vapAuthor.shopId)) {
                        shopFeeds.get(vapAuthor.shopId).add(homeBaseFeedBean);
                    } else {
                        List<HomeBaseFeedBean> tmpShopFeeds = new ArrayList<>();
                        tmpShopFeeds.add(homeBaseFeedBean);
                        shopFeeds.put(vapAuthor.shopId, tmpShopFeeds);
                    }
                } else if (homeBaseFeedBean instanceof GoodShopItemsFeedFlowBean) {
                    // 精品屋卡片直接拿取到shopId
                    GoodShopItemsBean mGoodShopItem = ((GoodShopItemsFeedFlowBean) homeBaseFeedBean).feed;
                    if (mGoodShopItem != null) {

                        if (shopFeeds.containsKey(mGoodShopItem.shopId)) {
                            shopFeeds.get(mGoodShopItem.shopId).add(homeBaseFeedBean);
                        } else {
                            List<HomeBaseFeedBean> tmpShopFeeds = new ArrayList<>();
                            tmpShopFeeds.add(homeBaseFeedBean);
                            shopFeeds.put(mGoodShopItem.shopId, tmpShopFeeds);
                        }

                    } else {
                        // A good-shop card with no feed body is left out of the shop index.
                        continue;
                    }

                }
            }

        }
        // Appends every feed passed in, including those skipped during indexing.
        addData(feeds);

    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }


    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public void clearData() {
        mData.clear();
        // The indexes are cleared with the data, so later callbacks cannot update items that are
        // no longer shown.
        tweetFeeds.clear();
        shopFeeds.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取到{@link HomeBaseFeedBean}，注意：有可能会返回null
     */
    public HomeBaseFeedBean getFeedAt(int position) {

        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return (HomeBaseFeedBean) mData.get(position);
    }


    @Override
    protected int getDefItemViewType(int position) {
        // A null item reports type 0 and so gets the image-dynamic holder.
        if (mData.get(position) != null) {
            return ((HomeBaseFeedBean) mData.get(position)).getItemType();
        }
        return 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 16: {
                // The holder gets tagId and flag as they are at this moment.
                return new TagDetailCardAssembler(getItemView(viewTypeLayouts.get(viewType), parent), mContext, tagId, flag);
            }
            case 0:
                // The adapter passes itself as the action listener, so tweet and shop events from
                // this card come back here.
                return new HomeImgDynamicAssembler(getItemView(viewTypeLayouts.get(viewType), parent), this, mContext, false);
            case 55: {
                return new CategoryTagsFeedAssembler(getItemView(viewTypeLayouts.get(viewType), parent));
            }
            case 56: {
                return new TagRelateTagsVH(getItemView(viewTypeLayouts.get(viewType), parent));
            }
            case 75: {
                return new TagCPCItemsAssembler(getItemView(viewTypeLayouts.get(viewType), parent));
            }
            case 999: {
                return new HomeDividerCardAssembler(getItemView(viewTypeLayouts.get(viewType), parent));
            }

        }
        // Any type without a case, including the 9999 key, uses the empty-card layout with no
        // binding.
        return new BaseViewHolder(getItemView(viewTypeLayouts.get(9999), parent));
    }

    protected void registerLayout(int viewType, int layoutResId) {
        if (viewTypeLayouts == null) {
            viewTypeLayouts = new SparseIntArray();
        }
        viewTypeLayouts.put(viewType, layoutResId);
    }

    protected void convertFeed(BaseViewHolder holder, HomeBaseFeedBean feed, int pos) {
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder feedVH = (FeedViewHolder) holder;
            // Stamps the shared time onto the item, so every feed binds against the same reference
            // time.
            feed.systemTime = systemTime;
            feedVH.bindFeed(pos, holder.itemView, (ViewGroup) holder.itemView.getParent(), feed);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they follow the slot, not the item.
        return position;
    }

}
