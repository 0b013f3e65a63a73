package com.fenvolin.qualator.buyer.adapter.shop;

import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A shop's goods of one tab (display mode 0 guide, 1 hot, 2 new): picture, name and price of
 * each; the new-goods tab puts a date title before each day's goods. Tapping a goods opens it.
 */
public class ShopCommodityAdapter extends BaseQuickAdapter<BaseShopCommodityBean> {
    private int displayMode;

    public ShopCommodityAdapter() {
        registerLayout(BaseShopCommodityBean.TYPE_TIME_TITLE, R.layout.wdb_shop_commodity_time_title);
        registerLayout(BaseShopCommodityBean.TYPE_TIME_GOODS, R.layout.wdb_shop_commodity_item);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    protected int getDefItemViewType(int position) {
        boolean title = displayMode == 2 && mData.get(position).type == BaseShopCommodityBean.TYPE_TIME_TITLE;
        return title ? BaseShopCommodityBean.TYPE_TIME_TITLE : BaseShopCommodityBean.TYPE_TIME_GOODS;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseShopCommodityBean bean, int position) {
        final WeiShopCommodityBean item = (WeiShopCommodityBean) bean;
        if (holder.getItemViewType() == BaseShopCommodityBean.TYPE_TIME_TITLE) {
            ((TextView) holder.getView(R.id.time_title)).setText(item.timeOfString);
            return;
        }
        ((WdImageView) holder.getView(R.id.item_img)).showImgWithUri(item.itemImg);
        ((TextView) holder.getView(R.id.item_name)).setText(item.itemName);
        ((TextView) holder.getView(R.id.item_price)).setText("¥" + item.getItemPriceFormat());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHelper.openGoodsDetail(item.itemId);
            }
        });
    }
}
