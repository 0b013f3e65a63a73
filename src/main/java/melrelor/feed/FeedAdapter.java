/*
 * Feeds a mixed list of feed cards into a RecyclerView and keeps them in step with like, collect,
 * follow, comment and promotion events. Incoming lists pass through indexFeed, which files
 * collect-capable beans into shopFeeds by seller shop id or into buyerFeeds by buyer author id.
 * The collect and follow updaters take those maps and report whether to refresh. When they do, the
 * find helpers scan mData for matching rows, and each row gets a partial notifyItemChanged with a
 * FeedUpdateType payload. bindFeedPayload routes that payload to a narrow redraw on the matching
 * holder type, while view types resolve through CardDeclareRegistry.
 */
package melrelor.feed;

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
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.util.VideoIdBatchUtil;
import com.jalnelix.android.wdb.follow.viewHolder.BaseFeedViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.FeedCardViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.FollowCardViewHolder;
import com.jalnelix.android.wdb.follow.viewHolder.FollowCardViewHolder2;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.card.CardDeclareRegistry;
import melrelor.event.FeedLikeState;
import melrelor.feedstate.CollectStateUpdater;
import melrelor.feedstate.CollectUpdateApi;
import melrelor.feedstate.FeedDiffCallback;
import melrelor.feedstate.FollowStateUpdater;
import melrelor.feedstate.FollowUpdateApi;
import melrelor.feedstate.LikeStateUpdater;
import melrelor.feedstate.LikeUpdateApi;

public class FeedAdapter extends BaseFeedAdapter<BaseFeedBean, FeedDiffCallback> implements FeedCallback {
    /**
     * Maps a shop id to the seller-card feeds that carry it. indexFeed fills it, and it is handed
     * to the collect updater so one event can reach every feed of that shop; setNewData and
     * clearAll empty it.
     */
    private final Map<String, List<BaseFeedBean>> shopFeeds = new HashMap<>();
    /**
     * Maps a buyer author id to that author's feeds, used by the follow updater in
     * onCollectChanged.
     */
    private final Map<String, List<BaseFeedBean>> buyerFeeds = new HashMap<>();
    private final LikeUpdateApi tweetChecker = new LikeStateUpdater();
    private final CollectUpdateApi syveVanChecker = new CollectStateUpdater();
    private final FollowUpdateApi userCollectChecker = new FollowStateUpdater();
    /**
     * Returned by getPageType so callers through FeedCallback can tell which page this list
     * belongs to.
     */
    private final FeedPageType pageType;

    public FeedAdapter(Context mContext, FeedPageType feedPageType) {
        this.mContext = mContext;
        this.pageType = feedPageType;
    }

    public void addFeed(BaseFeedBean feedBean) {
        if (feedBean == null) {
            return;
        }
        // Wrapped in a one-element list so a single feed goes through the same indexing, video
        // lookup and append as a batch.
        addFeeds(Collections.singletonList(feedBean));
    }

    public void addFeeds(List<BaseFeedBean> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        // Only SupportCollectFeedBean entries carry authorInfo, so other beans are left out of the
        // indexes.
        for (BaseFeedBean feed : feeds) {
            if (!(feed instanceof SupportCollectFeedBean)) {
                continue;
            }
            indexFeed(feed);
        }
        // Video ids are gathered from the whole batch, and the returned id/URL pairs are merged
        // back into the beans of this same list.
        VideoIdBatchUtil.fetchVideoUrls(VideoIdBatchUtil.pickUpVideoIds(feeds), new VideoIdBatchUtil.VideoUrlCallback() {
            @Override
            public void onResult(List<Pair<String, String>> videoIdAndUrlPairs) {
                VideoIdBatchUtil.mergeVideoUrls(feeds, videoIdAndUrlPairs);
            }

        });
        // addData appends after the existing items; unlike setNewData, no diff is run and the
        // indexes keep their earlier entries.
        addData(feeds);
    }
    @Override
    public FeedDiffCallback createDiffCallback() {
        return newDiffCallback();
    }

    public FeedDiffCallback newDiffCallback() {
        return new FeedDiffCallback();
    }

    @Override
    public BaseFeedBean getItem(int position) {
        // Routed through getFeed so out-of-range positions give null instead of throwing.
        return getFeed(position);
    }

