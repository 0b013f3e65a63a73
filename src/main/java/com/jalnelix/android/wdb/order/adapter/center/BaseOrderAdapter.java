/*
 * Drives a mixed list of cards: order cards, headers, an empty state, promo cards and
 * recommendation feed items, each of which reports a card type through CardTypeInterface.
 * getDefItemViewType turns recommendation models into the factory's converted view types and uses
 * the plain card type for everything else. onCreateDefViewHolder builds the holder for that type,
 * and convert/bindCard fill it. The constructor registers the adapter with WDMessager, so
 * coupon-update and negative-feedback events can insert or remove items while the list is shown.
 * isDoubleSpanType decides whether a card spans the full width in grid and staggered layouts.
 */
package com.jalnelix.android.wdb.order.adapter.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.recommend.envelope.NewRedEnvelopeViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.common.recommend.message.CouponCardUpdateEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.adapter.viewholder.EvaArkViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.EvaluatedDetailOrderViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.GuessLikeHeadHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.MoreOrderViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.NewRecommendViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.OpenPushViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.OrderEmptyViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.OrderViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.RecommendShopHeadHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.RecommendViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.ResellViewHolder;
import com.jalnelix.android.wdb.order.adapter.viewholder.VpointInfoViewHolder;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.EvaluateOrdersResponse;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;
import com.jalnelix.android.wdb.order.model.response.VpointInfoResponse;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BaseOrderAdapter extends BaseQuickAdapter {
    /**
     * Types 0, 1 and 2 are the ones removeDefaultCards strips from the list.
     */
    public static final int CARD_TYPE_ZERO = 0;
    public static final int CARD_TYPE_ONE = 1;
    public static final int CARD_TYPE_TWO = 2;
    public static final int CARD_TYPE_THREE = 3;

    /**
     * The card-type constants also serve as RecyclerView view types, because getDefItemViewType
     * returns the card type directly for non-recommendation items.
     */
    public static final int CARD_TYPE_ORDER = 1000; //订单
    public static final int CARD_TYPE_GUESS_LIKE_HEAD = 1001; //猜你喜欢标题样式
    public static final int CARD_TYPE_ORDER_EMPTY = 1002; //订单列表为空
    public static final int CARD_TYPE_VPOINT_INFO = 1003;
    public static final int CARD_TYPE_OPEN_PUSH = 1004; //开启消息推送通知
    public static final int CARD_TYPE_RECOMMEND = 1007;
    public static final int CARD_TYPE_MORE_ORDER = 1008;
    public static final int CARD_TYPE_EVALUATED_DETAIL = 1009; // evaluated order detail card
    @Deprecated
    public static final int CARD_TYPE_LEGACY_EVALUATED = 1010;
    public static final int CARD_TYPE_NEW_RECOMMEND = 1013;
    public static final int CARD_TYPE_RED_ENVELOPE = 1014;
    @Deprecated
    public static final int CARD_TYPE_LEGACY_SHOP = 1015;
    public static final int CARD_TYPE_RECOMMEND_SHOP_HEAD = 1016;
    public static final int CARD_TYPE_RESERVED = 1017;
    @Deprecated
    public static final int CARD_TYPE_LEGACY_RESERVED = 1018;
    public static final int CARD_TYPE_RESELL = 1019;//转卖卡片样式
    public static final int CARD_TYPE_EVA_ARK = 1020;//点评晒图方舟

    public OrderRecommendItemModel recommendItem;

    private int pendingCount;
    private ActionListener actionListener;
    private View.OnClickListener moreClickListener;
    private WdRecyclerView recyclerView;
    /**
     * Creates and binds recommendation holders, and its typeConvert decides which types and models
     * belong to the recommendation feed.
     */
    private RecommendHolderFactory holderFactory;
    private boolean isUpdating;
    private Handler mainHandler;
    boolean initialized;

    public BaseOrderAdapter(WdRecyclerView recyclerView) {
        super();
        try {
            isUpdating = false;
            mainHandler = new Handler(Looper.getMainLooper());
            initialized = true;
            this.recyclerView = recyclerView;
            this.holderFactory = new RecommendHolderFactory();
        } finally {
            // Registration sits in finally, so the @WDSubscribe methods below are hooked up even
            // if the setup above throws.
            WDMessager.getInstance().register(this);
        }
    }

    public interface ActionListener {
        void onAction();
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Recreates the main-thread handler if the field is null.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void replaceData(List<? extends CardTypeInterface> datas) {
        setNewData(datas);
    }

    public void appendData(List<? extends CardTypeInterface> datas) {
        addData(datas);
    }

    /**
     * Finds the last order or evaluated-detail card and inserts after it. For example, card types
     * [1000, 1009, 1001] give index 1, so the new items go in at position 2. If no such card
     * exists, nothing is inserted.
     */
    public void insertAfterLastOrderCard(List<? extends CardTypeInterface> datas) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (isActionableType(mData.get(i).getCardType())) index = i;
        }
        if (index != -1) {
            mData.addAll(index + 1, datas);
            notifyItemRangeInserted(index + 1, datas.size());
        }
    }

    /**
     * Returns true for null or empty data, or when no card is of an actionable type.
     */
    public boolean isOrderCardsEmpty() {
        if (CollectionUtil.isEmpty(mData)) return true;
        for (CardTypeInterface cti : mData) {
            if (isActionableType(cti.getCardType())) return false;
        }
        return true;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        bindCard(baseViewHolder, (CardTypeInterface) o, i);
    }

    protected void bindCard(BaseViewHolder holder, final CardTypeInterface cardType, int position) {
        if (holder == null) {
            return;
        }
        // Recommendation items are recognised by their converted view type and bound by the
        // factory. All other cards fall through to the switch, which reads the raw card type from
        // mData.
        if (holderFactory.typeConvert.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) cardType, false);
            return;
        }
        switch (mData.get(position).getCardType()) {
            case CARD_TYPE_ORDER:
                ((OrderViewHolder) holder).bindOrder((BuyerOrderResponse) cardType, position, this);
                break;
            case CARD_TYPE_GUESS_LIKE_HEAD:
                break;
            case CARD_TYPE_ORDER_EMPTY:
                ((OrderEmptyViewHolder) holder).bind("暂无相关订单～入坑不悔，不入坑亏");
                break;
            case CARD_TYPE_VPOINT_INFO:
                ((VpointInfoViewHolder) holder).bindData((VpointInfoResponse) cardType);
                break;
            case CARD_TYPE_OPEN_PUSH:
                ((OpenPushViewHolder) holder).bind((OpenPushResponse) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_RECOMMEND:
                ((RecommendViewHolder) holder).bind((RecommendItemListModel) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_MORE_ORDER:
                ((MoreOrderViewHolder) holder).setMoreClickListener(moreClickListener);
                break;
            case BaseOrderAdapter.CARD_TYPE_EVALUATED_DETAIL:
                ((EvaluatedDetailOrderViewHolder) holder).bind((EvaluateOrdersResponse.CommentOrder) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_NEW_RECOMMEND:
                ((NewRecommendViewHolder) holder).bind((RecommendItemListModel) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_RED_ENVELOPE:
                // A hidden red-envelope card is removed on a posted runnable, after the current
                // bind and layout pass, because changing the data and notifying during a layout
                // pass makes RecyclerView throw. Any exception in the runnable, such as a position
                // of -1, is swallowed.
                if (holder.itemView.getVisibility() == View.GONE) {
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mData.remove(holder.getLayoutPosition());
                                notifyDataSetChanged();
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
                break;
            case BaseOrderAdapter.CARD_TYPE_RECOMMEND_SHOP_HEAD:
                ((RecommendShopHeadHolder) holder).bind((RecommendItemListModel) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_RESELL:
                ((ResellViewHolder) holder).bindData((ResellShowResponse) cardType);
                break;
            case BaseOrderAdapter.CARD_TYPE_EVA_ARK:
                ((EvaArkViewHolder) holder).bind((ResellShowResponse) cardType);
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // Recommendation view types are built by the factory with the "wd_order" source tag.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            holder = holderFactory.getViewHolder(viewType, parent, mLayoutInflater, "wd_order");
            return holder;
        } else {
            // A view type that no case matches leaves holder null.
            switch (viewType) {
                case CARD_TYPE_ORDER:
                    holder = new OrderViewHolder(getItemView(R.layout.wdb_order_item_list_order, parent));
                    break;
                case CARD_TYPE_GUESS_LIKE_HEAD:
                    holder = new GuessLikeHeadHolder(getItemView(R.layout.wdb_order_item_guess_like_header, parent));
                    break;
                case CARD_TYPE_ORDER_EMPTY:
                    holder = new OrderEmptyViewHolder(getItemView(R.layout.wdb_order_view_empty, parent));
                    break;
                case CARD_TYPE_VPOINT_INFO:
                    holder = new VpointInfoViewHolder(getItemView(R.layout.wdb_order_item_point_info, parent));
                    break;
                case CARD_TYPE_OPEN_PUSH:
                    holder = new OpenPushViewHolder(getItemView(R.layout.wdb_order_item_open_push, parent), new OpenPushViewHolder.PushRemovedListener() {
                        @Override
                        public void onRemoved(OpenPushResponse model, Context context, int position) {
                            // The open-push card is removed only when the list is not computing a
                            // layout and is not scrolling; otherwise the callback does nothing and
                            // the card stays.
                            if (recyclerView != null && recyclerView.getContentView() != null && !((ReportRecycleView) recyclerView.getContentView()).isComputingLayout()
                                    && ((ReportRecycleView) recyclerView.getContentView()).getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                BaseOrderAdapter.this.getData().remove(model);
                                // A position of -1 triggers a full refresh. Otherwise an
                                // item-removed notification is sent first, followed by a full
                                // refresh.
                                if (position == -1) {
                                    BaseOrderAdapter.this.notifyDataSetChanged();
                                } else {
                                    notifyItemRemoved(position);
                                    BaseOrderAdapter.this.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    break;
                case BaseOrderAdapter.CARD_TYPE_RECOMMEND:
                    holder = new RecommendViewHolder(getItemView(R.layout.wdb_order_item_recommend, parent),
                            new RecommendViewHolder.ItemRemovedListener() {
                                @Override
                                public void onItemRemoved(RecommendItemListModel model, int position) {
                                    // Unlike the open-push callback, recommendation removal runs
                                    // without checking layout or scroll state.
                                    BaseOrderAdapter.this.getData().remove(model);
                                    if (position == -1) {
                                        BaseOrderAdapter.this.notifyDataSetChanged();
                                    } else {
                                        notifyItemRemoved(position);
                                        BaseOrderAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                    break;
                case BaseOrderAdapter.CARD_TYPE_MORE_ORDER:
                    holder = new MoreOrderViewHolder(getItemView(R.layout.wdb_order_item_more_order, parent));
                    break;
                case BaseOrderAdapter.CARD_TYPE_EVALUATED_DETAIL:
                    holder = new EvaluatedDetailOrderViewHolder(getItemView(R.layout.wdb_order_item_evalute_order_detail, parent));
                    break;
                case BaseOrderAdapter.CARD_TYPE_NEW_RECOMMEND:
                    holder = new NewRecommendViewHolder(getItemView(R.layout.wdb_order_item_new_recommend, parent),
                            new NewRecommendViewHolder.ItemRemovedListener() {
                                @Override
                                public void onItemRemoved(RecommendItemListModel model, int position) {
                                    BaseOrderAdapter.this.getData().remove(model);
                                    if (position == -1) {
                                        BaseOrderAdapter.this.notifyDataSetChanged();
                                    } else {
                                        notifyItemRemoved(position);
                                        BaseOrderAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                    break;
                case BaseOrderAdapter.CARD_TYPE_RED_ENVELOPE:
                    // The red-envelope holder is built by its own class from the parent and
                    // inflater rather than from an order layout, and is loaded with the "iwd" tag.
                    holder = new NewRedEnvelopeViewHolder(parent, mLayoutInflater);
                    ((NewRedEnvelopeViewHolder) holder).load("iwd", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (recyclerView != null) {
                                // Snapping to the start makes the target item stop at the top of
                                // the list.
                                RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(v.getContext()) {
                                    @Override
                                    protected int getVerticalSnapPreference() {
                                        return SNAP_TO_START;
                                    }
                                };
                                // Targets the item two after the guess-like header. If there is no
                                // header, -1 + 2 sends the scroll to position 1.
                                scroller.setTargetPosition(findGuessLikeHeadPosition() + 2);
                                ((ReportRecycleView) recyclerView.getContentView()).getLayoutManager().startSmoothScroll(scroller);
                            }
                        }
                    });
                    break;
                case CARD_TYPE_RECOMMEND_SHOP_HEAD:
                    holder = new RecommendShopHeadHolder(getItemView(R.layout.wdb_order_item_recommend_shop_head, parent));
                    break;
                case CARD_TYPE_RESELL:
                    holder = new ResellViewHolder(getItemView(R.layout.wdb_order_resell_layout, parent));
                    break;
                case CARD_TYPE_EVA_ARK:
                    holder = new EvaArkViewHolder(getItemView(R.layout.wdb_order_eva_ark_layout, parent));
                    break;
            }
            return holder;
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Only RecommendItemModel items that the converter accepts get a converted type; every
        // other item's card type is its view type.
        if (mData.get(position) instanceof RecommendItemModel &&
                holderFactory.typeConvert.isRecommendType(mData.get(position))) {

            return holderFactory.typeConvert.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        } else {
            return mData.get(position).getCardType();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a grid, double-span types take 2 spans, which fills a row when the grid has 2
        // columns; the red envelope, reserved and recommendation feed items take 1.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    return isDoubleSpanType(type) ? 2 : 1;
                }
            });
        }
    }

    /**
     * 如果新增了单列展示样式类型，需做此处处理
     */
    public boolean isDoubleSpanType(int type) {
        // Recommendation feed items, red-envelope cards and reserved cards take a single column;
        // every other type spans the full width.
        if (holderFactory.typeConvert.isRecommendConvertType(type))
            return false;

        switch (type) {
            case BaseOrderAdapter.CARD_TYPE_RED_ENVELOPE:
            case BaseOrderAdapter.CARD_TYPE_RESERVED:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Applies the same span rule in staggered grids through the full-span flag. The flag is
        // set on every attach because recycled holders keep the params from their last use.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (isDoubleSpanType(holder.getItemViewType())) {
                p.setFullSpan(true);
            } else {
                p.setFullSpan(false);
            }
        }
    }

    public void removeDefaultCards() {
        List<CardTypeInterface> pendingRemove = new ArrayList<>();
        for (CardTypeInterface cti : mData) {
            // Matches are collected first and removed afterwards, so mData is not changed while
            // the loop iterates over it.
            if (cti.getCardType() == CARD_TYPE_ZERO ||
                    cti.getCardType() == CARD_TYPE_TWO ||
                    cti.getCardType() == CARD_TYPE_ONE) {
                pendingRemove.add(cti);
            }
        }
        mData.removeAll(pendingRemove);
        notifyDataSetChanged();
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Returns the index of the first guess-like header, or -1 if there is none.
     */
    public int findGuessLikeHeadPosition() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getCardType() == CARD_TYPE_GUESS_LIKE_HEAD) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Order and evaluated-detail cards are the types that insertAfterLastOrderCard and
     * isOrderCardsEmpty treat as order cards.
     */
    public boolean isActionableType(int cardType) {
        return cardType == CARD_TYPE_ORDER || cardType == CARD_TYPE_EVALUATED_DETAIL;
    }

    @WDSubscribe(route = "coupon_card_update")
    public void updateCouponCard(WDMessage argu) {
        CouponCardUpdateEvent couponEvent = (CouponCardUpdateEvent) argu.getValue();
        // The bus is global, so events are handled only when the event's activity reference is
        // this adapter's context object.
        if (couponEvent.activityRef.get() != mContext) return;
        RecommendItemModel recommendItemClicked = couponEvent.recommendItemClicked;
        RecommendResp.ItemCouponCard itemCouponCard = couponEvent.itemCouponCard;
        // Builds a new recommendation item carrying the coupon card from the event.
        final OrderRecommendItemModel orderRecommendItemModel = new OrderRecommendItemModel();
        orderRecommendItemModel.viewType = 10007;
        orderRecommendItemModel.itemCouponCard = itemCouponCard;
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i) != recommendItemClicked) {
                continue;
            }
            // The pre-increment places the coupon card right after the clicked item and notifies
            // at that index; for example, a click at 4 inserts at 5. After inserting, the scroll
            // listener is forced to report, and the loop stops at the first match. If the clicked
            // item is not in the list, nothing is inserted.
            getData().add(++i, orderRecommendItemModel);
            notifyItemInserted(i);
            if (recyclerView != null) {
                recyclerView.getOnScrollListener().callReportForce();
            }
            break;
        }

    }

    /**
     * 略过指定商品的回调函数
     */
    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage negativeEvent) {
        CommodityNegativeEvent event = (CommodityNegativeEvent) negativeEvent.getValue();
        String activityString = event.activityString;
        String itemId = event.itemId;
        // Events whose activityString does not equal mContext.toString() are ignored, and so are
        // events with an empty string.
        if (TextUtils.isEmpty(activityString) || !activityString.equals(mContext.toString())) return;
        // Removing through the iterator avoids a ConcurrentModificationException. Only the first
        // OrderRecommendItemModel whose non-empty itemId equals the event's itemId is removed,
        // followed by a full refresh.
        Iterator<CardTypeInterface> iterator = getData().iterator();
        while (iterator.hasNext()) {
            CardTypeInterface next = iterator.next();
            if (!(next instanceof OrderRecommendItemModel)) {
                continue;
            }
            OrderRecommendItemModel item = (OrderRecommendItemModel) next;
            if (TextUtils.isEmpty(item.itemId) || !(item.itemId).equals(itemId)) {
                continue;
            }
            iterator.remove();
            notifyDataSetChanged();
            return;
        }
    }
}
