/*
 * Shows a feed of HomeBaseFeedBean items kept in the base adapter's mData. Alongside that list it
 * keeps two indexes of the same bean objects: feedsByType, keyed by ExposureTracker.getFeedKey,
 * and feedsByShop, keyed by shop id. Only addFeeds fills these indexes and only clearFeeds empties
 * them. Tweet and shop-collect actions hand an index to TweetBizImpl or CollectShopBizImpl, and on
 * success refresh one row or the whole list. Each item's view type comes from HomeCardManager via
 * its frontType. Every holder shares one HomeAdapterData, which reports shop operations back here;
 * for frontType 4096 items, sendFeedback then either marks the item recommended or asks
 * FeedbackListener for a feedback request.
 */
package melrelor.feed2;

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
import com.jalnelix.android.wdb.homepage.model.WDLokiDataModel;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.DynamicCardViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends BaseQuickAdapter implements ShopOperationListener, FeedItemActionListener {

    /**
     * Used both as the load-animation type in insertFeed and as the action code passed to
     * FeedbackListener.onFeedbackRequested.
     */
    public static final int ACTION_TYPE = 3;
    private HomeAdapterData adapterData;
    private ITweetBiz tweetBiz;//服务类
    private ICollectShopBiz collectShopBiz;//服务类
    /**
     * Lists hold the same objects as mData; removeAt and insertFeed change only mData, not these
     * maps.
     */
    private Map<String, List<HomeBaseFeedBean>> feedsByType = new HashMap<>();//按类型区分的数据列表
    private Map<String, List<HomeBaseFeedBean>> feedsByShop = new HashMap<>();//按shopId区分的数据列表
    private FeedbackListener feedbackListener;
    private ItemClickListener clickListener;
    /**
     * Starts as the construction time in milliseconds, can be replaced by setSessionId, and is
     * copied onto every item at bind time.
     */
    private String sessionTimestamp;

    public FeedAdapter(Context mContext) {
        this.tweetBiz = new TweetBizImpl();
        this.collectShopBiz = new CollectShopBizImpl();
        this.mContext = mContext;
        initShopOperation();
        sessionTimestamp = String.valueOf(System.currentTimeMillis());
    }


    /**
     * This anonymous listener is active only until onCreateDefViewHolder first builds a real card
     * holder, which replaces it with the adapter itself. Unlike the adapter's own clickItem, this
     * one forwards a relatedId of -1.
     */
    private void initShopOperation() {
        adapterData = new HomeAdapterData(AppUtil.getAppContext());
        adapterData.setShopOperationListener(new ShopOperationListener() {
            @Override
            public void collectShopSucess(int relatedId) {
                if (relatedId == -1) {
                    return;
                }
                // A postTime of -1 tells sendFeedback this came from a collect, so it marks the
                // item directly instead of requesting feedback.
                sendFeedback(relatedId, -1L);
            }

            @Override
            public void operateShop(int relatedId, long postTime, int action) {
                if (relatedId == -1) {
                    return;
                }
                sendFeedback(relatedId, postTime);
            }

            @Override
            public void clickItem(int relatedId, String clickPage) {
                if (clickListener != null) {
                    clickListener.onItemClicked(relatedId, clickPage);
                }
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindFeed(helper, (HomeBaseFeedBean) item, position);
    }


    /**
     * Indexes only SupportTweetFeedBeanVap items with a non-empty feed key, but addData at the end
     * appends the whole list, so other item types are shown without being indexed. The same bean
     * passed twice is listed twice in each index.
     */
    public void addFeeds(List<HomeBaseFeedBean> list) {
        if (list == null || list.isEmpty()) return;
        // Appended rows come in without the load animation that insertFeed switches on.
        closeLoadAnimation();//关闭数据传入时的动画
        for (int i = 0; i < list.size(); i++) {
            HomeBaseFeedBean feed = list.get(i);
            if (!(feed instanceof SupportTweetFeedBeanVap)) {
                continue;
            }
            SupportTweetFeedBeanVap bean = (SupportTweetFeedBeanVap) feed;
            String key = ExposureTracker.getFeedKey(bean);
            if (TextUtils.isEmpty(key) || feed == null) {
                continue;
            }
            if (feedsByType.containsKey(key)) {//已经添加过
                feedsByType.get(key).add(feed);
            } else {//没添加过
                List<HomeBaseFeedBean> feedBeans = new ArrayList<>();
                feedBeans.add(feed);
                feedsByType.put(key, feedBeans);
            }
            // An author shop id takes priority; the GoodShopItemsFeedFlowBean branch runs only
            // when there is no usable author shop id.
            if (bean.authorInfo != null && !TextUtils.isEmpty(bean.authorInfo.shopId)) {
                if (feedsByShop.containsKey(bean.authorInfo.shopId)) {
                    feedsByShop.get(bean.authorInfo.shopId).add(feed);
                } else {
                    List<HomeBaseFeedBean> feedBeans_sp = new ArrayList<>();
                    feedBeans_sp.add(feed);
                    feedsByShop.put(bean.authorInfo.shopId, feedBeans_sp);
                }
            } else if (feed instanceof GoodShopItemsFeedFlowBean) {//按shopId分
                GoodShopItemsBean goodShopItemsBean = ((GoodShopItemsFeedFlowBean) feed).feed;
                if (goodShopItemsBean == null) {
                    // This skips only the shop index: the item is already in feedsByType and is
                    // still appended by addData below.
                    continue;
                }
                // Unlike the author branch, this shopId is used as the key without an emptiness
                // check.
                if (feedsByShop.containsKey(goodShopItemsBean.shopId)) {
                    feedsByShop.get(goodShopItemsBean.shopId).add(feed);
                } else {
                    List<HomeBaseFeedBean> feedBeans_sp = new ArrayList<>();
                    feedBeans_sp.add(feed);
                    feedsByShop.put(goodShopItemsBean.shopId, feedBeans_sp);
                }
            }
        }
        addData(list);
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void setSessionId(String sessionTimestamp) {
        this.sessionTimestamp = sessionTimestamp;
    }

    /**
     * Clears the displayed list and both indexes together, then redraws everything.
     */
    public void clearFeeds() {
        //调入受保护变量mData清除数据
        mData.clear();
        feedsByType.clear();
        feedsByShop.clear();
        notifyDataSetChanged();
    }

    @Override
    public void collectShopSucess(int relatedId) {
        if (relatedId == -1) {
            return;
        }
        sendFeedback(relatedId, -1L);
    }

    @Override
    public void operateShop(int relatedId, long postTime, int action) {//店铺操作成功
        if (relatedId == -1) {
            return;
        }
        sendFeedback(relatedId, postTime);
    }

    @Override
    public void clickItem(int relatedId, String clickPage) {
        // A relatedId of -1 means no item, so nothing is forwarded.
        if (relatedId == -1) {
            return;
        }
        if (clickListener != null) {
            clickListener.onItemClicked(relatedId, clickPage);
        }
    }

    /**
     * positon indexes mData directly, and the header count is added only for the notification.
     * Positions at or past the list size are ignored.
     */
    @Override
    public void removeAt(int positon) {
        if (mData.size() > 0 && positon < mData.size()) {
            mData.remove(positon);
            notifyItemRemoved(positon + getHeaderLayoutCount());
            notifyDataSetChanged();
        }
    }

    /**
     * Places feedItem after index, not at it, and only when 0 <= index < size; an empty list
     * therefore takes nothing. Example: with 5 items and index 2, the item goes to slot 3, the
     * size becomes 6, and slots 3 to 5 are refreshed (6 - 2 - 1 = 3 items). With index 4 the item
     * is appended and notifyItemInserted(5) is sent.
     */
    public void insertFeed(int index, HomeBaseFeedBean feedItem) {
        if (index < mData.size() && index >= 0) {
            openLoadAnimation(ACTION_TYPE);
            setDuration(600);

            if (index == mData.size() - 1) {
                mData.add(feedItem);
                notifyItemInserted(index + 1);
            } else {
                add(index + 1, feedItem);
                notifyItemRangeChanged(index + 1, mData.size() - index - 1);
            }
        }
    }

    /**
     * Only items with frontType 4099 run the load animation; null items and every other type
     * appear without it.
     */
    @Override
    protected void startAnim(Animator anim, int index) {
        if (mData.get(index) == null) {
            return;
        }
        if (((HomeBaseFeedBean) mData.get(index)).frontType != 4099) {
            return;
        }
        super.startAnim(anim, index);
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * tweetBiz decides success using feedsByType. data is a row position without headers, and -1
     * asks for a full refresh.
     */
    @Override
    public void deleteTweet(String tweetId, int data) {
        boolean isDeleteSuccess = tweetBiz.deleteTweet(tweetId, feedsByType);
        if (!isDeleteSuccess) {//删除不成功
            return;
        }
        //删除成功
        //通知列表更新变化，刷新列表
        if (data == -1) {//data为-1时刷新所有列表
            notifyDataSetChanged();
            return;
        }
        //只刷新范围内数据,这时position需要设置headerView的个数进行位移
        notifyItemChanged(data + getHeaderLayoutCount());
    }

    /**
     * Success is decided by collectShopBiz over feedsByShop, so only items indexed by addFeeds are
     * affected.
     */
    @Override
    public void collectShop(String shopId, int position) {
        boolean isCollectSuccess = collectShopBiz.collectShopVap(shopId, feedsByShop);
        if (!isCollectSuccess) {//收藏不成功
            return;
        }
        //收藏成功
        //通知列表更新变化，刷新列表
        if (position == -1) {//position为-1时刷新所有列表
            notifyDataSetChanged();
            return;
        }
        //只刷新范围内数据,这时position需要设置headerView的个数进行位移
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    /**
     * Goes ahead only when all of these hold: relatedId is below the list size, the item is not
     * already recommended, its frontType is 4096 (which allows the cast to
     * GoodShopItemsFeedFlowBean), its shop id is non-empty, and a FeedbackListener is set. The
     * collect path also needs the listener to be set, even though it never calls it.
     */
    private void sendFeedback(int relatedId, long postTime) {
        if (relatedId >= mData.size() || ((HomeBaseFeedBean) mData.get(relatedId)).hasRecommend) return;//已经或者正在推荐时，不再推荐,或者relateId大于mData大小时
        if (((HomeBaseFeedBean) mData.get(relatedId)).frontType != 4096)//商品类型才推荐
            return;
        GoodShopItemsFeedFlowBean bean = (GoodShopItemsFeedFlowBean) mData.get(relatedId);
        if (bean != null && bean.feed != null && !TextUtils.isEmpty(bean.feed.shopId) && feedbackListener != null && !bean.hasRecommend) {//通过接口返回的shopId不为空
            //推荐不在推荐中
            //可以推荐
            FeedbackParam params = new FeedbackParam();
            params.shopId = bean.feed.shopId;
            params.shopName = bean.feed.shopName;
            params.position = relatedId;
            params.startTime = postTime;
            params.tagFilter = buildTagFilter(bean.feed.recommendTags);
            params.itemType = bean.feed.itemTypeStr;
            if (bean.feed.topItems != null && !bean.feed.topItems.isEmpty()) {
                // Only the first top item's id is sent.
                params.itemId = bean.feed.topItems.get(0).itemId;
            }
            if (postTime == -1L) {//如果是有收藏发起的调用，直接设置为true
                markRecommended(relatedId);
            } else {
                // hasRecommend is not set here, so the item stays eligible, and repeated
                // operateShop calls each send a request until markRecommended is called.
                feedbackListener.onFeedbackRequested(ACTION_TYPE, params);
            }
        }
    }

    /**
     * A bad index or non-feed item is swallowed and leaves the item unchanged. The notified
     * position adds the header offset.
     */
    public void markRecommended(int relatedId) {
        try {
            ((HomeBaseFeedBean) mData.get(relatedId)).hasRecommend = true;
            ((HomeBaseFeedBean) mData.get(relatedId)).showText = true;
            notifyItemChanged(relatedId + getHeaderLayoutCount());
        } catch (Exception e) {
        }
    }

    /**
     * Joins the tagIds of at most the first three tags with underscores. Tags with ids a, b, c and
     * d give "a_b_c". A null or empty list gives "".
     */
    public String buildTagFilter(List<SellerTagInfo> tags) {
        if (tags == null || tags.isEmpty()) return "";
        int limit = Math.min(3, tags.size());
        String result = "";
        for (int i = 0; i < limit; i++) {
            if (i == 0) {
                result += tags.get(i).tagId;
            } else {
                result += "_" + tags.get(i).tagId;
            }
        }
        return result;
    }

    @Override
    public void cancelCollectShop(String shopId, int position) {
        boolean isCancelSuccess = collectShopBiz.cancelCollectShopVap(shopId, feedsByShop);
        if (!isCancelSuccess) {//取消收藏不成功
            return;
        }
        //取消收藏成功
        //通知列表更新变化，刷新列表
        if (position == -1) {//position为-1时刷新所有列表
            notifyDataSetChanged();
            return;
        }
        //只刷新范围内数据,这时position需要设置headerView的个数进行位移
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    @Override
    public void addTweet(String tweetId, int data) {
        boolean isAddSuccess = tweetBiz.addTweet(tweetId, feedsByType);
        if (!isAddSuccess) {//不成功
            return;
        }
        //成功
        //通知列表更新变化，刷新列表
        if (data == -1) {//data为-1时刷新所有列表
            notifyDataSetChanged();
            return;
        }else{
        //只刷新范围内数据,这时position需要设置headerView的个数进行位移
            notifyItemChanged(data + getHeaderLayoutCount());
        }
    }

    /**
     * The id is just the position, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Goes through getFeed's bounds check, so an out-of-range position gives null instead of
     * throwing.
     */
    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    public HomeBaseFeedBean getFeed(int position) {
        if (mData != null && position >= 0 && position < mData.size()) {
            return (HomeBaseFeedBean) mData.get(position);
        }
        return null;
    }

    /**
     * Any exception, non-bean entry or out-of-range position yields -1. If HomeCardManager has no
     * card for the resulting type, onCreateDefViewHolder falls back to the empty card layout.
     */
    @Override
    protected int getDefItemViewType(int position) {
        try {
            if (mData != null && position >= 0 && position < mData.size()) {
                Object bean = mData.get(position);
                if (bean instanceof HomeBaseFeedBean) {
                    int frontType = ((HomeBaseFeedBean) bean).frontType;
                    return HomeCardManager.getInstance().getHomeCardType(frontType);
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {//传进来的cardModel在没有viewType的情况下，展示error page
        CardDataModel cardDataModel = HomeCardManager.getInstance().getHomeCard(viewType);
        BaseViewHolder baseViewHolder;
        if (cardDataModel == null) {
            baseViewHolder = new BaseViewHolder(getItemView(R.layout.wdb_homepage_empty_card, parent));
        } else {
            int layId = cardDataModel.getLayoutId();
            View view = getItemView(layId, parent);
            // All holders get the same adapterData, and each creation points its shop listener
            // back at this adapter, replacing the one from initShopOperation.
            adapterData.setShopOperationListener(this);//接口解耦调用
            baseViewHolder = cardDataModel.createViewHolder(view, adapterData);
        }
        // One-column card types span the full row.
        setFullSpan(baseViewHolder, HomeCardManager.isOneColumnCard(viewType));//设置是否占满一整行
        return baseViewHolder;
    }

    /**
     * Only CardViewHolder instances are bound. Dynamic cards need a WDLokiDataModel, so any other
     * bean is round-tripped through fastjson into a new copy on every bind. Changes the holder
     * makes to that copy never reach the item in mData. If conversion returns null, the holder
     * receives null.
     */
    protected void bindFeed(BaseViewHolder holder, HomeBaseFeedBean item, int position) {
        if (holder instanceof CardViewHolder) {
            HomeBaseFeedBean newFeed = item;
            if (holder instanceof DynamicCardViewHolder) {//如果是动态卡片，并且看同是不是WDLokiDataModel
                if (!(item instanceof WDLokiDataModel)) {
                    String feed = JSONObject.toJSONString(item);
                    newFeed = JsonUtil2.fromJson(feed, WDLokiDataModel.class);
                }
            }
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            // The session stamp is written on the stored item and on any converted copy at every
            // bind.
            item.systemTime = sessionTimestamp;
            if (newFeed != null) {
                newFeed.systemTime = sessionTimestamp;
            }
            cardViewHolder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), newFeed);
        }
    }

    /**
     * The constructor always creates adapterData, so this lazy creation only matters after
     * setAdapterData(null).
     */
    public void setCity(String cityName) {
        if (adapterData == null) {//不存在时先创建
            adapterData = new HomeAdapterData(AppUtil.getAppContext());
        }
        adapterData.setCity(cityName);//接口解耦调用
    }

    public void setTabName(String tabName) {
        if (adapterData == null) {//不存在时先创建
            adapterData = new HomeAdapterData(AppUtil.getAppContext());
        }
        adapterData.setTabName(tabName);//接口解耦调用
    }

    /**
     * The replacement becomes this adapter's shop listener only when onCreateDefViewHolder next
     * runs.
     */
    public void setAdapterData(HomeAdapterData adapterData) {
        this.adapterData = adapterData;
    }

    /**
     * Receives ACTION_TYPE and the shop parameters that sendFeedback built.
     */
    public interface FeedbackListener {
        void onFeedbackRequested(int action, FeedbackParam param);
    }

    /**
     * Receives the relatedId and click page from clickItem.
     */
    public interface ItemClickListener {
        void onItemClicked(int position, String action);
    }
}
