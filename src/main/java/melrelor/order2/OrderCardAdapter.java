/*
 * Drives a mixed RecyclerView list whose items all implement CardTypeInterface. The cards are
 * orders, evaluate-orders, headers, an empty view, points, a push prompt, recommend cards, a red
 * envelope and resell cards. Each card type also serves as its view type, except recommend items
 * that RecommendHolderFactory's converter recognises, which get a converted type and factory-built
 * holders. onCreateDefViewHolder and bindItem switch on the same constants, so a new type needs a
 * case in each. Most types span the full width in grid and staggered layouts. Two WDMessager
 * routes, handled only for this adapter's own context, insert a coupon card after a clicked
 * recommend item and remove a commodity marked negative.
 */
package melrelor.order2;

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

import melrelor.order.holder.BuyerOrderViewHolder;
import melrelor.order.holder.BlankViewHolder;
import melrelor.order.holder.EmptyViewHolder;
import melrelor.order.holder.EvaluateOrderViewHolder;
import melrelor.order.holder.ItemClickViewHolder;
import melrelor.order.holder.OpenPushViewHolder;
import melrelor.order.holder.RecommendCardViewHolder;
import melrelor.order.holder.RecommendItemHolder;
import melrelor.order.holder.RecommendShopHolder;
import melrelor.order.holder.ResellHolder;
import melrelor.order.holder.ResellShowViewHolder;
import melrelor.order.holder.VpointHolder;

public class OrderCardAdapter extends BaseQuickAdapter<CardTypeInterface> {
    /**
     * removePlaceholders drops A, B and C from the list but leaves D in place.
     */
    public static final int TYPE_PLACEHOLDER_A = 0;//占位类型
    public static final int TYPE_PLACEHOLDER_B = 1;
    public static final int TYPE_PLACEHOLDER_C = 2;
    public static final int TYPE_PLACEHOLDER_D = 3;
    /**
     * TYPE_ORDER and TYPE_EVALUATE_ORDER are the two types isOrderCardType accepts, which drives
     * hasNoOrders and insertAfterOrders.
     */
    public static final int TYPE_ORDER = 1000;//订单
    public static final int TYPE_GUESS_LIKE_HEADER = 1001;//猜你喜欢标题
    public static final int TYPE_EMPTY = 1002;//空view
    public static final int TYPE_POINT_INFO = 1003;//薇点显示
    public static final int TYPE_OPEN_PUSH = 1004;//开启推送
    public static final int TYPE_RECOMMEND = 1007;//推荐卡片
    public static final int TYPE_MORE_ORDER = 1008;//查看更多订单
    public static final int TYPE_EVALUATE_ORDER = 1009;//可评价订单
    @Deprecated public static final int TYPE_DEPRECATED_1010 = 1010;
    public static final int TYPE_NEW_RECOMMEND = 1013;//新推荐卡片
    public static final int TYPE_RED_ENVELOPE = 1014;//红包
    @Deprecated public static final int TYPE_DEPRECATED_1015 = 1015;
    public static final int TYPE_RECOMMEND_SHOP_HEAD = 1016;//推荐店铺标题
    public static final int TYPE_SPACER = 1017;
    @Deprecated public static final int TYPE_DEPRECATED_1018 = 1018;
    public static final int TYPE_RESELL = 1019;
    public static final int TYPE_EVA_ARK = 1020;

    /**
     * Wrapper whose content view is cast to ReportRecycleView for scroll state, layout checks and
     * smooth scrolling; the push and red-envelope handlers check it for null.
     */
    private WdRecyclerView recyclerView;
    boolean ready;
    private View.OnClickListener moreClickListener;
    public OrderRecommendItemModel recommendItem;
    private Handler mainHandler;
    private int lastPosition;
    private boolean loading = false;
    /**
     * Optional. The confirm and close flows check it for null before calling onEmpty.
     */
    private EmptyListener emptyListener;//为空监听器

    /**
     * Supplies type conversion, holders and data binding for server-driven recommend items.
     * getDefItemViewType, onCreateDefViewHolder, bindItem and isFullSpanType all consult it.
     */
    private RecommendHolderFactory holderFactory;

