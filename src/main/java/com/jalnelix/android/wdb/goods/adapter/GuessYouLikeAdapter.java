/*
 * Drives the two-column staggered "guess you like" list of a goods detail page, paging
 * recommendations from WarLockTradeService into one list of RecommendItemModel rows.
 * fetchRecommendItems sends the request for the current page, and its success handler advances
 * page, records that page in latestItems, appends its rows and sets loaded again. Further pages
 * are requested from three places: an upward fling on the last row, binding the first row of the
 * latest page, and binding the loading card. Each of these is guarded by loaded and noMoreData.
 * Messages routed through WDMessager insert coupon cards after a clicked item and remove items
 * given negative feedback, and both handlers ignore events that belong to another activity.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.common.recommend.message.CouponCardUpdateEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity;
import com.jalnelix.android.wdb.goods.widget.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuessYouLikeAdapter
        extends DelegateAdapter.Adapter {
    /**
     * Set once a response brings a null or empty page; from then on no paging trigger sends
     * another request.
     */
    public boolean                     noMoreData  = false;
    /**
     * Last position bound; the fling handler compares it with the last index to tell whether the
     * list is at its end.
     */
    private int                        currentPosition;
    RecyclerView recyclerView;
    private GestureDetectorCompat gestureDetector;
    private RecommendHolderFactory     holderFactory;
    /**
     * Every row shown: recommendations plus card rows such as title (101), loading (104), bottom
     * text (105) and coupon cards.
     */
    private List<RecommendItemModel>   items       = new ArrayList<>();
    /**
     * Items of the most recent response; their count fixes the position in items where the
     * next-page prefetch fires.
     */
    private List<RecommendItemModel>   latestItems = new ArrayList<>();
    /**
     * Page number for the next request, starting at 1 and raised by one after each successful
     * response.
     */
    private int     page;
    /**
     * Ids and query of the last request, reused by the paging triggers, which pass them back in.
     */
    private String  itemId       = "";
    private String  sellerId     = "";
    private String  query;
    /**
     * False while a request is in flight, so the paging triggers cannot send duplicates; set true
     * again when the response has been handled.
     */
    private boolean loaded       = false;
    /**
     * True after a loading card has been bound; the failure handler checks it before asking the
     * title adapter to change its state card.
     */
    private boolean loadingVisible = false;
    /**
     * Title adapter told to show its state card; the fling handler and the success handler call it
     * without a null check, so it has to be set before paging starts.
     */
    private RecommendTitleAdapter2 callback;
    private GoodsDetailActivity    activity;

    /**
     * Registration with WDMessager sits in finally, so the subscriber methods receive events even
     * when no RecyclerView is given or setup throws. With a view, a gesture detector on the
     * application context watches its touches for flings.
     */
    public GuessYouLikeAdapter(ReportRecycleView recyclerView, final GoodsDetailActivity activity) {
        try {
            page = 1;
            holderFactory = new RecommendHolderFactory();
            if (null != recyclerView) {
                this.recyclerView = recyclerView;
                this.activity = activity;
                gestureDetector = new GestureDetectorCompat(AppUtil.getAppContext(),
                        new GestureDetector.OnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public void onShowPress(MotionEvent e) {
                            }

                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                return false;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                // 在最后一项上快速上滑时加载下一页
                                if (velocityY < -400 && currentPosition == items.size() - 1 && !noMoreData && loaded) {
                                    // velocityY below -400 is a fast upward fling, since Android
                                    // reports upward motion as negative velocity; loaded blocks a
                                    // second request while one is pending. addStateCard is called
                                    // before the fetch goes out.
                                    callback.addStateCard();
                                    fetchRecommendItems(itemId, sellerId, query, null);
                                }
                                return false;
                            }
                        });

                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The detector returns what the listener returns, which is false in every
                        // callback here, so the touch still reaches the RecyclerView's own
                        // handling.
                        return gestureDetector.onTouchEvent(event);
                    }
                };
                this.recyclerView.setOnTouchListener(onTouchListener);
            }
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public GuessYouLikeAdapter() {
        this(null, null);
        WDMessager.getInstance().register(this);
    }

    public void setCallback(RecommendTitleAdapter2 callback) {
        this.callback = callback;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Two columns, laid out by vlayout's staggered grid helper within the delegate adapter.
        return new StaggeredGridLayoutHelper(2);
    }

    @Override
    public int getItemViewType(int position) {
        // Recommendation items map their own viewType through the holder factory's converter;
        // other rows, such as title 101 or loading 104, use cardType as is.
        if (items.get(position) instanceof RecommendItemModel &&
                holderFactory.typeConvert.isRecommendType(items.get(position))) {
            return holderFactory.typeConvert.typeConvert(((RecommendItemModel) items.get(position)).viewType);
        }
        return items.get(position).cardType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Converted recommendation types are built by the factory with the item_detail source; the
        // card types are matched below, and any other type falls back to a staggered
        // recommendation holder.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()),
                    "item_detail");
        }
        switch (viewType) {
            case 101:
                return new RecommendTitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wdb_goods_module_recommend_title, parent, false));
            case 104:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wdb_goods_autoloading_view, parent, false));
            case 105:
                return new BottomTextViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wdb_goods_bottom_text, parent, false));

            default:
                return new StaggeredRecommendV1ViewHolder(parent, LayoutInflater.from(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.currentPosition = position;
        // Prefetch fires when the first row of the latest page is bound. Example: 30 rows with a
        // latest page of 10 fire at position 20, ten rows before the end.
        if (!noMoreData && position == items.size() - latestItems.size() && loaded) {
            fetchRecommendItems(itemId, sellerId, query, null);
        }
        // Recommendation rows are filled entirely by the factory and skip the card handling below.
        if (holderFactory.typeConvert.isRecommendConvertType(getItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, items.get(position), true);
            return;
        }
        // Only loading and title cards need binding; bottom-text rows (105) have nothing to fill.
        switch (items.get(position).cardType) {
            case 104:
                loadingVisible = true;
                bindLoadingView(holder);
                break;
            case 101:
                bindTitleView(holder, position, items.get(position));
                break;
        }

    }

    // 底部加载中视图
    private void bindLoadingView(RecyclerView.ViewHolder holder) {
        LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
        ImageView loadProgress = viewHolder.loadProgress;
        // A fresh DefaultLoadingAnimation is bound, reset and started on every bind of the loading
        // card.
        ILoadingAnimation loadingAnimation = new DefaultLoadingAnimation(AppUtil.getAppContext());
        loadingAnimation.bind(loadProgress);
        loadProgress.setVisibility(View.VISIBLE);
        loadingAnimation.reset();
        loadingAnimation.start();
        // Binding the loading card also asks for the next page when none is pending, so reaching
        // the card keeps paging going even if the earlier triggers did not fire.
        if (!noMoreData && loaded) {
            fetchRecommendItems(itemId, sellerId, query, null);
        }
    }

    private void bindTitleView(RecyclerView.ViewHolder holder, int position, RecommendItemModel recommendItemModel) {
        RecommendTitleViewHolder viewHolder = (RecommendTitleViewHolder) holder;
        WDImageView titleImage = viewHolder.titleImage;
        // With no background image URL the whole title row is hidden.
        if (TextUtils.isEmpty(recommendItemModel.titleBackgroudPicUrl)) {
            viewHolder.itemView.setVisibility(View.GONE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // The aspect ratio comes from WdImageUrl reading the image URL path, with 5.0F passed
            // to it.
            titleImage.setAspectRatio(WdImageUrl.from(recommendItemModel.titleBackgroudPicUrl).getRatioInPath(5.0F));
            titleImage.load(recommendItemModel.titleBackgroudPicUrl);
            // Both branches use MATCH_PARENT by WRAP_CONTENT (-1, -2). Only the title at position
            // 0 gets 8dp top and 6dp bottom margins; other positions get fresh params without
            // margins, which also clears margins left on a recycled position-0 holder.
            if (position != 0) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                viewHolder.titleContainer.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8.0F), 0,
                        AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 6.0F));
                viewHolder.titleContainer.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public RecommendItemModel getItem(int pos) {
        // Like List.get, throws for positions outside items.
        return this.items.get(pos);
    }

    public <T extends RecommendItemModel> void addItems(List<T> models) {
        // Null or empty lists are ignored.
        if (models == null || models.isEmpty()) {
            return;
        }
        // Images of all models are prefetched, but only rows the factory keeps are appended. start
        // is read before the append so the range notification covers exactly the added rows, which
        // may be zero.
        RecommendUtil.preFetchImages(models);
        int start = items.size();
        items.addAll(this.holderFactory.filterUnknownItem(models));
        notifyItemRangeInserted(start, items.size() - start);
    }

    public <T extends RecommendItemModel> void setItems(List<T> items) {
        // Replaces every row; a null or empty argument leaves the current rows in place instead of
        // clearing them.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.clear();
        this.items.addAll(this.holderFactory.filterUnknownItem(items));
        notifyDataSetChanged();
    }

    /**
     * Requests the page held in page. loadCallback, when given, is told when the first page
     * arrives or fails; the paging triggers pass null.
     */
    public void fetchRecommendItems(String itemId, String sellerId, String query,
                                    final GuessYouLikeCallback loadCallback) {
        if (page == 1) {
            // On the first page old rows are dropped here without notifying observers; the
            // response's range insert starts at 0.
            items.clear();
        }
        // From here until a response is handled, the fling and bind triggers stay off.
        loaded = false;
        this.itemId = itemId;
        this.sellerId = sellerId;
        this.query = query;
        // source is item_detail, the same source the holder factory is given in
        // onCreateViewHolder.
        GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
        guessYouLikeReq.source = "item_detail";
        guessYouLikeReq.page = page;
        Map<String, Object> params = new HashMap<>();
        params.put("isDeleted", false);
        params.put("itemId", itemId);
        params.put("sellerId", sellerId);
        // query is sent only when non-empty; the other three keys are always sent.
        if (!TextUtils.isEmpty(this.query)) {
            params.put("query", query);
        }
        guessYouLikeReq.params = params;
        // This local is also named callback and hides the title-adapter field, so the handlers
        // reach that field as GuessYouLikeAdapter.this.callback.
        ThorCallback<RecommendResp> callback = new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RecommendResp recommendResp) {
                handleSuccess(thorStatus, recommendResp);
            }

            public void handleSuccess(ThorStatus thorStatus, RecommendResp recommendResp) {
                // These limits are static on StaggeredRecommendV1ViewHolder, so every such holder
                // in the process sees the values from the latest response.
                StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = recommendResp.showSimilarItemsTime;
                StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = recommendResp.showSimilarMaxTime;
                // page rises before the check below, so page == 2 means the first page has just
                // arrived.
                page += 1;
                latestItems = recommendResp.items;
                if (null != loadCallback && page == 2) {
                    loadCallback.onFirstPageLoaded(recommendResp);
                }
                // A null or empty page ends paging for this adapter.
                noMoreData = recommendResp.items == null || recommendResp.items.size() == 0;
                // When rows exist and the title adapter reports its row 0 as the loading type 104,
                // it is asked to change its state card before the new rows are appended.
                if (items.size() > 0 && 104 == GuessYouLikeAdapter.this.callback.getItemViewType(0)) {
                    loadingVisible = false;
                    GuessYouLikeAdapter.this.callback.addStateCard();
                }
                addItems(recommendResp.items);
                loaded = true;
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed first page with a loadCallback goes to onLoadFailed and loaded stays
                // false on that branch. Otherwise the state card is updated if a loading card was
                // shown, and paging is allowed again with page unchanged, so the same page is
                // requested next time.
                if (null != loadCallback && page == 1) {
                    loadCallback.onLoadFailed();
                } else {
                    if (loadingVisible && items.size() > 0 && 104 == GuessYouLikeAdapter.this.callback.getItemViewType(0)) {
                        loadingVisible = false;
                        GuessYouLikeAdapter.this.callback.addStateCard();
                    }
                    loaded = true;
                }
            }
        };
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(guessYouLikeReq, callback);
    }

    /**
     * 在被点击的商品后插入优惠券卡片
     */
    @WDSubscribe(route = "coupon_card_update")
    public void updateCouponCard(WDMessage message) {
        // 只处理当前页面发出的事件
        CouponCardUpdateEvent couponCardUpdateEvent = (CouponCardUpdateEvent) message.getValue();
        // The event's activity reference is compared by identity with this adapter's activity.
        if (couponCardUpdateEvent.activityRef.get() != activity) {
            return;
        }

        boolean doCallback = false;
        int      positionInfo = 0;
        RecommendItemModel itemClicked  = couponCardUpdateEvent.recommendItemClicked;
        RecommendResp.ItemCouponCard itemCouponCard = couponCardUpdateEvent.itemCouponCard;

        // The card row uses viewType 10007 and carries the event's coupon data.
        RecommendItemModel recommendCardItem = new RecommendItemModel();
        recommendCardItem.viewType = 10007;
        recommendCardItem.itemCouponCard = itemCouponCard;
        // The clicked item is found by identity, not equality, and the card is inserted after its
        // first occurrence only.
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index) == itemClicked) {
                doCallback = true;
                items.add(index + 1, recommendCardItem);
                positionInfo = index + 1;
                break;
            }
        }
        // When the clicked item heads the latest page the card is added there too, so the prefetch
        // position stays put. Example: 30 rows with a latest page of 10 fire at 20; after
        // inserting, 31 rows minus 11 still gives 20.
        if (latestItems != null && latestItems.size() > 0 && latestItems.get(0) == itemClicked) {
            latestItems.add(1, recommendCardItem);
        }

        // Nothing is notified or reported when the clicked item is no longer in the list.
        if (doCallback) {
            notifyItemInserted(positionInfo);
            if (null != activity) {
                activity.callReport();
            }
        }
    }

    /**
     * 移除负反馈的商品
     */
    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage message) {
        // 只处理当前页面发出的事件
        CommodityNegativeEvent event = (CommodityNegativeEvent) message.getValue();
        String activityString = event.activityString;
        String itemIdStr = event.itemId;
        // The event names its activity by toString(), compared here with this adapter's activity's
        // toString().
        if (TextUtils.isEmpty(activityString) || !activityString.equals(activity.toString())) {
            return;
        }

        // The iterator allows removal during the scan; only the first row whose non-empty itemId
        // matches is removed, followed by a full refresh.
        Iterator<RecommendItemModel> iterator = items.iterator();
        while (iterator.hasNext()) {
            RecommendItemModel item = iterator.next();
            if (!TextUtils.isEmpty(item.itemId) && item.itemId.equals(itemIdStr)) {
                iterator.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Holds the progress image that bindLoadingView animates.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ImageView loadProgress;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadProgress = itemView.findViewById(R.id.load_progress);
        }
    }

    /**
     * The layout root has to be a LinearLayout, since itemView is cast to one as titleContainer.
     */
    public static final class RecommendTitleViewHolder extends RecyclerView.ViewHolder {

        public WDImageView   titleImage;
        public LinearLayout titleContainer;

        public RecommendTitleViewHolder(View itemView) {
            super(itemView);
            titleImage = itemView.findViewById(R.id.iv_recommend_tilte);
            titleContainer = (LinearLayout) itemView;
        }
    }

    /**
     * Static bottom text row; onBindViewHolder binds nothing for it.
     */
    public static final class BottomTextViewHolder extends RecyclerView.ViewHolder {

        public BottomTextViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Passed to fetchRecommendItems: onFirstPageLoaded runs after page 1 succeeds, and
     * onLoadFailed after page 1 fails.
     */
    public interface GuessYouLikeCallback {
        void onFirstPageLoaded(RecommendResp response);

        void onLoadFailed();
    }
}
