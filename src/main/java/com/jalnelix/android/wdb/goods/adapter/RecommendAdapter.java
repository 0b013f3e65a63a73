/*
 * Fills the recycler list shown under an item detail page for a deleted or silent item: fixed
 * header and title cards come first, followed by paged recommendation cards fetched through
 * WarLockTradeService.guessYouLikeNewest. loadDeletedGoods and loadSilenceGoods share the page
 * counter. A call with firstPage true resets it to 1 and clears the data, and each successful
 * response adds its cards and then increments page. Recommend items get their view type and holder
 * from RecommendHolderFactory, while header and title cards use cardType 130/131 (deleted) or
 * 140/141 (silence) with the nested holders. Each response sets the WdRecyclerView's auto-loading
 * state, and the first page's result, success or failure, notifies OnFirstPageLoadListener.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendAdapter extends BaseQuickAdapter {
    /**
     * INITIAL_PAGE is the value page is reset to, and FIRST_PAGE_INDEX is what the callbacks
     * compare page against to choose between replacing and appending data; both are 1.
     */
    private static final int INITIAL_PAGE = 1;
    private static final int FIRST_PAGE_INDEX = 1;

    /**
     * Read only when the go-shop text is clicked, so it may be set after the header is bound; a
     * null id goes into the route params as is.
     */
    private String shopId;

    /**
     * Next page to request, shared by both loaders and advanced only in the success handlers, so
     * after a failed request the next load asks for the same page again.
     */
    private int page = INITIAL_PAGE;
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    /**
     * Gets onAutoLoadingFinish when a response signals more data, and pauseAutoLoading otherwise
     * or on failure.
     */
    private WdRecyclerView recyclerView;
    private OnFirstPageLoadListener listener;

    /**
     * Called on the first-page response just before the data is set, on both success and failure;
     * later pages never call it.
     */
    public interface OnFirstPageLoadListener {
        void onLoaded();
    }

    public RecommendAdapter(WdRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The factory's converter recognizes recommend view types, and the factory creates their
        // holders with source "item_detail"; the remaining types are checked below.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) { // 推荐卡片
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "item_detail");
        }
        BaseViewHolder holder = null;
        // A viewType other than 130, 131, 140 or 141 leaves holder null, and null is returned.
        switch (viewType) { // 非推荐卡片
            case 130:
                holder = new DeleteHeadHolder(getItemView(R.layout.wdb_goods_delete_item_head, parent));
                break;
            case 131:
                holder = new DeleteTitleHolder(getItemView(R.layout.wdb_goods_delete_item_title, parent));
                break;
            case 140:
                holder = new SilenceHeadHolder(getItemView(R.layout.wdb_goods_silence_item_head, parent));
                break;
            case 141:
                holder = new SilenceTitleHolder(getItemView(R.layout.wdb_goods_silence_item_title, parent));
                break;
        }
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindItem(holder, (RecommendItemModel) item, position);
    }

    protected void bindItem(BaseViewHolder holder, RecommendItemModel item, int position) {
        // The check uses the converted type from getDefItemViewType. Recommend cards go to the
        // factory with the item read from mData at position. Header and title cards fall through
        // to the instanceof checks, and the silence holders get no binding at all.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) { // 推荐卡片
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) mData.get(position), true);
            return;
        }
        if (holder instanceof DeleteHeadHolder) {
            bindNoDataHolder(holder, position);
        } else if (holder instanceof DeleteTitleHolder) {
            DeleteTitleHolder deleteTitleHolder = (DeleteTitleHolder) holder;
            deleteTitleHolder.bindTitle(item.titleBackgroudPicUrl);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Items the converter marks as recommend types map their server viewType to an adapter
        // view type, and every other item returns its cardType directly; for example, the header
        // built with cardType 130 returns 130 and gets a DeleteHeadHolder.
        if (mData.get(position) instanceof RecommendItemModel
                && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType((RecommendItemModel) mData.get(position))) { // 推荐卡片，需要做一次viewType转换
            return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        }
        return ((RecommendItemModel) mData.get(position)).cardType; // 返回卡片类型
    }

    private void bindNoDataHolder(BaseViewHolder holder, int position) {
        DeleteHeadHolder realHolder = (DeleteHeadHolder) holder;
        realHolder.noDataImage.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data);
        // Each click builds a fresh params map holding shop_id and opens the shop detail route
        // with the application context.
        realHolder.goShopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", shopId);
                WDBRoute.shopDetail(Globals.getApplication(), params);
            }
        });
    }

    /**
     * 加载已删除商品的推荐列表
     */
    public void loadDeletedGoods(String itemId, String sellerId, boolean firstPage) {
        // A first-page load resets paging and clears the backing list directly; the response later
        // replaces the list through setNewData.
        if (firstPage) {
            page = INITIAL_PAGE;
            getData().clear();
        }

        GuessYouLikeReq req = new GuessYouLikeReq();
        req.page = page;
        Map<String, Object> params = new HashMap<>();
        // The only request difference from loadSilenceGoods is isDeleted true here versus false
        // there.
        params.put("isDeleted", true);
        params.put("itemId", itemId);
        params.put("sellerId", sellerId);
        req.source = "item_detail";
        req.params = params;
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendResp resp) {
                handleResponse(status, resp);
            }

            public void handleResponse(ThorStatus status, RecommendResp resp) {
                // page is read when the response arrives. On page 1 the list starts with a 130
                // header card, and the 131 title card plus the non-null items are added only when
                // items is non-empty, so an empty first page shows just the header. The built list
                // replaces all data.
                if (page == FIRST_PAGE_INDEX) {
                    List<RecommendItemModel> list = new ArrayList<>();
                    RecommendItemModel itemModel = new RecommendItemModel();
                    itemModel.cardType = 130;
                    list.add(itemModel);
                    if (resp != null && resp.items != null && resp.items.size() > 0) {
                        itemModel = new RecommendItemModel();
                        itemModel.cardType = 131;
                        if (resp.styleInfo != null) {
                            // The title card carries the styleInfo background URL;
                            // DeleteTitleHolder.bindTitle hides the row when that URL is null or
                            // empty.
                            itemModel.titleBackgroudPicUrl = resp.styleInfo.titleBackground;
                        }
                        list.add(itemModel);

                        for (int i = 0; i < resp.items.size(); i++) {
                            if (resp.items.get(i) == null) {
                                continue;
                            }
                            list.add(resp.items.get(i));
                        }
                    }
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    setNewData(holderFactory.filterUnknownItem(list));
                } else {
                    // Later pages append only their non-null items and add nothing when items is
                    // null or empty.
                    if (resp != null && resp.items != null && resp.items.size() > 0) {
                        List<RecommendItemModel> list = new ArrayList<>();
                        for (int i = 0; i < resp.items.size(); i++) {
                            if (resp.items.get(i) == null) {
                                continue;
                            }
                            list.add(resp.items.get(i));
                        }
                        addData(holderFactory.filterUnknownItem(list));
                    }
                }
                // More data is assumed whenever this page returned any items, so auto-loading
                // pauses only after an empty or null page; a non-empty page 2, for example, keeps
                // loading enabled and moves page to 3.
                boolean hasMore = resp != null && resp.items != null && resp.items.size() > 0;
                if (hasMore) {
                    recyclerView.onAutoLoadingFinish();
                } else {
                    recyclerView.pauseAutoLoading();
                }
                page++;
            }

            @Override
            public void onFailure(ThorException exception) {
                // A failed first page still notifies the listener and shows only the 130 header
                // card, which is not passed through filterUnknownItem. A failed later page keeps
                // the current data. In both cases auto-loading pauses and page stays unchanged.
                if (page == FIRST_PAGE_INDEX) {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    List<RecommendItemModel> list = new ArrayList<>();
                    RecommendItemModel itemModel = new RecommendItemModel();
                    itemModel.cardType = 130;
                    list.add(itemModel);
                    setNewData(list);
                }
                recyclerView.pauseAutoLoading();
            }
        });
    }

    /**
     * 加载沉默商品的推荐列表
     */
    public void loadSilenceGoods(String itemId, String sellerId, boolean firstPage) {
        if (firstPage) {
            page = INITIAL_PAGE;
            getData().clear();
        }

        GuessYouLikeReq req = new GuessYouLikeReq();
        req.page = page;
        Map<String, Object> params = new HashMap<>();
        params.put("isDeleted", false);
        params.put("itemId", itemId);
        params.put("sellerId", sellerId);
        req.params = params;
        req.source = "item_detail";
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendResp resp) {
                handleResponse(status, resp);
            }

            public void handleResponse(ThorStatus status, RecommendResp resp) {
                // Builds the same layout as the deleted flow with 140 and 141 cards, except that
                // the 141 title card carries no background URL.
                if (page == FIRST_PAGE_INDEX) {
                    List<RecommendItemModel> list = new ArrayList<>();
                    RecommendItemModel itemModel = new RecommendItemModel();
                    itemModel.cardType = 140;
                    list.add(itemModel);
                    if (resp != null && resp.items != null && resp.items.size() > 0) {
                        itemModel = new RecommendItemModel();
                        itemModel.cardType = 141;
                        list.add(itemModel);
                        for (int i = 0; i < resp.items.size(); i++) {
                            if (resp.items.get(i) == null) {
                                continue;
                            }
                            list.add(resp.items.get(i));
                        }
                    }
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    setNewData(holderFactory.filterUnknownItem(list));
                } else {
                    if (resp != null && resp.items != null && resp.items.size() > 0) {
                        List<RecommendItemModel> list = new ArrayList<>();
                        for (int i = 0; i < resp.items.size(); i++) {
                            if (resp.items.get(i) == null) {
                                continue;
                            }
                            list.add(resp.items.get(i));
                        }
                        addData(holderFactory.filterUnknownItem(list));
                    }
                }

                // Here more data follows the response's lastPage flag instead of the item count. A
                // non-empty last page pauses auto-loading, an empty page that is not last keeps it
                // running, and a null response pauses it.
                boolean hasMore = resp != null && !resp.lastPage;
                if (hasMore) {
                    recyclerView.onAutoLoadingFinish();
                } else {
                    recyclerView.pauseAutoLoading();
                }
                page++;
            }

            @Override
            public void onFailure(ThorException exception) {
                // On first-page failure only the 140 header card is shown.
                if (page == FIRST_PAGE_INDEX) {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    List<RecommendItemModel> list = new ArrayList<>();
                    RecommendItemModel itemModel = new RecommendItemModel();
                    itemModel.cardType = 140;
                    list.add(itemModel);
                    setNewData(list);
                }
                recyclerView.pauseAutoLoading();
            }
        });
    }

    /**
     * Header card of the deleted flow; bindNoDataHolder sets its no-data image and go-shop click
     * again on every bind.
     */
    public static final class DeleteHeadHolder extends BaseViewHolder {

        public TextView goShopText;
        public ImageView noDataImage;

        public DeleteHeadHolder(View itemView) {
            super(itemView);
            goShopText = itemView.findViewById(R.id.tv_go_shop);
            noDataImage = itemView.findViewById(R.id.no_data_img);
        }

    }

    /**
     * root is the whole item view, so hiding it collapses the entire card.
     */
    public static final class DeleteTitleHolder extends BaseViewHolder {

        public View root;
        public WdImageView titleImage;

        public DeleteTitleHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleImage = itemView.findViewById(R.id.recommend_title);
        }

        public void bindTitle(String titleUrl) {
            // A null or empty URL hides the row and skips loading. A later bind with a URL makes
            // the row visible again, which matters because holders are reused.
            if (TextUtils.isEmpty(titleUrl)) {
                root.setVisibility(View.GONE);
                return;
            }
            root.setVisibility(View.VISIBLE);
            // The aspect ratio is read from the URL through WdImageUrl.getRatioInPath, called with
            // 5.0F, and is set before the image load starts.
            titleImage.setAspectRatio(WdImageUrl.from(titleUrl).getRatioInPath(5.0F));
            titleImage.load(titleUrl);
        }

    }

    /**
     * The silence header and title holders only wrap their inflated layouts, and bindItem binds
     * nothing to them.
     */
    public static final class SilenceHeadHolder extends BaseViewHolder {

        public SilenceHeadHolder(View itemView) {
            super(itemView);
        }

    }

    public static final class SilenceTitleHolder extends BaseViewHolder {

        public SilenceTitleHolder(View itemView) {
            super(itemView);
        }

    }

    public void setListener(OnFirstPageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean isFullSpan(int position) {
        // The four header and title card types span the full row, while every other item,
        // including recommend cards, takes a single span. Each check casts the item at position to
        // RecommendItemModel.
        return ((RecommendItemModel) getData().get(position)).cardType == 130
                || ((RecommendItemModel) getData().get(position)).cardType == 131
                || ((RecommendItemModel) getData().get(position)).cardType == 140
                || ((RecommendItemModel) getData().get(position)).cardType == 141;
    }

}
