/*
 * Shows wallet entrances in a BaseQuickAdapter. Each row is a MineWalletItem filled from a
 * MineWalletResponse.EntrancesBean. convert casts the generic item and passes it, with its
 * position and the width set by setItemWidth, to WalletViewHolder.bind. bind sets the data, a
 * fixed width and the left padding.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;
import com.jalnelix.android.wdb.my.ui.view.MineWalletItem;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MineWalletAdapter extends BaseQuickAdapter {
    /**
     * Stays 0 until setItemWidth is called, so rows bound before then are only the extra 9dp wide.
     */
    private int itemWidth;

    public MineWalletAdapter() {
        entrances = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item, int position) {
        bindEntrance(baseViewHolder, (MineWalletResponse.EntrancesBean) item, position);
    }

    protected void bindEntrance(BaseViewHolder baseViewHolder, final MineWalletResponse.EntrancesBean item, int position) {
        WalletViewHolder walletViewHolder = (WalletViewHolder) baseViewHolder;
        walletViewHolder.bind(item, getItemCount(), position, itemWidth);
    }

    public static class WalletViewHolder extends BaseViewHolder {
        MineWalletItem item;

        public WalletViewHolder(MineWalletItem itemView) {
            super(itemView);
            item = itemView;
        }

        public void bind(final MineWalletResponse.EntrancesBean entrancesBean, int itemCount, int position, int baseWidth) {
            item.setData(entrancesBean);

            // The row is 9dp wider than the base width, for example 200 + 18 = 218 px at density
            // 2. The params are LinearLayout.LayoutParams, replaced on every bind.
            int width = baseWidth + (int) DestinyUtil.dpToPx(item.getContext(), 9);
            item.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Only the first row gets a 9dp left padding. Other rows are set back to 0, because a
            // recycled view may have been the first row before. Top, right and bottom padding are
            // kept.
            if (position == 0) {
                item.setPadding(AppUtil.DensityUtil.dip2px(item.getContext(), 9),
                        item.getPaddingTop(),
                        item.getPaddingRight(),
                        item.getPaddingBottom());
            } else {
                item.setPadding(0,
                        item.getPaddingTop(),
                        item.getPaddingRight(),
                        item.getPaddingBottom());
            }
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        MineWalletItem walletItem = new MineWalletItem(parent.getContext());
        return new WalletViewHolder(walletItem);
    }

    /**
     * Affects only rows bound after the call; nothing is refreshed here.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public List<MineWalletResponse.EntrancesBean> entrances;
}
