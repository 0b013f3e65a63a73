/*
 * Drives the home feed RecyclerView on top of BaseQuickAdapter. Each feed's frontType picks a view
 * type through HomeCardManager, whose binders build the holders, and bindFeed hands each feed to
 * its FeedViewHolder stamped with the session time. addFeeds indexes incoming tweet feeds by feed
 * key and by shop id in two maps before appending them. The tweet and shop actions pass those maps
 * to tweetBiz and collectBiz, then refresh one row or the whole list. Shop operations on a card
 * with frontType 4096 either mark it recommended or report a FeedbackParam to the
 * FeedbackListener.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.animation.Animator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.CollectShopBizImpl;
import com.jalnelix.android.wdb.homepage.model.FeedbackParam;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsBean;
import com.jalnelix.android.wdb.homepage.model.GoodShopItemsFeedFlowBean;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.ICollectShopBiz;
import com.jalnelix.android.wdb.homepage.model.ITweetBiz;
import com.jalnelix.android.wdb.homepage.model.SellerTagInfo;
import com.jalnelix.android.wdb.homepage.model.ShopOperationListener;
import com.jalnelix.android.wdb.homepage.model.SupportTweetFeedBeanVap;
import com.jalnelix.android.wdb.homepage.model.TweetBizImpl;
import com.jalnelix.android.wdb.homepage.model.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.homepage.model.WDLokiDataModel;
import com.jalnelix.android.wdb.homepage.ut.FeedTrackUtil;
import com.jalnelix.android.wdb.homepage.util.HomeCardBinder;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.viewholder.FeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.WDLokiCardVH;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页Feed流的Adapter
 */
