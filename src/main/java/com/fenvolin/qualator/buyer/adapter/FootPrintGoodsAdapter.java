package com.fenvolin.qualator.buyer.adapter;

import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintGoodsResponse;
import com.fenvolin.qualator.buyer.model.footprint.FootprintPromotionResponse;
import com.fenvolin.qualator.buyer.request.FootprintDeleteRequest;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * The goods tab of {@code FootPrintActivity}: the price-drop header and goods (target types 5 and 4), then date
 * headers and the goods viewed on that day. A tap on a good outside manage mode opens it.
 */
public class FootPrintGoodsAdapter extends FootPrintSelectAdapter {

    private static final int TYPE_TIME = 1;
    private static final int TYPE_GOODS = 2;

    public interface SelectionListener {
        void onItemClick(String itemId);

        void onAllSelectedChanged(boolean isAllSelected);

        void onSelectionCleared();
    }

    private SelectionListener selectionListener;

    public FootPrintGoodsAdapter() {
        super();
        registerLayout(TYPE_TIME, R.layout.wdb_footprint_view_time);
        registerLayout(TYPE_GOODS, R.layout.wdb_footprint_view_goods_v2);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectAll(boolean all) {
        selectAllFootprints(all);
    }

    public void setManageMode(int manageMode) {
        changeManageMode(manageMode);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position) instanceof FootPrintTimeBean ? TYPE_TIME : TYPE_GOODS;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFootprintBean item, int position) {
        if (item instanceof FootPrintTimeBean) {
            ((TextView) holder.getView(R.id.txt_foot_print_time)).setText(((FootPrintTimeBean) item).getDate());
            bindSelection(holder, item, R.id.flayout_foot_print_delete);
            return;
        }
        final String itemId = targetIdOf(item);
        ((TextView) holder.getView(R.id.txt_foot_print_goods_name)).setText(itemId);
        bindSelection(holder, item, R.id.flayout_foot_print_select);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isManaging() && selectionListener != null) {
                    selectionListener.onItemClick(itemId);
                }
            }
        });
    }

    @Override
    protected String targetIdOf(BaseFootprintBean bean) {
        if (bean instanceof FootprintGoodsResponse.GoodsResultBean) {
            return ((FootprintGoodsResponse.GoodsResultBean) bean).getItemId();
        }
        if (bean instanceof FootprintPromotionResponse.ItemPromotionFooterListBean) {
            return ((FootprintPromotionResponse.ItemPromotionFooterListBean) bean).getItemId();
        }
        return null;
    }

    @Override
    protected int footerType() {
        return FootprintDeleteRequest.ITEM_GOODS;
    }

    @Override
    protected void onAllSelectedChanged(boolean allSelected) {
        if (selectionListener != null) {
            selectionListener.onAllSelectedChanged(allSelected);
        }
    }

    @Override
    protected void onSelectionCleared() {
        if (selectionListener != null) {
            selectionListener.onSelectionCleared();
        }
    }
}
