/*
 * Drives a mixed list whose rows are chosen by each item's businessType: sayings (5), a loading
 * footer (3), a recommended title (2) and items (1), a guess-like title (8) and items (9), and
 * empty or error placeholders (4, 6, 7). Sayings come first, and a footer with the remaining count
 * sits directly after them. Recommended and guess-like rows are appended at the end, and recCount
 * and glikeCount record how many, so addSayings can find the footer by counting back from the end.
 * Recommended and guess-like items take one grid cell each, and titleIndex decides which side of
 * the two-column grid gets the margin.
 */
package melrelor.backuser;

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
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.backuser2.BackUserSayingHolder;
import melrelor.backuser2.GLikeHolder;

public class SayingAdapter extends BaseQuickAdapter {

    /**
     * Called when the footer row is tapped while overPlusNum is above zero.
     */
    public interface OnLoadMoreListener2 {
        void onLoadMore();
    }

    public interface OnSayingActionListener {
        void onSayingAction(long type, long sayingId, String action);
    }

    private OnLoadMoreListener2 loadMoreListener;
    private OnSayingActionListener sayingListener;
    /**
     * editable, editMode and shopOwner are read only when a saying holder is created, so changing
     * them affects only holders created afterwards.
     */
    private boolean editable;
    private boolean editMode;
    private boolean shopOwner;
    private String shopId;
    private String backUserId;
    /**
     * Rows in the recommended section, its title included, at the end of mData. addRecItems with a
     * title resets it, and clearItems sets it to zero.
     */
    private int recCount;
    /**
     * Rows in the guess-like section, its title included, counted the same way as recCount.
     */
    private int glikeCount;

    public class FootLoadingHolder extends BaseViewHolder {
        private TextView loadingText;
        private ImageView arrowDown;
        private ProgressBar loadingImage;

        public FootLoadingHolder(View itemView) {
            super(itemView);

            loadingText = (TextView) itemView.findViewById(R.id.saying_num);
            arrowDown = (ImageView) itemView.findViewById(R.id.red_arrow_down);
            loadingImage = (ProgressBar) itemView.findViewById(R.id.loading_img);
        }

