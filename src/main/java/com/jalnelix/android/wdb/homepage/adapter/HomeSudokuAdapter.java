/*
 * Shows grid cards whose view type comes from each item's frontType. Types 8192 and 8193 map to
 * their own layouts and view holders, and every other type gets the empty-card layout registered
 * as 9999. setData stores one shared SudokuParam, and convertSudoku copies it onto each item just
 * before a FeedViewHolder binds it. Item ids are plain positions.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.viewholder.FeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.NewSudokuVH;
import com.jalnelix.android.wdb.homepage.viewholder.OldSudokuVH;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class HomeSudokuAdapter extends BaseQuickAdapter {

    /**
     * Maps view type to layout resource. It is filled in the constructor and read in
     * onCreateDefViewHolder.
     */
    protected SparseIntArray viewTypeLayouts;
    /**
     * Set by setData and copied onto each item at bind time.
     */
    private SudokuParam param;

    @Override
    protected void convert(BaseViewHolder holder, Object item, int pos) {
        SudokuBaseItem sudokubase = (SudokuBaseItem) item;
        convertSudoku(holder, sudokubase, pos);
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for an out-of-range position.
        return getItemAt(position);
    }


    public HomeSudokuAdapter(Context context) {

        mContext = context;
        // Registers the card types before the empty-card fallback 9999.
        registerLayouts();
        // 空卡片
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
    }

    private void registerLayouts() {
        registerLayout(8192, R.layout.wdb_homepage_sudoku_item);
        registerLayout(8193, R.layout.wdb_homepage_double11_item);
    }

    public void setData(List<SudokuBaseItem> sudokus, SudokuParam param) {
        // The param is stored before setNewData, so binds started by the new data already see it.
        this.param = param;
        super.setNewData(sudokus);
    }

    public boolean isEmpty() {
        // A null or empty backing list both count as empty.
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取到{@link SudokuBaseItem}，注意：有可能会返回null
     */
    public SudokuBaseItem getItemAt(int position) {
        // Guards null data, negative positions and positions at or past the end.
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return (SudokuBaseItem) mData.get(position);
    }


    @Override
    protected int getDefItemViewType(int position) {
        // frontType picks the view type directly. A value with no case in onCreateDefViewHolder
        // falls to the empty card.
        return ((SudokuBaseItem) mData.get(position)).frontType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 8192:
                return new NewSudokuVH(getItemView(viewTypeLayouts.get(viewType), parent));
            case 8193:
                return new OldSudokuVH(getItemView(viewTypeLayouts.get(viewType), parent));
            default:
                // Any unregistered type, for example 0, gets a plain BaseViewHolder with the
                // empty-card layout.
                return new BaseViewHolder(getItemView(viewTypeLayouts.get(9999), parent));
        }
    }

    protected void registerLayout(int viewType, int layoutResId) {
        // Created on first use, because the constructor registers layouts through this method.
        if (viewTypeLayouts == null) {
            viewTypeLayouts = new SparseIntArray();
        }
        viewTypeLayouts.put(viewType, layoutResId);
    }

    protected void convertSudoku(BaseViewHolder holder, SudokuBaseItem feed, int pos) {
        // Holders that are not FeedViewHolder, such as the empty card, get no binding.
        if (holder instanceof FeedViewHolder) {
            // Writes into the item itself, so every bound item points at the current shared param.
            feed.sudokuParam = param;
            ((FeedViewHolder) holder).bindFeed(pos, holder.itemView, (ViewGroup) holder.itemView.getParent(), feed);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the item when items move.
        return position;
    }

}