    @Override
    public void setNewData(List data) {
        // A null or empty list returns early, so the current rows and indexes stay as they are;
        // clearAll is what empties the list.
        if (data == null || data.isEmpty()) {
           return;
        }
        // Both indexes are rebuilt from the new list here.
        shopFeeds.clear();
        buyerFeeds.clear();
        for (BaseFeedBean feed : (List<BaseFeedBean>) data) {
            if (!(feed instanceof SupportCollectFeedBean)) {
                continue;
            }
            indexFeed(feed);
        }
        VideoIdBatchUtil.fetchVideoUrls(VideoIdBatchUtil.pickUpVideoIds(data), new VideoIdBatchUtil.VideoUrlCallback() {
            @Override
            public void onResult(List<Pair<String, String>> videoIdAndUrlPairs) {
                VideoIdBatchUtil.mergeVideoUrls(data, videoIdAndUrlPairs);
            }
        });

        // The diff is computed while mData still holds the old rows. mData is then replaced, and
        // only afterwards are the updates dispatched, so the notified positions line up with the
        // new contents. Passing true lets DiffUtil report moves, which listUpdateCallback maps to
        // notifyItemMoved.
        diffCallback.setLists(getData(), data);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback, true);
        mData.clear();
        mData.addAll(data);
        result.dispatchUpdatesTo(listUpdateCallback);
    }

    /**
     * A seller card needs a non-empty shopId to go into shopFeeds; otherwise it falls through to
     * the buyer check and, if it is a buyer card, is filed by authorId. Feeds matching neither, or
     * with no authorInfo, are not indexed. Indexing the same bean again appends it again under its
     * key.
     */
    private void indexFeed(BaseFeedBean baseFeedBean) {
        if (baseFeedBean == null || !(baseFeedBean instanceof SupportCollectFeedBean)) {
            return;
        }
        VapFeedShopInfoBean authorInfo = ((SupportCollectFeedBean) baseFeedBean).authorInfo;
        if (FollowCommonUtil.isNull(authorInfo)) {
            return;
        }

        if (authorInfo.isSellerCard() && !FollowCommonUtil.isStringEmpty(authorInfo.shopId)) {
            if (shopFeeds.containsKey(authorInfo.shopId)) {
                shopFeeds.get(authorInfo.shopId).add(baseFeedBean);
            } else {
                List<BaseFeedBean> feedBeans = new ArrayList<>();
                feedBeans.add(baseFeedBean);
                shopFeeds.put(authorInfo.shopId, feedBeans);
            }
        } else if (authorInfo.isBuyerCard()) {
            if (buyerFeeds.containsKey(authorInfo.authorId)) {
                buyerFeeds.get(authorInfo.authorId).add(baseFeedBean);
            } else {
                List<BaseFeedBean> feedBeans = new ArrayList<>();
                feedBeans.add(baseFeedBean);
                buyerFeeds.put(authorInfo.authorId, feedBeans);
            }
        }
    }

    public boolean isDataEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearAll() {
        mData.clear();
        shopFeeds.clear();
        buyerFeeds.clear();
        notifyDataSetChanged();
    }

    public void insertFeed(int position, BaseFeedBean baseFeedBean) {
        // Only positions inside the current list are accepted; a position equal to mData.size(),
        // which would append at the end, is ignored.
        if (mData.size() <= position) {
            return;
        }
        indexFeed(baseFeedBean);
        super.add(position, baseFeedBean);
    }

    @Override
    public void onItemRemoved(int position) {
        if (mData.size() > 0 && position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position + getHeaderLayoutCount());
            // Rows after the removed one shift down by one, so they are rebound; bindFeed then
            // stores the new pos on each bean.
            notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size());
        }
    }

    @Override
    public void onFollowChanged(String shopId, int position) {
        // Rows are refreshed only when the updater returns true. They are then found by scanning
        // mData, which also catches FollowRecShopsBean rows whose shop id lives in their feed.
        if (syveVanChecker.setShopCollected(shopId, shopFeeds)) {
            List<Integer> positionList = findShopPositions(shopId);
            if (positionList.isEmpty()) {
                return;
            }
            for (Integer nbPos: positionList) {
                // The payload makes RecyclerView call the payload convert, so only the collect
                // button is redrawn rather than the whole card.
                notifyItemChanged(nbPos + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SHOP_COLLECT);
            }
        }
    }

    @Override
    public void onItemClick(String shopId, int position) {
        // Same flow as onFollowChanged, but clearShopCollected is applied to the shop's feeds.
        if (syveVanChecker.clearShopCollected(shopId, shopFeeds)) {
            List<Integer> positionList = findShopPositions(shopId);
            if (positionList.isEmpty()) {
                return;
            }
            for (Integer nbPos: positionList) {
                notifyItemChanged(nbPos + getHeaderLayoutCount() ,FeedUpdateType.UPDATE_SHOP_COLLECT);
            }
        }
    }

    @Override
    public void onItemExposed(String shopId, int position) {
        // Uses the special-collect setter and the UPDATE_SPECIAL_COLLECT payload;
        // FeedCardViewHolder redraws it with updateCollectBtn, just as it does a shop collect.
        if (syveVanChecker.setSpecialCollected(shopId, shopFeeds)) {
            List<Integer> positionList = findShopPositions(shopId);
            if (positionList.isEmpty()) {
                return;
            }
            for (Integer nbPos: positionList) {
                notifyItemChanged(nbPos + getHeaderLayoutCount() , FeedUpdateType.UPDATE_SPECIAL_COLLECT);
            }
        }
    }

    @Override
    public void onItemLike(String shopId, int position) {
        // Counterpart of onItemExposed, calling clearSpecialCollected for the same shop.
        if (syveVanChecker.clearSpecialCollected(shopId, shopFeeds)) {
            List<Integer> positionList = findShopPositions(shopId);
            if (positionList.isEmpty()) {
                return;
            }
            for (Integer nbPos: positionList) {
                notifyItemChanged(nbPos + getHeaderLayoutCount(), FeedUpdateType.UPDATE_SPECIAL_COLLECT);
            }
        }
    }

    @Override
    public void onItemShare(String shopId, int position) {
        List<Integer> positionList = findShopPositions(shopId);
        if (positionList.isEmpty()) {
            return;
        }
        // Positions arrive in ascending order, and each removal shifts later rows up. For example,
        // [2, 5, 7] removes row 2 and becomes [2, 4, 6]. Removing row 4 then gives [2, 4, 5], and
        // finally row 5 is removed.
        for (int i = 0; i < positionList.size(); i++) {
            mData.remove((int) positionList.get(i));
            notifyItemRemoved(positionList.get(i) + getHeaderLayoutCount());
            //positionList里是从小到大排列的，减1
            for (int j = i + 1; j < positionList.size(); j++) {
                positionList.set(j, positionList.get(j) -1);
            }
        }
    }

    @Override
    public FeedPageType getPageType() {
        return pageType;
    }

    @Override
    public void onItemAction(FeedLikeState feedLikeState, int position) {
        // The like updater gets the bean found by feed id, or null when absent, together with the
        // event; the row is refreshed only when it returns true.
        if(tweetChecker.updateLike(findFeedBean(feedLikeState.feedId), feedLikeState)) {
            // A position of -1 means the caller did not know the row, so it is looked up by feed
            // id; if it is still not found, nothing is notified.
            if(position == -1) {
                position = findFeedPosition(feedLikeState.feedId);
            }
            if(position == -1) {
                return;
            }
            if (position == -1) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position + getHeaderLayoutCount(), FeedUpdateType.UPDATE_TWEET);
            }
        }
    }

    @Override
    public void onFansTopLoaded(String feedId, BaseFansTopBean baseFansTopBean) {
        // Copies the three promotion fields onto the matching feed card and redraws only its ad
        // area via UPDATE_AD; an unknown feed id, or a card without feed, is ignored.
        BaseFollowCardFeedBean feedBean = findFeedBean(feedId);
        if (feedBean == null || feedBean.feed == null) {
            return;
        }
        // Exceptions from the copy or the notify are printed and swallowed, so a bad promotion
        // result cannot break the list.
        try {
            feedBean.feed.promotionStatus = baseFansTopBean.promotionStatus;
            feedBean.feed.promotionText = baseFansTopBean.promotionText;
            feedBean.feed.promotionUrl = baseFansTopBean.promotionUrl;
            int position = findFeedPosition(feedId);
            if (position == -1) {
                return;
            }
            notifyItemChanged(position + getHeaderLayoutCount(), FeedUpdateType.UPDATE_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注/取关该用户回调
     */
    @Override
    public void onCollectChanged(UserCollectEvent event, int feedPosition) {
        // Follow state is kept per buyer author, so every buyer card of that author is refreshed
        // with UPDATE_USER_COLLECT, not just the row at feedPosition.
        if(userCollectChecker.updateFollowUser(buyerFeeds, event)) {
            List<Integer> positionList = findBuyerPositions(event.userId);
            if (positionList.isEmpty()) {
                return;
            }
            for (Integer nbPos: positionList) {
                notifyItemChanged(getHeaderLayoutCount() + nbPos, FeedUpdateType.UPDATE_USER_COLLECT);
            }
        }
    }

    public void updateComment(FeedMessageCommentNum feedMessageCommentNum) {
        try {
            // Sets the new comment count, then replaces the stored comments with the event's list,
            // or empties them when the event carries none.
            BaseFollowCardFeedBean feedBean = findFeedBean(feedMessageCommentNum.feedId);
            if (feedBean == null) {
                return;
            }
            feedBean.feed.commentNum = feedMessageCommentNum.newCommentNum;
            if(feedBean.feed.comments == null) {
                feedBean.feed.comments = new ArrayList<>();
            }
            if(feedMessageCommentNum.feedOneCommentBeans != null) {
                feedBean.feed.comments.clear();
                feedBean.feed.comments.addAll(0, feedMessageCommentNum.feedOneCommentBeans);
            } else {
                feedBean.feed.comments.clear();
            }
            // The row to refresh comes from the event's own position, not from a search by feed
            // id; any exception is printed and the update dropped.
            notifyItemChanged(feedMessageCommentNum.getPositionInList() + getHeaderLayoutCount(), FeedUpdateType.UPDATE_COMMENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------------------find------------------------------------------------

    public int getCommentNum(BaseFeedBean baseFeedBean) {
        // Beans that are not BaseFollowCardFeedBean report 0.
        if (baseFeedBean instanceof BaseFollowCardFeedBean) {
            return ((BaseFollowCardFeedBean) baseFeedBean).feed.commentNum;
        }
        return 0;
    }

    /**
     * Linear scan comparing feedId as text, so a numeric id matches its string form. The first
     * match wins, and -1 means no card bean has that id.
     */
    protected int findFeedPosition(String feedId) {
        for (int i = 0; i < mData.size(); i++) {
            BaseFeedBean baseFeedBean = mData.get(i);
            if (baseFeedBean instanceof BaseFollowCardFeedBean) {
                if (TextUtils.equals(feedId, String.valueOf(((BaseFollowCardFeedBean) baseFeedBean).feed.feedId))) {
                    return i;
                }
            }
        }
        return -1;
    }

    protected List<Integer> findShopPositions(String shopId) {
        List<Integer> resultList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            BaseFeedBean baseFeedBean = mData.get(i);
            if (baseFeedBean instanceof SupportCollectFeedBean) {
                if (baseFeedBean instanceof FollowRecShopsBean) {
                    // A FollowRecShopsBean first matches on the shopId of its FollowShopFeed; if
                    // that fails, its authorInfo shopId is still checked below. The continue keeps
                    // the same index from being added twice.
                    if (TextUtils.equals(shopId, ((FollowRecShopsBean.FollowShopFeed)((FollowRecShopsBean) baseFeedBean).feed).shopId)) {
                        resultList.add(i);
                        continue;
                    }
                }
                SupportCollectFeedBean supportCollectFeedBean = ((SupportCollectFeedBean) baseFeedBean);
                if (supportCollectFeedBean.authorInfo != null && TextUtils.equals(shopId, supportCollectFeedBean.authorInfo.shopId)) {
                    resultList.add(i);
                }
            }
        }
        return resultList;
    }

    /**
     * Only buyer cards match, so a seller card whose authorId equals the id is skipped.
     */
    private List<Integer> findBuyerPositions(String authorId) {
        List<Integer> resultList = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            BaseFeedBean baseFeedBean = mData.get(i);
            if (baseFeedBean instanceof SupportCollectFeedBean) {
                VapFeedShopInfoBean authorInfo = ((SupportCollectFeedBean) baseFeedBean).authorInfo;
                if (authorInfo != null && authorInfo.isBuyerCard() && TextUtils.equals(authorId, authorInfo.authorId)) {
                    resultList.add(i);
                }
            }
        }
        return resultList;
    }

    /**
     * Same scan as findFeedPosition, but returns the bean itself, or null.
     */
    protected BaseFollowCardFeedBean findFeedBean(String feedId) {
        for (int i = 0; i < mData.size(); i++) {
            BaseFeedBean baseFeedBean = mData.get(i);
            if (baseFeedBean instanceof BaseFollowCardFeedBean) {
                BaseFollowCardFeedBean feedBean = (BaseFollowCardFeedBean) baseFeedBean;
                if (TextUtils.equals(feedId, String.valueOf(feedBean.feed.feedId))) {
                    return feedBean;
                }
            }
        }
        return null;
    }

    public BaseFeedBean getFeed(int position) {
        // Guards against null data and out-of-range positions, including the -1 that the find
        // helpers use for not found.
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    /**
     * -----------------------------------------------------RecyclerView Part Start------------------------------------------
     */

    @Override
    protected int getDefItemViewType(int position) {
        final BaseFeedBean feed = mData.get(position);
        // The bean's draw type is the view type; onCreateDefViewHolder looks that number up in
        // CardDeclareRegistry to choose the layout and holder.
        return feed.getCardDrawType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseCardDeclare cardDeclare = CardDeclareRegistry.getInstance().getCardDeclare(viewType);
        // An unregistered view type is logged and drawn with ServerErrorDecalre instead of
        // failing, so unknown card types still get a row.
        if (cardDeclare == null) {
            Log.i("cardDeclare", "error declare is null:" + viewType);
            cardDeclare = new ServerErrorDecalre();
        }
        View view = getItemView(cardDeclare.getLayoutId(), parent);
        return cardDeclare.createViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFeedBean item, int pos) {
        bindFeed(helper, item, pos);
    }

    @Override
    protected void convert(BaseViewHolder helper, BaseFeedBean item, int pos, List payloads) {
        bindFeedPayload(helper, item, pos, payloads);
    }

    protected void bindFeed(BaseViewHolder helper, BaseFeedBean item, int pos) {
        // The position is stored on the bean before binding; onItemRemoved relies on this when it
        // rebinds later rows.
        item.setPosition(pos);
        if (helper instanceof BaseFeedViewHolder) {
            BaseFeedViewHolder feedViewHolder = (BaseFeedViewHolder) helper;
            // Binding errors are printed and swallowed so one bad card leaves the rest of the list
            // working; the holder receives this adapter as its FeedCallback.
            try {
                feedViewHolder.bindItem(pos, helper.itemView, (ViewGroup) helper.itemView.getParent(), item, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void bindFeedPayload(BaseViewHolder helper, BaseFeedBean item, int pos, List payloads) {
        // No payload means a full rebind, as after a plain notifyItemChanged or a diff change.
        if (FollowCommonUtil.isCollectionEmpty(payloads)) {
            bindFeed(helper, item, pos);
            return;
        }

        // Each holder type reacts only to the payload kinds it lists, and non-FeedUpdateType
        // objects are skipped. For example, UPDATE_USER_COLLECT does nothing on a
        // FeedCardViewHolder.
        if (helper instanceof FeedCardViewHolder) {
            FeedCardViewHolder feedCardViewHolder = (FeedCardViewHolder) helper;
            for (Object feedUpdateType : payloads) {
                if (!(feedUpdateType instanceof FeedUpdateType)) {
                    continue;
                }
                switch ((FeedUpdateType) feedUpdateType) {
                    case UPDATE_TWEET:
                        feedCardViewHolder.updateFunctionBtn();
                        break;
                    case UPDATE_AD:
                        feedCardViewHolder.updateDeleteAndWatch();
                        break;
                    // A comment change redraws both the bottom layout and the function buttons.
                    case UPDATE_COMMENT:
                        feedCardViewHolder.updateBottomLayout();
                        feedCardViewHolder.updateFunctionBtn();
                        break;
                    case UPDATE_SHOP_COLLECT:
                    case UPDATE_SPECIAL_COLLECT:
                        feedCardViewHolder.updateCollectBtn();
                }
            }

        } else if (helper instanceof FollowCardViewHolder) {
            FollowCardViewHolder followCardViewHolder = (FollowCardViewHolder) helper;
            for (Object feedUpdateType : payloads) {
                if (!(feedUpdateType instanceof FeedUpdateType)) {
                    continue;
                }
                switch ((FeedUpdateType) feedUpdateType) {
                    case UPDATE_USER_COLLECT:
                        followCardViewHolder.bindCollectButton();
                }
            }

        } else if (helper instanceof FollowCardViewHolder2) {
            // FollowCardViewHolder2 uses the same collect button refresh for both shop and user
            // collect events.
            FollowCardViewHolder2 followCardViewHolder2 = (FollowCardViewHolder2) helper;
            for (Object feedUpdateType : payloads) {
                if (!(feedUpdateType instanceof FeedUpdateType)) {
                    continue;
                }
                switch ((FeedUpdateType) feedUpdateType) {
                    case UPDATE_SHOP_COLLECT:
                    case UPDATE_USER_COLLECT:
                        followCardViewHolder2.updateCollectButton();
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever rows shift.
        return position;
    }

    /**
     * -----------------------------------------------------RecyclerView Part End------------------------------------------
     */
}