    /**
     * Creates the main-thread handler and the recommend factory and keeps the wrapper view.
     * Registration with WDMessager sits in finally, so the subscribed methods below receive
     * messages even if an earlier step throws.
     */
    public OrderCardAdapter(WdRecyclerView recyclerView) {
        try {
            loading = false;
            mainHandler = new Handler(Looper.getMainLooper());
            ready = true;
            this.recyclerView = recyclerView;
            holderFactory = new RecommendHolderFactory();
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public EmptyListener getEmptyListener() {
        return emptyListener;
    }

    public void setEmptyListener(EmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    /**
     * Every bind goes to bindItem, which subclasses override to swap in their own order holder.
     */
    @Override protected void convert(BaseViewHolder helper, CardTypeInterface item, int position) {
        bindItem(helper,item, position);
    }

    /**
     * Returns a Handler on the main looper, creating one first if the field is null.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * The unchecked cast lets a list of any CardTypeInterface subtype replace the whole data set
     * through setNewData.
     */
    public void replaceItems(List<? extends CardTypeInterface> newItems) {
        setNewData((List<CardTypeInterface>) newItems);
    }

    public void addItems(List<? extends CardTypeInterface> items) {
        addData((List<CardTypeInterface>) items);
    }

    /**
     * Inserts items right after the last order or evaluate-order card. Example: types [1000, 1009,
     * 1001] give index 1, so items go in at 2 and a range insert of items.size() is notified. With
     * no order cards, nothing is inserted.
     */
    public void insertAfterOrders(List<? extends CardTypeInterface> items) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (isOrderCardType(mData.get(i).getCardType())) {
                index = i;
            }
        }
        if (index != -1) {
            mData.addAll(index + 1, items);
            notifyItemRangeInserted(index + 1, items.size());
        }
    }

    /**
     * 判断订单列表是否是空的
     */
    public boolean hasNoOrders() {
        // True for null or empty data. Also true when no card is an order or evaluate-order card,
        // so a list of only headers, recommend or empty cards still counts as having no orders.
        if (CollectionUtil.isEmpty(mData)) {
            return true;
        }
        for (CardTypeInterface cardType : mData) {
            if (isOrderCardType(cardType.getCardType())) {
                return false;
            }
        }
        return true;
    }

    protected void bindItem(final BaseViewHolder holder, final CardTypeInterface item, int position) {
        if (holder == null) {
            return;
        }
        // Recommend items are tested first through their converted view type, so the factory binds
        // them and they never reach the card-type switch.
        if (holderFactory.typeConvert.isRecommendConvertType(getDefItemViewType(position))) {
            @SuppressWarnings("unchecked") BaseRecommendViewHolder recommendHolder = (BaseRecommendViewHolder) holder;
            holderFactory.setData(recommendHolder, (RecommendItemModel) item, false);
            return;
        }
        // Switches on the stored card type. Each cast assumes onCreateDefViewHolder built the
        // matching holder for that type. Types without a case, such as the spacer and
        // placeholders, get no binding.
        switch (mData.get(position).getCardType()) {
            case TYPE_ORDER:
                ((BuyerOrderViewHolder) holder).bind((BuyerOrderResponse) item, position, this);
                break;
            case TYPE_POINT_INFO:
                ((VpointHolder) holder).bindVpoint((VpointInfoResponse) item);
                break;
            case TYPE_RECOMMEND: {
                RecommendItemHolder recommendHolder = (RecommendItemHolder) holder;
                recommendHolder.bindItems((RecommendItemListModel) item);
            }
            break;
            case TYPE_NEW_RECOMMEND: {
                RecommendCardViewHolder recommendHolder = (RecommendCardViewHolder) holder;
                recommendHolder.bindItems((RecommendItemListModel) item);
            }
            break;
            case TYPE_GUESS_LIKE_HEADER:
                //nothing to do
                break;
            case TYPE_EMPTY:
                ((EmptyViewHolder) holder).showEmpty("暂无相关订单～入坑不悔，不入坑亏");
                break;
            case TYPE_MORE_ORDER:
                ((ItemClickViewHolder) holder).setClickListener(moreClickListener);
                break;
            case TYPE_OPEN_PUSH:
                ((OpenPushViewHolder) holder).bind((OpenPushResponse) item);
                break;
            case TYPE_RECOMMEND_SHOP_HEAD:
                ((RecommendShopHolder) holder).bindShops((RecommendItemListModel) item);
                break;
            case TYPE_RED_ENVELOPE:
                //不可见时移除这个view
                if (holder.itemView.getVisibility() == View.GONE) {
                    // The removal is posted so it runs after the current layout pass, because
                    // RecyclerView rejects data changes while computing layout. The position is
                    // read when the runnable runs, and any exception, such as a stale position out
                    // of range, is caught and ignored.
                    holder.itemView.post(new Runnable() {
                        @Override public void run() {
                            try {
                                mData.remove(holder.getLayoutPosition());
                                notifyDataSetChanged();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                break;
            case TYPE_EVALUATE_ORDER:
                ((EvaluateOrderViewHolder) holder).bindOrder((EvaluateOrdersResponse.CommentOrder) item);
                break;
            case TYPE_RESELL:
                ((ResellHolder) holder).bindResell((ResellShowResponse) item);
                break;
            case TYPE_EVA_ARK:
                ((ResellShowViewHolder) holder).bind((ResellShowResponse) item);
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        // Converted recommend view types are built by the factory, which is passed the inflater
        // and the page tag wd_order.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, mLayoutInflater, "wd_order");
        }
        switch (viewType) {
            case TYPE_ORDER:
                return new BuyerOrderViewHolder(
                    getItemView(R.layout.wdb_order_item_list_order, parent)
                );
            case TYPE_RECOMMEND:
                return new RecommendItemHolder(
                    getItemView(R.layout.wdb_order_item_recommend, parent),
                    new RecommendItemHolder.CloseListener() {
                        @Override public void onClose(RecommendItemListModel model, int position) {

                            // Removes the card by object. With position -1 only a full refresh
                            // runs; with a known position a removal notice is sent and then a full
                            // refresh as well.
                            getData().remove(model);
                            if (position == -1) {
                                notifyDataSetChanged();
                            } else {
                                notifyItemRemoved(position);
                                notifyDataSetChanged();
                            }
                        }
                    }
                );
            case TYPE_NEW_RECOMMEND:
                return new RecommendCardViewHolder(
                    getItemView(R.layout.wdb_order_item_new_recommend, parent),
                    new RecommendCardViewHolder.OnCloseListener() {
                        @Override
                        public void onClose(RecommendItemListModel model, int position) {
                            getData().remove(model);
                            if (position == -1) {
                                notifyDataSetChanged();
                            } else {
                                notifyItemRemoved(position);
                                notifyDataSetChanged();
                            }
                        }
                    }
                );
            case TYPE_EMPTY:
                return new EmptyViewHolder(getItemView(R.layout.wdb_order_view_empty, parent));
            case TYPE_POINT_INFO:
                return new VpointHolder(getItemView(R.layout.wdb_order_item_point_info, parent));
            case TYPE_GUESS_LIKE_HEADER:
                return new BlankViewHolder(
                    getItemView(R.layout.wdb_order_item_guess_like_header, parent)
                );
            case TYPE_MORE_ORDER:
                return new ItemClickViewHolder(
                    getItemView(R.layout.wdb_order_item_more_order, parent)
                );
            case TYPE_OPEN_PUSH:
                return new OpenPushViewHolder(
                    getItemView(R.layout.wdb_order_item_open_push, parent),
                    new OpenPushViewHolder.OnPushActionListener() {
                        @Override
                        public void onAction(OpenPushResponse openPushResponse, Context context, int position) {
                            // The push card is removed only when the inner list exists, is not
                            // computing layout and is idle. Otherwise the action is dropped and
                            // the card stays.
                            if (recyclerView == null
                                    || recyclerView.getContentView() == null
                                    || ((ReportRecycleView) recyclerView.getContentView())
                                    .isComputingLayout()
                                    || ((ReportRecycleView) recyclerView.getContentView())
                                    .getScrollState()
                                    != RecyclerView.SCROLL_STATE_IDLE) {
                                return;
                            }
                            getData().remove(openPushResponse);
                            if (position == -1) {
                                notifyDataSetChanged();
                            } else {
                                notifyItemRemoved(position);
                                notifyDataSetChanged();
                            }
                        }
                    }
                );
            case TYPE_RECOMMEND_SHOP_HEAD:
                return new RecommendShopHolder(
                    getItemView(R.layout.wdb_order_item_recommend_shop_head, parent)
                );
            case TYPE_RED_ENVELOPE: {
                final NewRedEnvelopeViewHolder holder = new NewRedEnvelopeViewHolder(parent, mLayoutInflater);
                // Tapping the envelope smooth-scrolls so the item two places after the guess-like
                // header snaps to the top. Example: a header at 5 targets 7; with no header, -1
                // gives a target of 1.
                holder.load("iwd", new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (recyclerView != null) {
                            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(view.getContext()) {
                                @Override protected int getVerticalSnapPreference() {
                                    return LinearSmoothScroller.SNAP_TO_START;
                                }
                            };
                            smoothScroller.setTargetPosition(getGuessLikeHeaderIndex() + 2);
                            ((ReportRecycleView) recyclerView.getContentView()).getLayoutManager().startSmoothScroll(smoothScroller);
                        }
                    }
                });
                return holder;
            }
            case TYPE_RESELL:
                return new ResellHolder(getItemView(R.layout.wdb_order_resell_layout, parent));
            case TYPE_EVA_ARK:
                return new ResellShowViewHolder(getItemView(R.layout.wdb_order_eva_ark_layout, parent));
            case TYPE_EVALUATE_ORDER:
                return new EvaluateOrderViewHolder(getItemView(R.layout.wdb_order_item_evalute_order_detail, parent));
            // Unknown types, including placeholders and the spacer, get a null holder, and
            // bindItem returns early when the holder is null.
            default:
                return null;
        }
    }

    @Override protected int getDefItemViewType(int position) {
        // A recommend item the converter recognises uses its converted viewType. Anything else,
        // unrecognised recommend items included, falls back to its card type.
        if (mData.get(position) instanceof RecommendItemModel && holderFactory.typeConvert.isRecommendType((RecommendItemModel) mData.get(position))) {
            return holderFactory.typeConvert.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        }
        return mData.get(position).getCardType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only grid layouts get a span lookup. Full-span types take 2 spans and the others take 1;
        // the one-span types are the red envelope, the spacer and converted recommend types.
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (isFullSpanType(viewType)) {
                        return 2;
                    }
                    return 1;
                }
            });
        }
    }

