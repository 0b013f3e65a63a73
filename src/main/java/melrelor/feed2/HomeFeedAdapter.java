/*
 * Shows the home feed as a multi-type RecyclerView list. Each view type is mapped to a layout at
 * construction, onCreateDefViewHolder picks the matching holder, and unknown types fall back to
 * the empty card. appendFeeds indexes incoming tweet beans by tweet key and by shop id before
 * adding them. The FeedItemActionListener methods hand those groups to the tweet and shop business
 * objects, so one action can update every bean sharing a key, then refresh one row or the whole
 * list. Binding stamps the session time onto each bean, and removeAt reports an emptied list
 * through FeedEmptyListener.
 */
package melrelor.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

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
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.homepage.viewholder.BindableViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.HomeDividerCardAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.ReferenceFeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.TagCpcViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.ShopCardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.TagCardViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFeedAdapter extends BaseQuickAdapter<HomeBaseFeedBean> implements FeedItemActionListener {

    /**
     * Maps view type to layout resource; it is filled only through registerLayout and read in
     * onCreateDefViewHolder.
     */
    protected SparseIntArray layoutIds;
    private String pageSource;
    /**
     * Told through onEmpty whenever removeAt leaves the data empty.
     */
    private FeedEmptyListener listener;
    /** support tweet groups */
    private Map<String, List<HomeBaseFeedBean>> tweetGroups = new HashMap<>();
    /** collect shop groups */
    private Map<String, List<HomeBaseFeedBean>> shopGroups = new HashMap<>();
    /** tweet business layer */
    private ITweetBiz tweetBiz = new TweetBizImpl();
    /** collect the shop business layer */
    private ICollectShopBiz shopBiz = new CollectShopBizImpl();
    /**
     * Copied onto every bean at bind time; it starts as the construction time in milliseconds and
     * can be replaced with setSessionTime.
     */
    private String sessionTime;

    @Override
    protected void convert(BaseViewHolder helper, HomeBaseFeedBean item, int position) {
        bindItem(helper, item, position);
    }

    @Override
    public HomeBaseFeedBean getItem(int position) {
        // Routes through getItemAt, so an out-of-range position yields null instead of an
        // exception.
        return getItemAt(position);
    }

    /**
     * Read only when a ShopCardViewHolder is created, so changing it affects only holders built
     * afterwards.
     */
    private boolean dynamicMode;

    public HomeFeedAdapter(Context context) {
        mContext = context;

        registerLayouts();
        // fallback layout for unknown types
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
        sessionTime = String.valueOf(System.currentTimeMillis());
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setDynamicMode(boolean dynamicMode) {
        this.dynamicMode = dynamicMode;
    }

    /**
     * register the layout
     */
    private void registerLayouts() {
        registerLayout(16, R.layout.wdb_homepage_shop_card_layout);
        registerLayout(55, R.layout.wdb_homepage_category_tags);
        registerLayout(56, R.layout.wdb_homepage_relate_tags_new);
        registerLayout(0, R.layout.wdb_homepage_img_dynamic_card);
        registerLayout(75, R.layout.wdb_homepage_tag_cpc_items);
        registerLayout(999, R.layout.wdb_homepage_tag_divider_card);
    }

    @Override
    public void removeAt(int position) {
        // Positions at or beyond the data size are ignored. The notify call adds the header count
        // because adapter positions include headers, so data index 2 under one header is row 3.
        if (mData.size() > 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position+getHeaderLayoutCount());
            notifyDataSetChanged();
        }
        // Checked even when nothing was removed, so calling removeAt on an already empty list
        // still fires onEmpty.
        if (listener != null && mData.size() == 0) {
            listener.onEmpty();
        }
    }

    public void setListener(FeedEmptyListener listener) {
        this.listener = listener;
    }

    @Override
    public void deleteTweet(String tweetId, int position) {
        // The row is refreshed only if the business object reports a change; tweetGroups lets it
        // reach every bean registered under this tweet's key.
        if (tweetBiz.deleteTweet(tweetId, tweetGroups)) {
            // A position of -1 means the caller names no single row, so the whole list is
            // refreshed; this matters because one group can span several rows. Other positions are
            // data indices and are offset by the header count.
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position+getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void collectShop(String shopId, int position) {
        // Shop actions work on shopGroups, which holds only the beans indexed by appendFeeds;
        // beans added any other way are not reached.
        if (shopBiz.collectShopVap(shopId, shopGroups)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position+getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void cancelCollectShop(String shopId, int position) {
        if (shopBiz.cancelCollectShopVap(shopId, shopGroups)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position+getHeaderLayoutCount());
            }
        }
    }

    @Override
    public void addTweet(String tweetId, int position) {
        if (tweetBiz.addTweet(tweetId, tweetGroups)) {
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position+getHeaderLayoutCount());
            }
        }
    }

    public void appendFeeds(List<HomeBaseFeedBean> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }

        // process and split the data
        for (HomeBaseFeedBean bean : newData) {
            // Only tweet beans are indexed; other beans are still added to the list at the end but
            // take no part in the group actions.
            if (!(bean instanceof SupportTweetFeedBeanVap)) {
                continue;
            }

            // put the tweet data into the group
            SupportTweetFeedBeanVap tweet = (SupportTweetFeedBeanVap) bean;
            String tweetKey = ExposureTracker.getTweetKey(tweet);
            // Beans without a tweet key are skipped for both groups, so they never join a shop
            // group either.
            if (TextUtils.isEmpty(tweetKey) || bean == null) {
                continue;
            }
            // The same key can arrive in several pages, so beans are appended to an existing group
            // rather than replacing it.
            if (tweetGroups.containsKey(tweetKey)) {
                tweetGroups.get(tweetKey).add(bean);
            } else {
                List<HomeBaseFeedBean> tweetBeans = new ArrayList<>();
                tweetBeans.add(bean);
                tweetGroups.put(tweetKey, tweetBeans);
            }

            // put the shop data into the group
            VapFeedShopInfoBean shop = tweet.authorInfo;
            if (shop!= null && !TextUtils.isEmpty(shop.shopId)) {
                if (shopGroups.containsKey(shop.shopId)) {
                    shopGroups.get(shop.shopId).add(bean);
                } else {
                    List<HomeBaseFeedBean> shopBeans = new ArrayList<>();
                    shopBeans.add(bean);
                    shopGroups.put(shop.shopId, shopBeans);
                }
            } else if (bean instanceof GoodShopItemsFeedFlowBean) { // 商品瀑布流
                GoodShopItemsBean goodShopItemsBean = ((GoodShopItemsFeedFlowBean) bean).feed;// 店铺数据都在feed里面
                if (goodShopItemsBean == null) {
                    continue;
                }
                if (shopGroups.containsKey(goodShopItemsBean.shopId)) {
                    shopGroups.get(goodShopItemsBean.shopId).add(bean);
                } else {
                    List<HomeBaseFeedBean> shopBeans = new ArrayList<>();
                    shopBeans.add(bean);
                    shopGroups.put(goodShopItemsBean.shopId, shopBeans);
                }
            }
        }

        // Grouping happens before addData, so the groups already cover the new rows when they
        // first bind.
        addData(newData);
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
    }

    /**
     * remove all the data
     */
    public void clearAll() {
        // The groups are cleared together with the list, so later actions cannot update beans that
        // are no longer shown.
        mData.clear();
        tweetGroups.clear();
        shopGroups.clear();
        notifyDataSetChanged();
    }

    public HomeBaseFeedBean getItemAt(int position) {
        if (mData == null || position < 0 || position >= mData.size())
            return null;
        return mData.get(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // A null entry falls back to type 0, which gets a ReferenceFeedViewHolder.
        if (mData.get(position) != null) {
            return mData.get(position).getItemType();
        }
        return 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 16:
                return new ShopCardViewHolder(getItemView(layoutIds.get(viewType), parent), mContext, pageSource, dynamicMode);
            case 55:
                return new TagCardViewHolder(getItemView(layoutIds.get(viewType), parent));
            case 56:
                return new com.jalnelix.android.wdb.homepage.viewholder.SimilarTagViewHolder(getItemView(layoutIds.get(viewType), parent));
            case 0:
                // This holder receives the adapter itself, giving it access to the adapter's
                // public methods, including the action callbacks.
                return new ReferenceFeedViewHolder(getItemView(layoutIds.get(viewType), parent), this, mContext, false);
            case 75:
                return new TagCpcViewHolder(getItemView(layoutIds.get(viewType), parent));
            case 999:
                return new HomeDividerCardAssembler(getItemView(layoutIds.get(viewType), parent));
            default:
                // Any type without a case, including types whose layout was never registered,
                // inflates the empty card as a plain holder.
                return new BaseViewHolder(getItemView(layoutIds.get(9999), parent));
        }
    }

    protected void registerLayout(int type, @LayoutRes int resId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(type, resId);
    }

    /**
     * bind the item data
     */
    protected void bindItem(BaseViewHolder holder, HomeBaseFeedBean bean, int position) {
        // Plain holders, such as the fallback empty card, are skipped here, so they show their
        // layout exactly as inflated.
        if (holder instanceof BindableViewHolder) {
            BindableViewHolder bindable = (BindableViewHolder) holder;
            // The bean itself is mutated, so every bound bean carries the adapter's current
            // sessionTime.
            bean.systemTime = sessionTime;
            bindable.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), (bean));

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when rows before it are
        // removed.
        return position;
    }

    /**
     * the empty listener
     */
    public interface FeedEmptyListener {
        /**
         * Called by removeAt whenever it finds the data list empty after its removal step.
         */
        void onEmpty();
    }
}