public class HomeChildListAdapter extends BaseQuickAdapter implements FeedActionListener,
        ShopOperationListener {
    public static final int ANIM_TYPE = 3;

    /**
     * Feeds grouped by FeedTrackUtil.getFeedKey, where several feeds can share a key; the whole
     * map is handed to tweetBiz in deleteTweet and addTweet.
     */
    private Map<String, List<HomeBaseFeedBean>> tweetFeedsByKey = new HashMap<>();
    /**
     * Feeds grouped by shop id, taken from the author info or from the GoodShopItemsBean; handed
     * to collectBiz when a shop is collected or cancelled.
     */
    private Map<String, List<HomeBaseFeedBean>> shopFeedsById = new HashMap<>();
    private ITweetBiz tweetBiz = new TweetBizImpl();
    private ICollectShopBiz collectBiz = new CollectShopBizImpl();
    private ItemClickListener itemClickListener; // RecylerView的点击
    private FeedbackListener feedbackListener;
    /**
     * Written into systemTime of every feed bound in bindFeed; setSessionTime replaces it.
     */
    private String sessionTime; // 默认为创建Adapter时的时间戳
    /**
     * Shared with each binder-backed view holder; carries the shop operation listener, the city
     * and the tab name.
     */
    private HomeAdapterData mAdapterData;

    public HomeChildListAdapter(Context mContext) {
        this.mContext = mContext;
        initShopListener();
        sessionTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindFeed(helper, (HomeBaseFeedBean) item, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    private void initShopListener() {
        mAdapterData = new HomeAdapterData(AppUtil.getAppContext());
        // The adapter replaces this listener with itself the first time onCreateDefViewHolder
        // builds a binder-backed holder. Unlike the adapter's own clickItem, this one forwards
        // clicks even at position -1.
        mAdapterData.setShopOperationListener(new ShopOperationListener() {
            @Override
            public void collectShopSucess(int position) {
                // A position of -1 means the card has no row, so nothing is notified.
                if (position == -1) return;
                notifyShopOperation(position, -1L);
            }

            @Override
            public void operateShop(int position, long operItemId, int ascribe) {
                if (position == -1) return;
                notifyShopOperation(position, operItemId);
            }

            @Override
            public void clickItem(int position, String itemId) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, itemId);
                }
            }
        });
    }

    public void addFeeds(final List<HomeBaseFeedBean> items) {
        // Null or empty input returns before the load animation is closed.
        if (items == null || items.isEmpty()) {
            return;
        }
        // 关闭加载动画
        closeLoadAnimation();
        // Only SupportTweetFeedBeanVap items are indexed; addData below still appends every item,
        // indexed or not.
        for (HomeBaseFeedBean item : items) {
            VapFeedShopInfoBean info;
            if (item instanceof SupportTweetFeedBeanVap) {
                SupportTweetFeedBeanVap data = (SupportTweetFeedBeanVap) item;
                String itemId = FeedTrackUtil.getFeedKey(data);
                // A feed without a key stays out of both maps but is still appended.
                if (TextUtils.isEmpty(itemId)) {
                    continue;
                }
                if (item != null)
                {
                    if (tweetFeedsByKey.containsKey(itemId)) {
                        tweetFeedsByKey.get(itemId).add(item);
                    } else {
                        List<HomeBaseFeedBean> list = new ArrayList<>();
                        list.add(item);
                        tweetFeedsByKey.put(itemId, list);
                    }
                    info = data.authorInfo;
                    // A feed is grouped under its author's shop id when there is one. The
                    // GoodShopItemsBean fallback below is tried only when that id is missing and
                    // the item is also a GoodShopItemsFeedFlowBean.
                    if (info != null && !TextUtils.isEmpty(info.shopId)) {
                        if (shopFeedsById.containsKey(info.shopId)) {
                            shopFeedsById.get(info.shopId).add(item);
                        } else {
                            List<HomeBaseFeedBean> list = new ArrayList<>();
                            list.add(item);
                            shopFeedsById.put(info.shopId, list);
                        }
                    }
                    // 没有作者信息时，按GoodShopItemsBean里的店铺id记录
                    else if (item instanceof GoodShopItemsFeedFlowBean) {
                        GoodShopItemsBean info2 = ((GoodShopItemsFeedFlowBean) item).feed;
                        // This continue only ends indexing for this item, which is already in
                        // tweetFeedsByKey.
                        if (info2 == null) continue;
                        if (shopFeedsById.containsKey(((GoodShopItemsFeedFlowBean) item).feed.shopId)) {
                            shopFeedsById.get(((GoodShopItemsFeedFlowBean) item).feed.shopId).add(item);
                        } else {
                            List<HomeBaseFeedBean> list = new ArrayList<>();
                            list.add(item);
                            shopFeedsById.put(info2.shopId, list);
                        }
                    }
                }
            }
        }
        // Appends the whole input list, including items skipped above.
        addData(items);
    }

    public boolean isEmpty() {
        return (mData == null || mData.size() == 0);
    }

    public void setSessionTime(String time) {
        sessionTime = time;
    }


    public void clearFeeds() {
        // Clears the list and both indexes together, so later actions cannot reach old feeds
        // through the maps.
        mData.clear();
        tweetFeedsByKey.clear();
        shopFeedsById.clear();
        notifyDataSetChanged();
    }

    // region FeedActionListener

    @Override
    public void collectShopSucess(int position) {
        if (position == -1) return;
        notifyShopOperation(position, -1L);
    }

    @Override
    public void operateShop(int position, long operItemId, int tag) {
        if (position == -1) return;
        notifyShopOperation(position, operItemId);
    }

    @Override
    public void clickItem(int position, String itemId) {
        // Unlike the anonymous listener, a -1 position is dropped here.
        if (position == -1) return;
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(position, itemId);
        }
    }

    @Override
    public void removeItem(int position) {
        // Positions at or past the end are ignored. Only mData changes; both indexes keep the
        // removed feed.
        if (mData.size() > 0 && position < mData.size()) {
            this.mData.remove(position);
            // Adds the header count to turn the data index into an adapter position, then rebinds
            // every row with a full refresh.
            notifyItemRemoved(position + getHeaderLayoutCount());
            notifyDataSetChanged();
        }
    }

    public void insertFeed(int position, HomeBaseFeedBean item) {
        // The new feed goes after an existing feed, so position must name one; with 5 feeds, only
        // 0 to 4 are accepted.
        if (position >= mData.size() || position < 0) {
            return;
        }
        // Only feeds whose frontType is 4099 actually animate; see startAnim.
        openLoadAnimation(3);
        setDuration(600);
        // With 5 feeds, position 4 appends at index 5 and notifies that insert. Position 1 inserts
        // at index 2 and marks the 4 rows from 2 to 5 as changed.
        if (position == mData.size() - 1) {
            mData.add(item);
            notifyItemInserted(position + 1);
        } else {
            add(position + 1, item);
            notifyItemRangeChanged(position + 1, mData.size() - position - 1);
        }
    }

    @Override
    protected void startAnim(Animator anim, int index) {
        // Skips the animation for rows without data and for any frontType other than 4099.
        if (mData.get(index) == null) {
            return;
        }
        if (mData.get(index).frontType != 4099) {
            return;
        }
        super.startAnim(anim, index);
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    // endregion


    @Override
    public void deleteTweet(String key, int position) {
        // tweetBiz reports whether it changed anything under the key, and only then is a refresh
        // issued; a position of -1 refreshes the whole list.
        if (tweetBiz.deleteTweet(key, tweetFeedsByKey)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position + getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void collectShop(String shopId, int position) {
        // Same refresh rule as deleteTweet, with collectBiz working on the shop index.
        if (collectBiz.collectShopVap(shopId, shopFeedsById)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position + getHeaderLayoutCount());
            }
        }
    }

    /**
     * Reports only for a card of frontType 4096 that is not yet recommended, whose feed has a shop
     * id, and only when a FeedbackListener is set. Callers filter only -1, so position must not be
     * otherwise negative.
     */
    private void notifyShopOperation(int position, long startTime) {
        if (position >= mData.size()) {
            return;
        }
        if (mData.get(position).hasRecommend) {
            return;
        }
        if (mData.get(position).frontType != 4096) {
            return;
        }
        // Relies on the frontType check above for this cast.
        GoodShopItemsFeedFlowBean data = ((GoodShopItemsFeedFlowBean) mData.get(position));
        if (data != null && data.feed != null
                && !TextUtils.isEmpty(data.feed.shopId)
                && feedbackListener != null) {
            if (data.hasRecommend) {
                return;
            }
            FeedbackParam param = new FeedbackParam();
            param.shopId = data.feed.shopId;
            param.shopName = data.feed.shopName;
            param.position = position;
            param.startTime = startTime;
            // Joins up to three recommend tag ids with underscores; see buildTagFilter.
            List<SellerTagInfo> tags = data.feed.recommendTags;
            String tagFilter = buildTagFilter(tags);
            param.tagFilter = tagFilter;
            param.itemType = data.feed.itemTypeStr;
            if (data.feed.topItems != null && !data.feed.topItems.isEmpty()) {
                // Only the first top item is reported.
                param.itemId = data.feed.topItems.get(0).itemId;
            }
            // collectShopSucess passes -1, which marks the card recommended. operateShop passes
            // operItemId, which is sent as startTime with action type 3.
            if (startTime == -1) {
                markRecommended(position);
            } else {
                feedbackListener.onFeedback(3, param);
            }
        }
    }

    public void markRecommended(int position) {
        try {
            // hasRecommend makes later notifyShopOperation calls for this card return early. Any
            // exception, such as from an out-of-range position, is swallowed and nothing is
            // refreshed.
            mData.get(position).hasRecommend = true;
            mData.get(position).showText = true;
            notifyItemChanged(position + getHeaderLayoutCount());
        } catch (Exception e) {}
    }

    public String buildTagFilter(List<SellerTagInfo> tags) {
        if (tags == null || tags.isEmpty()) {
            return "";
        }
        // Tag ids 11, 22, 33 and 44 give "11_22_33", and a single tag gives just its id.
        int max = Math.min(3, tags.size());
        String tagFilter = "";
        for (int i = 0; i < max; i++) {
            if (i == 0) {
                tagFilter += tags.get(i).tagId;
            } else {
                tagFilter += "_" + tags.get(i).tagId;
            }
        }
        return tagFilter;
    }

    @Override
    public void cancelCollectShop(String shopId, int position) {
        // Same refresh rule as deleteTweet, on the shop index.
        if (collectBiz.cancelCollectShopVap(shopId, shopFeedsById)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position + getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void addTweet(String itemId, int position) {
        // Same refresh rule as deleteTweet, on the key index.
        if (tweetBiz.addTweet(itemId, tweetFeedsByKey)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position + getHeaderLayoutCount());
            }
        }
    }

    public HomeBaseFeedBean getFeed(int position) {
        // Returns null instead of throwing for positions outside the data.
        return (mData == null || position < 0 || position >= mData.size())
                ? null : mData.get(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        try {
            // Returns -1 for a position with no data or when the card lookup throws.
            // onCreateDefViewHolder then asks HomeCardManager for type -1 and falls back to the
            // empty card if it gets no binder.
            if (mData == null || position < 0 || position >= mData.size()) {
                return -1;
            }
            int type = mData.get(position).frontType;
            return HomeCardManager.getInstance().getHomeCardType(type);
        } catch (Exception ex) {}
        return -1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        HomeCardBinder homeCardBinder = HomeCardManager.getInstance().getHomeCard(viewType);
        BaseViewHolder holder;
        // A view type without a binder gets the empty card layout. Such a holder is not a
        // FeedViewHolder, so bindFeed leaves it unbound.
        if (homeCardBinder == null) {
            View view = getItemView(R.layout.wdb_homepage_empty_card, parent);
            holder = new BaseViewHolder(view);
        } else {
            View view = getItemView(homeCardBinder.getLayoutId(), parent);
            // Points the shared HomeAdapterData at this adapter, replacing the listener set in
            // initShopListener.
            mAdapterData.setShopOperationListener(this);
            holder = homeCardBinder.createViewHolder(view, mAdapterData);
        }
        // Cards that HomeCardManager reports as one-column take the full span.
        setFullSpan(holder, HomeCardManager.isOneColumnCard(viewType));
        return holder;
    }

    protected void bindFeed(BaseViewHolder holder, HomeBaseFeedBean item, int position) {

        // Holders that are not FeedViewHolders receive no data.
        if (holder instanceof FeedViewHolder) {
            // WDLokiCardVH需要WDLokiDataModel，其它类型的数据先经JSON转换
            HomeBaseFeedBean feed = (holder instanceof WDLokiCardVH && !(item instanceof WDLokiDataModel))
                    ? (JsonUtil2.fromJson(JSONObject.toJSONString(item), WDLokiDataModel.class)) : item;
            FeedViewHolder feedViewHolder = ((FeedViewHolder) holder);
            // The original item is stamped too, because the JSON conversion produces a separate
            // object.
            item.systemTime = sessionTime;
            // A null conversion result is not stamped but is still passed to bindData.
            if (feed != null) {
                feed.systemTime = sessionTime;
            }
            feedViewHolder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), feed);
        }
    }

    // region setAdapterData
    public void setCity(String city) {
        // Recreates the shared data if setAdapterData was given null.
        if (mAdapterData == null) {
            mAdapterData = new HomeAdapterData(AppUtil.getAppContext());
        }
        mAdapterData.setCity(city);
    }

    public void setTabName(String tabName) {
        if (mAdapterData == null) {
            mAdapterData = new HomeAdapterData(AppUtil.getAppContext());
        }
        mAdapterData.setTabName(tabName);
    }

    public void setAdapterData(HomeAdapterData adapterData) {
        // Replaces the shared data. The anonymous listener from initShopListener stays on the old
        // object, and the new one gets a listener only when onCreateDefViewHolder next builds a
        // binder-backed holder.
        mAdapterData = adapterData;
    }
    // endregion

    // region Inner Class
    public interface ItemClickListener {
        void onItemClick(int position, String feedId);
    }

    public interface FeedbackListener {
        /**
         * notifyShopOperation sends actionType 3.
         */
        void onFeedback(int actionType, FeedbackParam param);
    }
    // endregion
}
