package com.fenvolin.qualator.buyer.adapter;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.footprint.BaseFootprintBean;
import com.fenvolin.qualator.buyer.model.footprint.FootPrintTimeBean;
import com.fenvolin.qualator.buyer.model.footprint.FootprintShopResponse;
import com.fenvolin.qualator.buyer.request.FootprintDeleteRequest;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import android.widget.TextView;

/**
 * The shop tab of {@code FootPrintActivity}: date headers and the shops viewed on that day.
 */
public class FootPrintAdapter extends FootPrintSelectAdapter {

    private static final int TYPE_TIME = 1;
    private static final int TYPE_SHOP = 2;

    public interface SelectionListener {
        void onSelectAllChanged(boolean allSelect);

        void onDataCleared();
    }

    private SelectionListener selectionListener;

    public FootPrintAdapter() {
        super();
        registerLayout(TYPE_TIME, R.layout.wdb_footprint_view_time);
        registerLayout(TYPE_SHOP, R.layout.wdb_footprint_view_shop);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setAllSelected(boolean allSelected) {
        selectAllFootprints(allSelected);
    }

    public void setManageMode(int manageMode) {
        changeManageMode(manageMode);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position) instanceof FootPrintTimeBean ? TYPE_TIME : TYPE_SHOP;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseFootprintBean item, int position) {
        if (item instanceof FootPrintTimeBean) {
            ((TextView) holder.getView(R.id.txt_foot_print_time)).setText(((FootPrintTimeBean) item).getDate());
            bindSelection(holder, item, R.id.flayout_foot_print_delete);
            return;
        }
        FootprintShopResponse.ShopResultBean shop = (FootprintShopResponse.ShopResultBean) item;
        ((TextView) holder.getView(R.id.txt_foot_print_shop_name)).setText(shop.getShopName());
        ((WdImageView) holder.getView(R.id.wimg_foot_print_shop_avatar)).load(shop.getShopLogo());
        bindSelection(holder, item, R.id.flayout_foot_print_select);
    }

    @Override
    protected String targetIdOf(BaseFootprintBean bean) {
        return bean instanceof FootprintShopResponse.ShopResultBean ? ((FootprintShopResponse.ShopResultBean) bean).getShopId() : null;
    }

    @Override
    protected int footerType() {
        return FootprintDeleteRequest.ITEM_SHOP;
    }

    @Override
    protected void onAllSelectedChanged(boolean allSelected) {
        if (selectionListener != null) {
            selectionListener.onSelectAllChanged(allSelected);
        }
    }

    @Override
    protected void onSelectionCleared() {
        if (selectionListener != null) {
            selectionListener.onDataCleared();
        }
    }
}