        /**
         * Each bind resets the row to the arrow state and hides the progress bar, so a rebound
         * footer no longer shows loading.
         */
        public void bindFootLoading(final ListSayingResponse.SayingFootLoading item) {
            if(item == null) {
                return;
            }
            // For overPlusNum 12 this reads "更多回头客说说(12)".
            loadingText.setText("更多回头客说说" + "(" + item.overPlusNum + ")");
            arrowDown.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is the one captured at bind time, so a count updated in place by
                    // addSayings is seen by this check.
                    if(item.overPlusNum <= 0) {
                        return;
                    }
                    
                    // Swaps the arrow for the progress bar before asking the listener for the next
                    // page.
                    arrowDown.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    if(loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * Position of the most recent type-2 title seen by getDefItemViewType; it changes as a side
     * effect of view-type lookups.
     */
    private int titleIndex = 0;

    public class RecItemHolder extends BaseViewHolder {
        public RecItemHolder(View itemView) {
            super(itemView);
        }

        /**
         * The item view is always a ShopBackUserRecItemView, because onCreateDefViewHolder builds
         * type 1 that way.
         */
        public void bindRecItem(final ListSayingResponse.SayingRecItem item, int position) {
            ((ShopBackUserRecItemView) itemView).setData(item);
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
            // A view that has never been attached has no layout params, so grid params are created
            // here.
            if(layoutParams == null) {
                layoutParams = new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, GridLayoutManager.LayoutParams.WRAP_CONTENT);
            }

            // The first item after the title gets the 21dp left margin and the next gets a right
            // margin, alternating from there. With titleIndex 4, position 5 gets the left margin
            // and position 6 the right; with titleIndex 3, position 4 gets the left margin.
            boolean odd = false;
            if(titleIndex % 2 == 0) {
                odd = true;
            }

            if(position % 2 == (odd ? 1 : 0)) {
                layoutParams.setMargins(AppUtil.DensityUtil.dip2px(mContext, 21), 0, 0, 0);
            } else {
                layoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(mContext, 21), 0);
            }

            itemView.setLayoutParams(layoutParams);
            // A tap logs a click event with spoor and itemId, then opens goods detail using the
            // same values as product_id and spoor.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NullMap<String , String> em = new NullMap<>();
                    em.put("spoor", item.spoor);
                    em.put("itemId", item.itemId);
                    WDUT.commitClickEvent("shop_back_sug_item", em);

                    Map<String, String> map = new HashMap<>();
                    map.put("product_id", item.itemId);
                    map.put("spoor", item.spoor);
                    WDBRoute.goodsDetail(mContext, map);
                }
            });
        }
    }

    /**
     * Maps view types to layout resources. Type 1 has no entry because its view is built in code.
     */
    protected SparseIntArray layoutIds;

    public SayingAdapter(String backUserId) {
        if(layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        this.backUserId = backUserId;
        layoutIds.put(5, R.layout.wdb_backuser_layout_shop_backuser_item);
        layoutIds.put(2, R.layout.wdb_backuser_layout_back_user_rec_title);
        layoutIds.put(3, R.layout.wdb_backuser_layout_shop_backuser_foot_loading);
        layoutIds.put(4, R.layout.wdb_backuser_layout_shop_backuser_empty);
        layoutIds.put(6, R.layout.wdb_backuser_tag_item_empty);
        layoutIds.put(7, R.layout.wdb_backuser_tag_net_error);
        layoutIds.put(8, R.layout.wdb_backuser_layout_back_user_glike_title);
        layoutIds.put(9, R.layout.wdb_backuser_glike_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object o, int position) {
        bindViewHolder(holder, (ListSayingResponse.BaseSayingItem) o, position);
    }

    public void  setShopOwner(boolean shopOwner) {
        this.shopOwner = shopOwner;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Empty or null data is ignored. On the first page, the sayings and, if overPlusNum is above
     * zero, a footer are appended. On later pages, the footer index is size - recCount -
     * glikeCount - 1. For 10 sayings, a footer and 3 recommended rows, size 14 gives index 10, and
     * the new sayings go in at 10, ahead of the footer.
     */
    public void addSayings(List<ListSayingResponse.Saying> data, int overPlusNum) {
        if (data == null || data.size() == 0) {
            return;
        }

        boolean isEmpty = getData() == null || getData().size() == 0;
        List<ListSayingResponse.BaseSayingItem> listToAdd = new ArrayList<>();
        listToAdd.addAll(data);

        if (isEmpty) {
            if (overPlusNum > 0) {
                ListSayingResponse.SayingFootLoading info = new ListSayingResponse.SayingFootLoading();
                info.overPlusNum = overPlusNum;
                listToAdd.add(info);
            }
            addData(listToAdd);
            notifyDataSetChanged();
        } else {
            if (overPlusNum > 0) {
                // new sayings go in front of the foot loading item, which keeps the remaining count
                int removeIndex = mData.size() - recCount - glikeCount - 1;
                if(removeIndex >= 0) {
                    ListSayingResponse.BaseSayingItem footObj = mData.get(removeIndex);
                    mData.addAll(removeIndex, listToAdd);
                    // The count is updated only if the element found at that index really is a
                    // footer; the sayings are inserted either way.
                    if(footObj instanceof ListSayingResponse.SayingFootLoading) {
                        ((ListSayingResponse.SayingFootLoading)footObj).overPlusNum = (overPlusNum);
                    }
                }

                notifyItemRangeChanged(removeIndex, listToAdd.size() + removeIndex + 1);
            } else {

                // Nothing remains to load, so the row at the footer index is removed and the
                // sayings take its place. Size 14 drops index 10, leaving size 13 with the insert
                // at 13 - 3 - 0 = 10.
                if(mData.size() - recCount - glikeCount - 1 >= 0) {
                    mData.remove(mData.size() - recCount - glikeCount - 1);
                }
                int insertIndex = mData.size() - recCount - glikeCount;
                if(insertIndex >= 0) {
                    mData.addAll(insertIndex, listToAdd);
                }

                notifyItemRangeChanged(insertIndex, listToAdd.size() + insertIndex);
            }
        }
    }

    /**
     * With addTitle, recCount restarts and a type-2 title is put first, so a title plus 4 items
     * gives recCount 5. Without a title the new rows are added to the count. All rows are appended
     * to the end.
     */
    public void addRecItems(List<ListSayingResponse.SayingRecItem> data, boolean addTitle) {
        if (data == null || data.size() == 0) {
            return;
        }

        List<ListSayingResponse.BaseSayingItem> listToAdd = new ArrayList<>();
        if(addTitle) {
            recCount = 0;
            listToAdd.add(new ListSayingResponse.BaseSayingItem(2));
        }
        listToAdd.addAll(data);
        recCount += listToAdd.size();

        addData(listToAdd);
    }

    /**
     * Works the same way as addRecItems, but for guess-like rows under a type-8 title, counted in
     * glikeCount.
     */
    public void addGLikeItems(List<ListSayingResponse.BackUserGLikeItem> data, boolean addTitle) {
        if (data == null || data.size() == 0) {
            return;
        }

        List<ListSayingResponse.BaseSayingItem> listToAdd = new ArrayList<>();
        if(addTitle) {
            glikeCount = 0;
            listToAdd.add(new ListSayingResponse.BaseSayingItem(8));
        }
        listToAdd.addAll(data);
        glikeCount += listToAdd.size();

        addData(listToAdd);
    }

    /**
     * Code 1 appends a network-error row (type 7) and code 2 an empty row (type 6). Any other code
     * adds nothing, and neither row is counted in recCount or glikeCount.
     */
    public void addStateItem(int stateCode) {
        List<ListSayingResponse.BaseSayingItem> listToAdd;
        switch (stateCode) {
            case 1:
                //网络错误
                listToAdd = new ArrayList<>();
                listToAdd.add(new ListSayingResponse.BaseSayingItem(7));

                addData(listToAdd);
                break;
            case 2:
                //空页面
                listToAdd = new ArrayList<>();
                listToAdd.add(new ListSayingResponse.BaseSayingItem(6));

                addData(listToAdd);
                break;
        }
    }

    /**
     * Replaces everything with a single type-4 empty row and leaves recCount and glikeCount as
     * they were.
     */
    public void showEmpty() {
        getData().clear();
        add(0, new ListSayingResponse.BaseSayingItem(4));
    }

    /**
     * Resets both counters so the footer index used by addSayings starts again from the end of the
     * list.
     */
    public void clearItems() {
        mData.clear();
        recCount = 0;
        glikeCount = 0;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setSayingListener(OnSayingActionListener listener) {
        this.sayingListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener2 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions past the data, such as rows the base adapter adds, are not full span.
        if(position >= mData.size()){
            return false;
        }
        // recommended items and guess-like items share a row
        return mData.get(position).businessType != 1
                && mData.get(position).businessType != 9;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        switch (viewType) {
            case 5:
                // The holder gets the adapter and the current editMode, with commenting enabled by
                // shopOwner, the disabled tip by shopId and favouring by editable.
                viewHolder = new BackUserSayingHolder(mContext, getItemView(layoutIds.get(viewType), parent), editMode, this);
                ((BackUserSayingHolder) viewHolder).setCanComment(shopOwner);
                ((BackUserSayingHolder) viewHolder).setCommentDisabledTip(shopId);
                ((BackUserSayingHolder) viewHolder).setCanFavour(editable);
                break;
            case 1:
                // Built in code rather than inflated, which is why layoutIds has no type-1 entry.
                viewHolder = new RecItemHolder(new ShopBackUserRecItemView(mContext));
                break;
            case 3:
                viewHolder = new FootLoadingHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            case 9:
                viewHolder = new GLikeHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            default:
                // Types 2, 4, 6, 7 and 8 are fixed layouts that bindViewHolder does not fill.
                viewHolder = new BaseViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
        }
        return viewHolder;
    }


    @Override
    protected int getDefItemViewType(int position) {
        // With no data, the base class decides the type, because mData cannot be indexed.
        if(mData == null || mData.isEmpty()) {
            return super.getDefItemViewType(position);
        }
        int itemViewType = mData.get(position).businessType;

        // Recording the title position here is how RecItemHolder learns the column parity.
        if(itemViewType == 2) {
            titleIndex = position;
        }

        return itemViewType;
    }

    /**
     * Dispatches on the holder's class and casts the item to match; the plain holders used for
     * fixed layouts fall through and are not bound.
     */
    protected void bindViewHolder(BaseViewHolder holder, ListSayingResponse.BaseSayingItem item, int position) {
        if (holder instanceof BackUserSayingHolder) {
            ((BackUserSayingHolder)holder).bind((ListSayingResponse.Saying) item, position);
        }

        else if(holder instanceof FootLoadingHolder) {
            ((FootLoadingHolder)holder).bindFootLoading((ListSayingResponse.SayingFootLoading) item);
        }

        else if(holder instanceof RecItemHolder) {
            ((RecItemHolder)holder).bindRecItem((ListSayingResponse.SayingRecItem) item, position);
        }
        else if(holder instanceof GLikeHolder) {
            ((GLikeHolder)holder).bind((ListSayingResponse.BackUserGLikeItem) item);
        }
    }
}
