/*
 * Drives one grid list that mixes back-user sayings, a load-more foot row, a recommendation block
 * and a guess-like block, plus empty and state rows, each picked by the item's businessType. The
 * data is kept in a fixed order: sayings, an optional foot row, then the recommendation block
 * (title 2 plus items 1), then the guess-like block (title 8 plus items 9). updateSayings finds
 * the foot row by counting back from the end using recItemCount and gLikeItemCount, so the two
 * blocks must always stay at the tail. clearItems resets both counters. Type 1 and 9 rows take one
 * grid column and all others span the full width.
 */
package com.jalnelix.android.wdb.backuser.adapter;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.backuser.R;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.view.backuser.ShopBackUserRecItemView;
import com.jalnelix.android.wdb.backuser.viewholder.BackUserGLikeVH;
import com.jalnelix.android.wdb.backuser.viewholder.BackUserListVH;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackUserAdapter extends BaseQuickAdapter {

    /**
     * Maps businessType to a layout resource for inflation. Type 1 has no entry because its holder
     * wraps a ShopBackUserRecItemView built in code.
     */
    protected SparseIntArray layoutIdMap;
    /**
     * Position of the most recent type 2 title returned by getDefItemViewType.
     * SayingRecItemViewHolder uses its parity to decide which rec items sit in the left column.
     */
    private int selectedIndex = 0;
    private String userId;

    private boolean editable;
    private boolean showAvatar;

    private boolean showButton;

    private String shopId;
    /**
     * Rows added by addRecItems, title included, counted from the end of mData.
     */
    private int recItemCount;
    /**
     * Rows added by addGLikeItems, title included; also counted from the end, after the rec block.
     */
    private int gLikeItemCount;

    private OnSayingClickListener sayingClickListener;
    private OnLoadMoreListener loadMoreListener;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o, int position) {
        bindHolder(viewHolder, (ListSayingResponse.BaseSayingItem) o, position);
    }

    public BackUserAdapter(String shopId) {
        if (layoutIdMap == null) {
            layoutIdMap = new SparseIntArray();
        }
        this.shopId = shopId;

        // Keys are the businessType values that getDefItemViewType returns as view types.
        layoutIdMap.put(5, R.layout.wdb_backuser_layout_shop_backuser_item);
        layoutIdMap.put(2, R.layout.wdb_backuser_layout_back_user_rec_title);
        layoutIdMap.put(3, R.layout.wdb_backuser_layout_shop_backuser_foot_loading);
        layoutIdMap.put(4, R.layout.wdb_backuser_layout_shop_backuser_empty);
        layoutIdMap.put(6, R.layout.wdb_backuser_tag_item_empty);
        layoutIdMap.put(7, R.layout.wdb_backuser_tag_net_error);
        layoutIdMap.put(8, R.layout.wdb_backuser_layout_back_user_glike_title);
        layoutIdMap.put(9, R.layout.wdb_backuser_glike_item);
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    /**
     * Adds a page of sayings; overplus is the number still left to load. An empty or null page
     * returns without any change, so the foot row stays. On an empty adapter the page is added,
     * with a foot row carrying overplus if it is positive. Otherwise the page is inserted where
     * the foot row sits, at mData.size() - recItemCount - gLikeItemCount - 1. For example, 10
     * sayings, a foot row and a 3-row rec block give a size of 14, so the foot row is at 14 - 3 -
     * 0 - 1 = 10.
     */
    public void updateSayings(List<ListSayingResponse.Saying> sayings, int overplus) {
        if (sayings == null || sayings.size() == 0) {
            return;
        }
        // Checked before anything is added, so it reflects the state before this page.
        boolean empty = (getData() == null || getData().size() == 0);
        List<ListSayingResponse.BaseSayingItem> allSayings = new ArrayList<>();
        allSayings.addAll(sayings);

        if (empty) {
            if (overplus > 0) {
                ListSayingResponse.SayingFootLoading footLoading = new ListSayingResponse.SayingFootLoading();
                footLoading.overPlusNum = overplus;
                allSayings.add(footLoading);
            }
            addData(allSayings);
            notifyDataSetChanged();
        } else {
            int position;
            if (overplus <= 0) {
                // 不需要显示加载更多，先删除加载更多条目
                if ((mData.size() - recItemCount - gLikeItemCount - 1) >= 0) {
                    mData.remove(mData.size() - recItemCount - gLikeItemCount - 1);
                }
                position = mData.size() - recItemCount - gLikeItemCount;
                if (position >= 0) {
                    mData.addAll(position, allSayings);
                }
                // Adapter positions are offset by getHeaderLayoutCount because mData indices
                // exclude header views.
                notifyItemRemoved(position + getHeaderLayoutCount());
                notifyItemRangeInserted(position + getHeaderLayoutCount(), allSayings.size());
            } else {
                // The foot row stays and keeps its index, so addAll at that index pushes it down
                // by the size of the page.
                position = mData.size() - recItemCount - gLikeItemCount - 1;
                if (position >= 0) {
                    // 加载更多条目
                    ListSayingResponse.BaseSayingItem footItem = mData.get(position);
                    // 插入新的列表
                    mData.addAll(position, allSayings);
                    // 更新加载更多条目
                    if (footItem instanceof ListSayingResponse.SayingFootLoading) {
                        ((ListSayingResponse.SayingFootLoading) footItem).overPlusNum = overplus;
                    }
                }
                notifyItemRangeInserted(position + getHeaderLayoutCount(), allSayings.size());
                // The foot row now lies at its old index plus the number of inserted sayings.
                notifyItemChanged(position + getHeaderLayoutCount() + allSayings.size());
            }
        }
    }

    /**
     * Appends recommendation rows at the end. fromEmpty restarts the count and prepends a type 2
     * title, so a first call with 4 items leaves recItemCount at 5. Must run after the sayings are
     * in place and before addGLikeItems, because updateSayings assumes the rec block comes before
     * the guess-like block.
     */
    public void addRecItems(List<ListSayingResponse.SayingRecItem> data, boolean fromEmpty) {
        if (data == null || data.size() == 0) {
            return;
        }

        List<ListSayingResponse.BaseSayingItem> recItemList = new ArrayList<>();
        if (fromEmpty) {
            recItemCount = 0;
            recItemList.add(new ListSayingResponse.BaseSayingItem(2));
        }
        recItemList.addAll(data);
        recItemCount += recItemList.size();
        addData(recItemList);
    }

    /**
     * Appends guess-like rows after everything else, with a type 8 title when fromEmpty.
     * gLikeItemCount includes that title, exactly as recItemCount does.
     */
    public void addGLikeItems(List<ListSayingResponse.BackUserGLikeItem> data, boolean fromEmpty) {
        if (data == null || data.size() == 0) {
            return;
        }

        List<ListSayingResponse.BaseSayingItem> gLikeItems = new ArrayList<>();
        if (fromEmpty) {
            gLikeItemCount = 0;
            gLikeItems.add(new ListSayingResponse.BaseSayingItem(8));
        }
        gLikeItems.addAll(data);
        gLikeItemCount += gLikeItems.size();
        addData(gLikeItems);
    }

    /**
     * State 1 appends a type 7 row and state 2 a type 6 row; any other value adds nothing. These
     * rows are not counted in recItemCount or gLikeItemCount.
     */
    public void addStateItem(int state) {
        if (state == 1) {
            List<ListSayingResponse.BaseSayingItem> itemList = new ArrayList<>();
            itemList.add(new ListSayingResponse.BaseSayingItem(7));
            addData(itemList);
        } else if (state == 2) {
            List<ListSayingResponse.BaseSayingItem> itemList = new ArrayList<>();
            itemList.add(new ListSayingResponse.BaseSayingItem(6));
            addData(itemList);
        }
    }

    /**
     * Replaces all data with one type 4 row. The block counters are left as they are, unlike in
     * clearItems.
     */
    public void showEmpty() {
        getData().clear();
        add(0, new ListSayingResponse.BaseSayingItem(4));
    }

    /**
     * Clears the data and both counters together, so the tail offsets used by updateSayings start
     * again at zero.
     */
    public void clearItems() {
        mData.clear();
        recItemCount = 0;
        gLikeItemCount = 0;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setSayingClickListener(OnSayingClickListener sayingClickListener) {
        this.sayingClickListener = sayingClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Rec items (1) and guess-like items (9) share a row two per line, and every other type
        // takes the full width. Positions at or beyond mData's size are reported as not full-span.
        return position < mData.size()
                && (mData.get(position).businessType != 1
                && mData.get(position).businessType != 9);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // BackUserListVH receives editable, showAvatar, userId and showButton only at creation, so
        // those setters must be called before holders are created; holders that already exist keep
        // the old values.
        switch (viewType) {
            case 5:
                viewHolder = new BackUserListVH(mContext, getItemView(layoutIdMap.get(viewType), parent), editable, this);
                ((BackUserListVH) viewHolder).a(showAvatar);
                ((BackUserListVH) viewHolder).a(userId);
                ((BackUserListVH) viewHolder).b(showButton);
                break;
            case 3:
                viewHolder = new FootLoadingViewHolder(getItemView(layoutIdMap.get(viewType), parent));
                break;

            case 9:
                viewHolder = new BackUserGLikeVH(getItemView(layoutIdMap.get(viewType), parent));
                break;

            case 1:
                // The rec item view is constructed directly instead of inflated, so it starts
                // without grid layout params; bindData supplies them.
                viewHolder = new SayingRecItemViewHolder(new ShopBackUserRecItemView(mContext));
                break;

            default:
                // Title, empty and state rows need no binding, so a plain holder on the mapped
                // layout is enough.
                viewHolder = new BaseViewHolder(getItemView(layoutIdMap.get(viewType), parent));
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder class and casts the item to the matching bean. Plain holders get
     * nothing bound.
     */
    protected void bindHolder(BaseViewHolder viewHolder, ListSayingResponse.BaseSayingItem item, int position) {
        if (viewHolder instanceof BackUserListVH) {
            ((BackUserListVH) viewHolder).a((ListSayingResponse.Saying) item, position);

        } else if (viewHolder instanceof FootLoadingViewHolder) {
            ((FootLoadingViewHolder) viewHolder).bindFootLoading((ListSayingResponse.SayingFootLoading) item);

        } else if (viewHolder instanceof SayingRecItemViewHolder) {
            ((SayingRecItemViewHolder) viewHolder).bindData((ListSayingResponse.SayingRecItem) item, position);
        } else if (viewHolder instanceof BackUserGLikeVH) {
            ((BackUserGLikeVH) viewHolder).a((ListSayingResponse.BackUserGLikeItem) item);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // With no data the base class decides the type.
        if (mData == null || mData.isEmpty()) {
            return super.getDefItemViewType(position);
        }
        int type = mData.get(position).businessType;
        if (type == 2) {
            // Side effect: recording the title position here lets rec items bound later compute
            // their column from it.
            selectedIndex = position;
        }
        return type;
    }

    public interface OnSayingClickListener {
        void onSayingClick(long userId, long sayingId, String content);
    }

    public class FootLoadingViewHolder extends BaseViewHolder {
        private TextView numText;
        private ImageView arrowView;
        private ProgressBar loadingView;

        public FootLoadingViewHolder(View itemView) {
            super(itemView);
            numText = (TextView) itemView.findViewById(R.id.saying_num);
            arrowView = (ImageView) itemView.findViewById(R.id.red_arrow_down);
            loadingView = (ProgressBar) itemView.findViewById(R.id.loading_img);
        }

        /**
         * Each bind resets the row to its idle look, with the count text shown, the arrow visible
         * and the spinner hidden. This also clears the spinner after updateSayings calls
         * notifyItemChanged on the row.
         */
        public void bindFootLoading(final ListSayingResponse.SayingFootLoading sayingFootLoading) {
            if (sayingFootLoading == null) {
                return;
            }
            numText.setText("更多回头客说说(" + sayingFootLoading.overPlusNum + ")");
            arrowView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click does nothing once no sayings remain. Otherwise it swaps the arrow
                    // for the spinner and asks the listener to load the next page.
                    if (sayingFootLoading.overPlusNum <= 0) {
                        return;
                    }
                    arrowView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    public class SayingRecItemViewHolder extends BaseViewHolder {

        public SayingRecItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Alternates a 21dp margin so the two rec columns are inset from the screen edges. The
         * first item after the title always gets the left margin: with the title at 12, leftAlign
         * is true and item 13 (odd) goes left while 14 goes right; with the title at 11, item 12
         * (even) goes left.
         */
        public void bindData(final ListSayingResponse.SayingRecItem item, int position) {
            ((ShopBackUserRecItemView) itemView).setData(item);
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // A view built in code can be unattached and have no layout params yet, so new grid
            // params are made in that case.
            if (params == null) {
                params = new GridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            boolean leftAlign = selectedIndex % 2 == 0;
            if (position % 2 == (leftAlign ? 1 : 0)) {
                params.setMargins(AppUtil.DensityUtil.dip2px(mContext, 21.0f), 0, 0, 0);
            } else {
                params.setMargins(0, 0, AppUtil.DensityUtil.dip2px(mContext, 21.0f), 0);
            }
            itemView.setLayoutParams(params);
            // A tap records a click event with spoor and itemId, then opens the goods detail page
            // with the same item id under product_id.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NullMap<String, String> clickParams = new NullMap<>();
                    clickParams.put("spoor", item.spoor);
                    clickParams.put("itemId", item.itemId);
                    WDUT.commitClickEvent("shop_back_sug_item", clickParams);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("product_id", item.itemId);
                    params.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(mContext, params);
                }
            });
        }

    }

    /**
     * Invoked from the foot row click when sayings remain to be loaded.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