    public boolean isFullSpanType(int viewType) {
        // Full span is the default, so a new type spans the whole row unless it is listed here.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return false;
        }
        switch (viewType) {
            case TYPE_RED_ENVELOPE:
            case TYPE_SPACER:
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Staggered layouts get the same full-span rule, applied to each view as it is attached to
        // the window.
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p =
                (StaggeredGridLayoutManager.LayoutParams) lp;
            final int type = holder.getItemViewType();
            if (isFullSpanType(type)) {
                p.setFullSpan(true);
            } else {
                p.setFullSpan(false);
            }
        }
    }

    public void removePlaceholders() {
        List<CardTypeInterface> rmList = new ArrayList<>();
        // Matches are collected first and removed after the loop, so the list is not changed while
        // being iterated; the full refresh runs even when nothing matched.
        for (CardTypeInterface model : mData) {
            if (model.getCardType() == TYPE_PLACEHOLDER_A
                    || model.getCardType() == TYPE_PLACEHOLDER_C
                    || model.getCardType() == TYPE_PLACEHOLDER_B) {
                rmList.add(model);
            }
        }
        mData.removeAll(rmList);
        notifyDataSetChanged();
    }

    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public boolean isOrderCardType(int type) {
        return type == TYPE_ORDER || type == TYPE_EVALUATE_ORDER;
    }

    /**
     * 获取猜你喜欢title的位置
     */
    public int getGuessLikeHeaderIndex() {
        // Returns the first header position, or -1 when there is none. The red-envelope scroll
        // target is built from this value.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getCardType() == TYPE_GUESS_LIKE_HEADER) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 优惠券卡片的更新消息
     */
    @WDSubscribe(route = "coupon_card_update")
    public void updateCouponCard(WDMessage wdMessage) {
        // The event is ignored unless its activity reference points to this adapter's context, so
        // other pages' adapters do not react.
        CouponCardUpdateEvent event = (CouponCardUpdateEvent) wdMessage.getValue();
        if (event.activityRef.get() != mContext) return;

        RecommendItemModel oldItemModel = event.recommendItemClicked;
        RecommendResp.ItemCouponCard couponCard = event.itemCouponCard;

        // Builds a coupon card with a fixed view type and inserts it directly after the clicked
        // recommend item, matched by identity. If that item is not in the list, nothing is added
        // and no report is forced.
        OrderRecommendItemModel cardData = new OrderRecommendItemModel();
        cardData.viewType = 10007;
        cardData.itemCouponCard = couponCard;
        for (int i = 0; i < getData().size(); i++) {
            CardTypeInterface card = getData().get(i);
            if (card != oldItemModel) {
                continue;
            }
            getData().add(i + 1, cardData);
            notifyItemInserted(i + 1);
            // After the insert, the scroll listener is told to force a report; this is skipped
            // when the wrapper view is null.
            if (recyclerView != null) {
                recyclerView
                    .getOnScrollListener()
                    .callReportForce();
            }
            break;
        }
    }

    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage wdMessage) {
        CommodityNegativeEvent event = (CommodityNegativeEvent) wdMessage.getValue();
        String activityString = event.activityString;
        String itemId = event.itemId;

        if (TextUtils.isEmpty(activityString)) {
            return;
        }
        // Ties the message to this page by comparing the sender's activity string with
        // mContext.toString(); an empty string is ignored.
        if (!activityString.equals(mContext.toString())) {
            return;
        }
        // The iterator removes only the first recommend item whose non-empty itemId equals the
        // event's id, then refreshes and stops. Items without an id are never matched.
        Iterator<CardTypeInterface> iterator = getData().iterator();
        while (iterator.hasNext()) {
            CardTypeInterface card = iterator.next();
            if (!(card instanceof OrderRecommendItemModel)) {
                continue;
            }
            OrderRecommendItemModel model = (OrderRecommendItemModel) card;
            if (TextUtils.isEmpty(model.itemId)) {
                continue;
            }
            if (!model.itemId.equals(itemId)) {
                continue;
            }
            iterator.remove();
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Called by the confirm and close flows after an order row is removed and hasNoOrders returns
     * true.
     */
    public interface EmptyListener {
        void onEmpty();
    }
}
