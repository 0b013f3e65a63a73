/*
 * Shows a mixed feed of card types in a list and keeps collect, follow, tweet, ad and comment
 * state in step with events from elsewhere. Loading feeds through addFeeds or setNewData also
 * indexes every collectable feed by shop id or buyer id in two maps. The FeedUpdateListener
 * callbacks first let a filter update those indexed beans. They then find the affected rows in
 * mData and call notifyItemChanged with a FeedUpdateType payload. bindFeedWithPayloads turns each
 * payload into a narrow view update, and it falls back to a full bindFeed when there is no
 * payload. Each row index is shifted by getHeaderLayoutCount before it is passed to notify.
 */
package com.jalnelix.android.wdb.follow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.cardcenter.declare.BaseCardDeclare;
import com.jalnelix.android.wdb.follow.cardcenter.declare.ServerErrorDecalre;
import com.jalnelix.android.wdb.follow.model.BaseFansTopBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.jalnelix.android.wdb.follow.model.FeedPageType;
import com.jalnelix.android.wdb.follow.model.FeedUpdateType;
import com.jalnelix.android.wdb.follow.model.FollowRecShopsBean;
import com.jalnelix.android.wdb.follow.model.SupportCollectFeedBean;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.jalnelix.android.wdb.follow.model.biz.FeedDiffCallBack;
import com.jalnelix.android.wdb.follow.model.biz.SyveVanFilter;
import com.jalnelix.android.wdb.follow.model.biz.SyveVanFilterImpl;
import com.jalnelix.android.wdb.follow.model.biz.TweetFilter;
import com.jalnelix.android.wdb.follow.model.biz.TweetFilterImpl;
import com.jalnelix.android.wdb.follow.model.biz.UserCollectFilter;
import com.jalnelix.android.wdb.follow.model.biz.UserCollectFilterImpl;
import com.jalnelix.android.wdb.follow.util.FeedPairUtils;
import com.jalnelix.android.wdb.follow.util.FollowUtil;
import com.jalnelix.android.wdb.follow.viewHolder.AttentionBuyerSyncFeedAssembler;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFeedFlowAssembler;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFollowFeedAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.FeedViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.card.CardDeclareCenter;
import com.jalnelix.android.wdb.homepage.model.FeedTweetEvent;

public class BaseFeedFlowAdapter extends DiffAdapter<BaseFeedBean, FeedDiffCallBack> implements FeedUpdateListener {
    /**
     * Maps a shop id to every seller-card feed loaded under it. The shop filters receive this map,
     * so it must be rebuilt whenever the data set is replaced or cleared.
     */
    private final Map<String, List<BaseFeedBean>> shopFeedMap = new HashMap<>(); // 店铺所有朋友圈feed列表
    /**
     * Maps a buyer's authorId to every buyer-card feed loaded under it, and is handed to
     * userCollectFilter when a user collect event arrives.
     */
    private final Map<String, List<BaseFeedBean>> buyerFeedMap = new HashMap<>(); // 买手所有朋友圈feed列表

    private final TweetFilter tweetFilter = new TweetFilterImpl();
    private final SyveVanFilter syveVanFilter = new SyveVanFilterImpl();
    private final UserCollectFilter userCollectFilter = new UserCollectFilterImpl();

    /**
     * Returned by getPageType so that listeners and filters can tell which page this adapter
     * serves.
     */
    private final FeedPageType pageType;

    /**
     * 初始化一个RecyclerView适配器，数据集为空。
     *
     * @param context  上下文
     * @param pageType 页面类型
     */
    public BaseFeedFlowAdapter(Context context, FeedPageType pageType) {
        this.mContext = context;
        this.pageType = pageType;
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFeedBean item, int position) {
        bindFeed(helper, item, position);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFeedBean item, int position, List payLoads) {
        bindFeedWithPayloads(helper, item, position, payLoads);
    }

    public void addFeed(final BaseFeedBean feed) {
        if (feed == null) {
            return;
        }
        addFeeds(Collections.singletonList(feed));
    }

