package com.fenvolin.qualator.buyer.adapter.commodity;

import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

/**
 * A shop's goods in a grid. A good is a cell with its picture, name and price; a title (the keyword,
 * or a section title) takes the whole row and shows only its text.
 */
public class CommodityGridAdapter extends BaseQuickAdapter<BaseShopCommodityBean> {

    public CommodityGridAdapter() {
        super(R.layout.wdb_shop_commodity_item);
    }

    public void setData(List<BaseShopCommodityBean> data) {
        setNewData(data);
    }

    public int getDataCount() {
        return getData().size();
    }

    @Override
    protected boolean isFullSpan(int position) {
        return position >= 0 && position < getData().size() && isTitle((WeiShopCommodityBean) getData().get(position));
    }

    private static boolean isTitle(WeiShopCommodityBean good) {
        return good.type == BaseShopCommodityBean.TYPE_TIME_TITLE || good.type == BaseShopCommodityBean.TYPE_OTHER_TITLE;
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseShopCommodityBean item, int position) {
        WeiShopCommodityBean good = (WeiShopCommodityBean) item;
        boolean title = isTitle(good);
        holder.getView(R.id.item_img).setVisibility(title ? View.GONE : View.VISIBLE);
        holder.getView(R.id.item_price).setVisibility(title ? View.GONE : View.VISIBLE);
        ((TextView) holder.getView(R.id.item_name)).getPaint().setFakeBoldText(title);
        if (title) {
            ((TextView) holder.getView(R.id.item_name)).setText(good.timeOfString);
            return;
        }
        ((WdImageView) holder.getView(R.id.item_img)).showImgWithUri(good.getImgUrl());
        ((TextView) holder.getView(R.id.item_name)).setText(good.itemName);
        ((TextView) holder.getView(R.id.item_price)).setText("¥" + good.getItemPriceFormat());
    }
}
