/*
 * Adapter for a list of WeiSyveVanItemBean rows in which each bean's type field picks the row
 * kind: 100 and above is a load-more footer, 99 a tip line, 98 a CPC block, and anything else a
 * shop row handled by SyveVanViewHolder. Beside the list it keeps shopMap, an index from shopId to
 * bean. setNewData rebuilds the index, addData extends it, removeShop shrinks it and clearData
 * empties it; getShop and isShopMapEmpty read it. The collectMode flag, fixed at construction,
 * switches the tip text, the footer's look and which callback the footer fires.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.ui.view.CollectCpcItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.collect.SyveVanViewHolder;

/**
 * 收藏店铺的adapter
 */

public class CollectShopAdapter extends BaseQuickAdapter {

    /**
     * Holds the single text view of the type-99 tip row, filled by bindTip.
     */
    static class TipViewHolder extends BaseViewHolder {
        public TextView tipText;

        public TipViewHolder(View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.line_txt);
        }
    }

    /**
     * Footer holder for types 100 and up; the container takes the click, and the text is hidden in
     * collect mode.
     */
    static class LoadMoreViewHolder extends BaseViewHolder {
        public ViewGroup loadMoreContainer;
        public TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreContainer = itemView.findViewById(R.id.btn_load_more);
            loadMoreText = itemView.findViewById(R.id.more_btn_txt);
        }
    }

    /**
     * Holder for the type-98 block: two CollectCpcItem slots and a title, filled by bindCpc.
     */
    static class CpcViewHolder extends BaseViewHolder {
        public CollectCpcItem cpcFirst;
        public CollectCpcItem cpcSecond;
        public TextView cpcTitle;

        public CpcViewHolder(View itemView) {
            super(itemView);
            cpcFirst = itemView.findViewById(R.id.wdb_commodity_one);
            cpcSecond = itemView.findViewById(R.id.wdb_commodity_two);
            cpcTitle = itemView.findViewById(R.id.title_cpc);
        }
    }

    /**
     * The callback is handed to each SyveVanViewHolder when it is created. setCallback must
     * run before rows are inflated to reach them.
     */
    public interface CollectCallback extends SyveVanViewHolder.ItemClickListener {
        void onViewMore();

        void onCollectClick(boolean isSelectedAll);
    }

    /**
     * Set once in the constructor; chooses the collect-mode or normal variant of the tip text and
     * of the footer.
     */
    final private boolean collectMode;
    /**
     * May be null. The footer checks it before each call, but shop holders keep whatever value it
     * had when they were created.
     */
    private CollectCallback callback;
    /**
     * Forwarded unchanged as the isSelectedAll argument of onCollectClick; the adapter reads it
     * for nothing else.
     */
    private boolean selectionFlag;
    /**
     * Beans with an empty shopId are not indexed, and a later bean with the same shopId replaces
     * the earlier entry.
     */
    private Map<String, WeiSyveVanItemBean> shopMap = new HashMap<>();

    public CollectShopAdapter(boolean enableEditMode) {
        collectMode = enableEditMode;
    }

    public void setCallback(CollectCallback callback) {
        this.callback = callback;
    }

    public void setSelectionFlag(boolean selectionFlag) {
        this.selectionFlag = selectionFlag;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The view type comes straight from the bean, so every element of mData must be a
        // WeiSyveVanItemBean or this cast throws.
        return ((WeiSyveVanItemBean) mData.get(position)).type;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The footer test comes first because it covers every type of 100 or more; 99 and 98 are
        // exact matches, and all other values, including 0 and negatives, fall through to the shop
        // row.
        if (viewType >= 100) {
            return new LoadMoreViewHolder(getItemView(R.layout.wdb_my_load_more, parent));

        } else if (viewType == 99) {
            return new TipViewHolder(getItemView(R.layout.wdb_my_shop_collect_tip_item_layout, parent));
        } else if (viewType == 98) {
            return new CpcViewHolder(getItemView(R.layout.wdb_my_shop_collect_cpc_view, parent));
        } else {
            return new SyveVanViewHolder(mLayoutInflater, parent, collectMode, callback);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindCollectItem(holder, (WeiSyveVanItemBean) item, position);
    }

    protected void bindCollectItem(BaseViewHolder holder, WeiSyveVanItemBean weiSyveVanItemBean, int position) {
        // Re-reads the type from mData at this position; the branches mirror
        // onCreateDefViewHolder, so each cast matches the holder built for that type.
        int type = getDefItemViewType(position);
        if (type >= 100) {
            bindLoadMore(holder);
        } else if (type == 99) {
            bindTip(holder);
        } else if (type == 98) {
            bindCpc(holder, weiSyveVanItemBean, position);
        } else {
            ((SyveVanViewHolder) holder).bind(weiSyveVanItemBean, position);
        }
    }

    private void bindTip(BaseViewHolder holder) {
        TipViewHolder viewHolder = (TipViewHolder) holder;
        if (collectMode) {
            viewHolder.tipText.setText("根据店集中店铺为你推荐");
        } else {
            viewHolder.tipText.setText("喜欢这些店铺的人也喜欢");
        }
    }

    private void bindLoadMore(BaseViewHolder holder) {
        LoadMoreViewHolder viewHolder = (LoadMoreViewHolder) holder;
        // In collect mode the text is hidden and, if a callback is set, a Runnable posted to the
        // current thread's Looper calls onCollectClick after this bind returns, so each bind of
        // the footer in this mode causes one such call.
        if (collectMode) {
            viewHolder.loadMoreText.setVisibility(View.GONE);
            if (callback != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCollectClick(selectionFlag);
                    }
                });
            }
        } else {
            viewHolder.loadMoreText.setVisibility(View.VISIBLE);
            viewHolder.loadMoreText.setText("查看更多");
        }
        // The listener is replaced on every bind. It reads collectMode, callback and selectionFlag
        // at click time, so a later setSelectionFlag is seen without rebinding.
        viewHolder.loadMoreContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (callback != null) {
                    if (!collectMode) {
                        // Normal mode logs the view-more event and asks for more shops; collect
                        // mode logs a different event and calls onCollectClick instead.
                        WDUT.commitClickEvent("likeshop_viewmore");
                        callback.onViewMore();
                    } else {
                        WDUT.commitClickEvent("collect_shop_sug");
                        callback.onCollectClick(selectionFlag);
                    }
                }
            }
        });
    }

    private void bindCpc(BaseViewHolder holder, WeiSyveVanItemBean weiSyveVanItemBean, int position) {

        CpcViewHolder viewHolder = (CpcViewHolder) holder;
        // The first CPC row always binds from the list. The second binds only when the list holds
        // exactly 6 items; otherwise it is hidden.
        if (weiSyveVanItemBean != null && weiSyveVanItemBean.cpcItems != null && weiSyveVanItemBean.cpcItems.itemInfos != null) {
            viewHolder.cpcFirst.setVisibility(View.VISIBLE);
            viewHolder.cpcTitle.setVisibility(View.VISIBLE);
            viewHolder.cpcFirst.bindItems(weiSyveVanItemBean.cpcItems.itemInfos, 0, position);
            if (weiSyveVanItemBean.cpcItems.itemInfos.size() == 6) {
                viewHolder.cpcSecond.bindItems(weiSyveVanItemBean.cpcItems.itemInfos, 1, position);
                viewHolder.cpcSecond.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cpcSecond.setVisibility(View.GONE);
            }
            // The group name is concatenated into the title, so a null groupName appears as the
            // text null.
            viewHolder.cpcTitle.setText("喜欢“" + weiSyveVanItemBean.cpcItems.groupName + "”的人正在买");
        } else {
            // Without CPC data all three views are hidden; the row stays in the list but shows
            // none of them.
            viewHolder.cpcFirst.setVisibility(View.GONE);
            viewHolder.cpcSecond.setVisibility(View.GONE);
            viewHolder.cpcTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the bean's former list position, or -1 when the id is empty or unknown or the bean's
     * type is not 0; a bean of another type is still dropped from the index. Example: with data
     * [A, B, C], all type 0, removing B's id returns 1 and leaves [A, C]. No notify method is
     * called here, so the caller must report the change.
     */
    public int removeShop(String shopId) {
        if (!TextUtils.isEmpty(shopId)) {
            WeiSyveVanItemBean bean = shopMap.remove(shopId);
            if (bean != null && bean.type == 0) {
                int position = getData().indexOf(bean);
                getData().remove(bean);
                return position;
            }
        }
        return -1;
    }

    public WeiSyveVanItemBean getShop(String shopId) {
        // Reads only the index, so it returns null for any id that was never indexed or has been
        // removed.
        return shopMap.get(shopId);
    }

    public void clearData() {
        // Assigns a fresh list instead of clearing the old one, so the list object held before is
        // not modified; the index is then emptied and the view redrawn.
        mData = new ArrayList();
        shopMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Every element must be a WeiSyveVanItemBean. A null list adds nothing to the index.
     */
    @Override
    public void addData(List newData) {
        // The super call runs first, then each new bean with a non-empty shopId is indexed;
        // existing index entries are kept.
        super.addData(newData);
        if (newData != null) {
            for (Object newO : newData) {
                WeiSyveVanItemBean data = (WeiSyveVanItemBean) newO;
                if (!TextUtils.isEmpty(data.shopId)) {
                    shopMap.put(data.shopId, data);
                }
            }
        }

    }

    @Override
    public void setNewData(List newData) {
        // Unlike addData, the index is cleared and rebuilt from newData alone.
        super.setNewData(newData);
        shopMap.clear();
        if (newData != null) {
            for (Object newO : newData) {
                WeiSyveVanItemBean data = (WeiSyveVanItemBean) newO;
                if (!TextUtils.isEmpty(data.shopId)) {
                    shopMap.put(data.shopId, data);
                }
            }
        }

    }

    /**
     * Checks the shopId index, not the list: a list holding only tip, footer or CPC rows without
     * shopIds counts as empty.
     */
    public boolean isShopMapEmpty() {
        return shopMap.isEmpty();
    }

    /**
     * indexOf compares with equals. This finds the tip row only if WeiSyveVanItemBean.equals
     * treats a bare type-99 bean as equal to it; with identity equality it returns -1.
     */
    public int indexOfTip() {
        // A null or empty list returns -1 without building a probe bean.
        if (mData != null && !mData.isEmpty()) {
            WeiSyveVanItemBean tip = new WeiSyveVanItemBean();
            tip.type = 99;
            return mData.indexOf(tip);
        }
        return -1;
    }

}
