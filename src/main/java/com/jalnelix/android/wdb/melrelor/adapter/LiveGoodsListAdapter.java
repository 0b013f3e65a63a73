/*
 * Lists live-room goods, numbering each row counted down from the list size, so the first row gets
 * the highest number and the last gets 1. The row type comes from each bean's cardType. Only
 * BaseLiveListBean.TYPE_ITEM gets the goods row; other types go to the base adapter. Holders get
 * the click listener when they are created and the source tag on every bind.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.BaseLiveListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.viewholder.LiveGoodsListViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class LiveGoodsListAdapter extends BaseQuickAdapter {

    private OnGoodsClickListener clickListener;
    private String sourceTag;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o, int i) {
        BaseLiveListBean bean = (BaseLiveListBean) o;
        bindItem(baseViewHolder, bean, i);
    }

    /**
     * 设置数据来源标签
     * */
    public void setSourceTag(String tag){
        sourceTag = tag;
    }

    /**
     * Call this before rows are created; holders keep the listener they were built with, so a
     * later call doesn't reach them.
     */
    public void setOnGoodsClickListener(OnGoodsClickListener onGoodsClickListener) {
        this.clickListener = onGoodsClickListener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        int type = -1;
        // Out-of-range positions give -1 instead of throwing.
        if (position >= 0 && position < mData.size()) {
            type = ((BaseLiveListBean) getItem(position)).cardType;
        }
        return type;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == BaseLiveListBean.TYPE_ITEM) {
            return new LiveGoodsListViewHolder(getItemView(R.layout.wdb_live_single_item_layout, parent), clickListener);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    protected void bindItem(BaseViewHolder holder, BaseLiveListBean bean, int position) {
        if (holder instanceof LiveGoodsListViewHolder) {
            ((LiveGoodsListViewHolder) holder).bind(((LiveGoodsBean) bean), getReversePosition(position), position == mData.size() - 1, sourceTag);
        }
    }

    private int getReversePosition(int position) {
        // With size 5, position 0 gives 5 and position 4 gives 1.
        return mData.size() - position;
    }

    /**
     * 清空直播间内所有商品数据
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public interface OnGoodsClickListener {
        void onGoodsClick(LiveGoodsBean bean);
    }

}