    /**
     * Appends feeds after the current data. Collectable feeds are indexed first, so follow events
     * that arrive later can reach them.
     */
    public void addFeeds(final List<BaseFeedBean> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        for (BaseFeedBean baseFeedBean : feeds) {
            if (!(baseFeedBean instanceof SupportCollectFeedBean)) {
                continue;
            }
            indexFeed(baseFeedBean);
        }
        // The pair callback writes into the same list objects that addData receives, so any pairs
        // applied after this call show up on the stored beans.
        FeedPairUtils.requestPairs(FeedPairUtils.collectIds(feeds), new FeedPairUtils.PairCallback() {
            @Override
            public void onResult(List<Pair<String, String>> pairList) {
                FeedPairUtils.applyPairs(feeds, pairList);
            }
        });
        addData(feeds);
    }

    @Override
    public FeedDiffCallBack createDiffCallback() {
        return new FeedDiffCallBack();
    }

    /**
     * A null or empty list returns early and keeps the old rows and maps, so this method cannot be
     * used to empty the adapter; use clearFeeds for that.
     */
    @Override
    public void setNewData(final List<BaseFeedBean> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        // The indexes describe only the new list, so the old entries are dropped before
        // re-indexing.
        shopFeedMap.clear();
        buyerFeedMap.clear();
        for (BaseFeedBean baseFeedBean : feeds) {
            if (!(baseFeedBean instanceof SupportCollectFeedBean)) {
                continue;
            }
            indexFeed(baseFeedBean);
        }
        FeedPairUtils.requestPairs(FeedPairUtils.collectIds(feeds), new FeedPairUtils.PairCallback() {
            @Override
            public void onResult(List<Pair<String, String>> pairList) {
                FeedPairUtils.applyPairs(feeds, pairList);
            }
        });

        // The diff runs between the old mData and the new list with move detection on. mData is
        // replaced before the updates are dispatched, because RecyclerView rebinds from mData as
        // soon as it is notified.
        diffCallback.setData(getData(), feeds);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);
        mData.clear();
        mData.addAll(feeds);
        // The header offset is added inside listUpdateCallback.
        diffResult.dispatchUpdatesTo(listUpdateCallback);
    }

    /**
     * 按照shopId和buyerId来分布动态
     *
     * @param feed 动态 shopid和buyerid从vapfeedshopinfobean的authorinfo获取
     */
    private void indexFeed(BaseFeedBean feed) {
        // Only seller and buyer cards are indexed. A seller card with an empty shopId is not
        // indexed at all. Example: two seller feeds with shopId "s1" produce shopFeedMap {"s1" ->
        // [feed1, feed2]}.
        if (feed == null || !(feed instanceof SupportCollectFeedBean)) {
            return;
        }

        VapFeedShopInfoBean vapBean = ((SupportCollectFeedBean) feed).authorInfo;
        if (FollowUtil.isEmpty(vapBean)) {
            return;
        }
        if (vapBean.isSellerCard() && !FollowUtil.isEmpty(vapBean.shopId)) {
            if (shopFeedMap.containsKey(vapBean.shopId)) {
                shopFeedMap.get(vapBean.shopId).add(feed);
            } else {
                List<BaseFeedBean> list = new ArrayList<>();
                list.add(feed);
                shopFeedMap.put(vapBean.shopId, list);
            }
        } else if (vapBean.isBuyerCard()) {
            if (buyerFeedMap.containsKey(vapBean.authorId)) {
                buyerFeedMap.get(vapBean.authorId).add(feed);
            } else {
                List<BaseFeedBean> list = new ArrayList<>();
                list.add(feed);
                buyerFeedMap.put(vapBean.authorId, list);
            }
        }
    }


    /**
     * returns true if data is empty
     */
    public boolean isDataEmpty() {
        // Counts only feed rows; headers are not included.
        return (mData == null || mData.size() == 0);
    }

    /**
     * clear data
     */
    public void clearFeeds() {
        // Clears the rows and both indexes together, so no later event can reach feeds that are no
        // longer shown.
        mData.clear();
        shopFeedMap.clear();
        buyerFeedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Only inserts when index is below the current size. With 3 items, index 3 is ignored rather
     * than appended.
     */
    public void insertFeed(int index, BaseFeedBean feed) {
        if (mData.size() <= index) {
            return;
        }
        indexFeed(feed);
        super.add(index, feed);
    }

    @Override
    public void removeFeed(int position) {
        // The index maps are left as they are here. Later notifications are driven by a scan of
        // mData, so a removed row is never notified.
        if (mData.size() <= 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount()); //notifyItemRemove需要+头部，否则会index错乱报错
        // Rebinds from the removed slot to the end so that each later row receives its new
        // position through bindFeed.
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size()); //更新position
    }

    @Override
    public void onShopFollowed(String shopId, int position) {
        if (!syveVanFilter.applyShopFollowed(shopId, shopFeedMap)) {
            return;
        }
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }

        for (Integer index : positionList) {
            notifyItemChanged(index + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SHOP_COLLECT);
        }
    }

    @Override
    public void onShopUnfollowed(String shopId, int position) {
        if (!syveVanFilter.applyShopUnfollowed(shopId, shopFeedMap)) {
            return;
        }
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }

        for (Integer index : positionList) {
            notifyItemChanged(index + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SHOP_COLLECT);
        }
    }

    @Override
    public void onSpecialCollected(String shopId, int position) {
        //过滤动态
        if (!syveVanFilter.applySpecialCollected(shopId, shopFeedMap)) {
            return;
        }
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }

        for (Integer index : positionList) {
            notifyItemChanged(index + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SPECIAL_COLLECT);
        }
    }

    @Override
    public void onSpecialUncollected(String shopId, int position) {
        if (!syveVanFilter.applySpecialUncollected(shopId, shopFeedMap)) {
            return;
        }
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }

        for (Integer index : positionList) {
            notifyItemChanged(index + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SPECIAL_COLLECT);
        }
    }

    @Override
    public void onShopFeedsRemoved(String shopId, int position) {
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }
        int index = 0;
        // positionList is in ascending order, so each removal shifts every later index down by
        // one. Example: [2, 5] removes row 2, turns 5 into 4, then removes row 4, which held the
        // original row 5.
        while (index < positionList.size()) {
            mData.remove((int) positionList.get(index));
            notifyItemRemoved(positionList.get(index) + getHeaderLayoutCount());
            index++;
            //移除后，后面的position依次减1
            for (int i = index; i < positionList.size(); i++) {
                positionList.set(i, positionList.get(i) - 1);
            }
        }
    }

    @Override
    public FeedPageType getPageType() {
        return pageType;
    }

    @Override
    public void onTweetUpdated(FeedTweetEvent event, int position) {
        BaseFollowCardFeedBean cardFeedBean = findCardFeed(event.feedId);
        if (!tweetFilter.applyTweet(cardFeedBean, event)) {
            return;
        }
        if (position == -1) {
            //处理内部页面B的点赞事件 报position为-1 需要外部页面处理更新的position
            position = findFeedPosition(event.feedId);
        }
        if (position == -1) {
            return;
        }
        if (position == -1) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position + getHeaderLayoutCount(), FeedUpdateType.UPDATE_TWEET);
        }
    }

    @Override
    public void onAdUpdated(String feedId, BaseFansTopBean bean) {
        BaseFollowCardFeedBean cardFeedBean = findCardFeed(feedId);
        if (cardFeedBean == null || cardFeedBean.feed == null) {
            return;
        }

        // The promotion fields are copied onto the stored bean before the partial refresh, because
        // the UPDATE_AD bind reads them from the bean. Any exception is printed and the refresh is
        // skipped.
        try {
            // cover origin data to make it effective
            cardFeedBean.feed.promotionStatus = bean.promotionStatus;
            cardFeedBean.feed.promotionText = bean.promotionText;
            cardFeedBean.feed.promotionUrl = bean.promotionUrl;

            int position = findFeedPosition(feedId);
            if (position == -1) {
                return;
            }
            notifyItemChanged(position + getHeaderLayoutCount(), FeedUpdateType.UPDATE_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserCollectChanged(UserCollectEvent userCollectEvent, int position) {
        if (!userCollectFilter.applyUserCollect(buyerFeedMap, userCollectEvent)) {
            return;
        }
        List<Integer> positionList = findBuyerPositions(userCollectEvent.userId);
        if (positionList.isEmpty()) {
            return;
        }
        for (Integer index : positionList) {
            notifyItemChanged(index + getHeaderLayoutCount(), FeedUpdateType.UPDATE_USER_COLLECT);
        }
    }

    /**
     * Sets the count and swaps the comment list contents in place, or leaves it empty when the
     * event carries none. The row comes from the event's getPositionInList rather than a lookup by
     * id.
     */
    public void updateCommentNum(FeedMessageCommentNum feedMessageCommentNum) {
        try {
            BaseFollowCardFeedBean cardFeedBean = findCardFeed(feedMessageCommentNum.feedId);

            if (cardFeedBean == null) {
                return;
            }
            cardFeedBean.feed.commentNum = feedMessageCommentNum.newCommentNum;
            if (cardFeedBean.feed.comments == null) {
                cardFeedBean.feed.comments = new ArrayList<>();
            }
            if (feedMessageCommentNum.feedOneCommentBeans != null) {
                cardFeedBean.feed.comments.clear();
                cardFeedBean.feed.comments.addAll(0, feedMessageCommentNum.feedOneCommentBeans);
            } else {
                cardFeedBean.feed.comments.clear();
            }
            notifyItemChanged(feedMessageCommentNum.getPositionInList() + getHeaderLayoutCount(), FeedUpdateType.UPDATE_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only card feeds carry a count; every other bean reports 0.
     */
    public int getCommentNum(BaseFeedBean feedBean) {
        if (feedBean instanceof BaseFollowCardFeedBean) {
            return ((BaseFollowCardFeedBean) feedBean).feed.commentNum;
        } else {
            return 0;
        }
    }

    /**
     * 查找指定动态posittion
     *
     * @param feedId 动态id
     * @return position
     */
    protected int findFeedPosition(String feedId) {
        for (int index = 0; index < mData.size(); index++) {
            BaseFeedBean data = mData.get(index);
            if (data instanceof BaseFollowCardFeedBean && TextUtils.equals(feedId, String.valueOf(((BaseFollowCardFeedBean) data).feed.feedId))) {
                return index;
            }
        }
        return -1;
    }

    /**
     * 查找店铺的post
     *
     * @param shopId 店铺id
     */
    protected List<Integer> findShopPositions(String shopId) {
        List<Integer> positionList = new ArrayList<>();
        for (int index = 0; index < mData.size(); index++) {
            BaseFeedBean vhClazz = mData.get(index);
            if (!(vhClazz instanceof SupportCollectFeedBean)) {
                continue;
            }
            if (vhClazz instanceof FollowRecShopsBean) {
                if (TextUtils.equals(shopId, ((FollowRecShopsBean.FollowShopFeed) ((FollowRecShopsBean) vhClazz).feed).shopId)) {
                    positionList.add(index);
                    continue;
                }
            }
            SupportCollectFeedBean feedBean = (SupportCollectFeedBean) vhClazz;
            if (feedBean.authorInfo == null) {
                continue;
            }
            if (TextUtils.equals(shopId, feedBean.authorInfo.shopId)) {
                positionList.add(index);
            }
        }
        return positionList;
    }

    /**
     * Only buyer cards count, matched by authorId, which is the same key buyerFeedMap uses.
     */
    private List<Integer> findBuyerPositions(String authorId) {
        List<Integer> positionList = new ArrayList<>();
        for (int index = 0; index < mData.size(); index++) {
            BaseFeedBean data = mData.get(index);
            if (!(data instanceof SupportCollectFeedBean)) {
                continue;
            }
            VapFeedShopInfoBean authorInfo = ((SupportCollectFeedBean) data).authorInfo;
            if (authorInfo != null && authorInfo.isBuyerCard() && TextUtils.equals(authorId, authorInfo.authorId)) {
                positionList.add(index);
            }
        }
        return positionList;
    }

    /**
     * Gives the stored bean rather than a copy, so the callers change state by writing to it in
     * place.
     */
    protected BaseFollowCardFeedBean findCardFeed(String feedId) {
        for (int index = 0; index < mData.size(); index++) {
            BaseFeedBean data = mData.get(index);
            if (!(data instanceof BaseFollowCardFeedBean)) {
                continue;
            }
            BaseFollowCardFeedBean cardFeedBean = (BaseFollowCardFeedBean) data;
            if (TextUtils.equals(feedId, String.valueOf(cardFeedBean.feed.feedId))) {
                return cardFeedBean;
            }
        }
        return null;
    }

    public BaseFeedBean getFeed(int position) {
        // Indexes outside the data give null rather than an exception; getItem relies on this.
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public BaseFeedBean getItem(int position) {
        return getFeed(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getCardDrawType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseCardDeclare cardDeclare = CardDeclareCenter.getInstance().getDeclare(viewType);
        // A view type with no registered declaration falls back to ServerErrorDecalre, so creating
        // the holder still succeeds.
        if (cardDeclare == null) {
            Log.i("cardDeclare", "error declare is null:" + viewType);
            cardDeclare = new ServerErrorDecalre();
        }
        View view = getItemView(cardDeclare.getLayoutId(), parent);
        return cardDeclare.createViewHolder(view);
    }

    /**
     * Writes the bound position onto the bean before binding. Exceptions from a holder's bindData
     * are printed, so one failing card does not stop the bind.
     */
    protected void bindFeed(final BaseViewHolder holder, BaseFeedBean item, final int position) {
        //更新数据中的position
        item.setPosition(position);
        if (holder instanceof FeedViewHolder) {
            FeedViewHolder viewHolder = (FeedViewHolder) holder;
            try {
                viewHolder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), item, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * feedbean 的多类型viewholder的局部刷新处理
     */
    protected void bindFeedWithPayloads(final BaseViewHolder helper, BaseFeedBean item, int position, List<Object> payLoads) {
        // An empty payload list means a full rebind, as in a normal onBind.
        if (FollowUtil.isEmpty(payLoads)) {
            bindFeed(helper, item, position);
            return;
        }
        // Each holder family handles only the payload types listed for it, and all others are
        // skipped. UPDATE_COMMENT also refreshes the tweet area.
        if (helper instanceof BaseFollowFeedAssembler) {
            BaseFollowFeedAssembler feedAssembler = (BaseFollowFeedAssembler) helper;
            for (Object payload : payLoads) {
                if (!(payload instanceof FeedUpdateType)) {
                    continue;
                }
                FeedUpdateType feedUpdateType = (FeedUpdateType) payload;
                switch (feedUpdateType) {
                    case UPDATE_TWEET:
                        feedAssembler.updateTweet();
                        break;
                    case UPDATE_AD:
                        feedAssembler.updateAd();
                        break;
                    case UPDATE_COMMENT:
                        feedAssembler.updateComment();
                        feedAssembler.updateTweet();
                        break;
                    case UPDATE_SHOP_COLLECT:
                    case UPDATE_SPECIAL_COLLECT:
                        feedAssembler.updateCollectState();
                        break;
                }
            }
        } else if (helper instanceof AttentionBuyerSyncFeedAssembler) {
            AttentionBuyerSyncFeedAssembler assembler = (AttentionBuyerSyncFeedAssembler) helper;
            for (Object payload : payLoads) {
                if (!(payload instanceof FeedUpdateType)) {
                    continue;
                }
                FeedUpdateType feedUpdateType = (FeedUpdateType) payload;
                switch (feedUpdateType) {
                    case UPDATE_USER_COLLECT:
                        assembler.updateUserCollect();
                        break;
                }
            }
        } else if (helper instanceof BaseFeedFlowAssembler) {
            BaseFeedFlowAssembler feedFlowAssembler = (BaseFeedFlowAssembler) helper;
            for (Object payload : payLoads) {
                if (!(payload instanceof FeedUpdateType)) {
                    continue;
                }
                FeedUpdateType feedUpdateType = (FeedUpdateType) payload;
                switch (feedUpdateType) {
                    case UPDATE_SHOP_COLLECT:
                    case UPDATE_USER_COLLECT:
                        feedFlowAssembler.updateFollowState();
                        break;
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the adapter position, so an id follows the row slot rather than the feed
        // in it.
        return position;
    }

}
