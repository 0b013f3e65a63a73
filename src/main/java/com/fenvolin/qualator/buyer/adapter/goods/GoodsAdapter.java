package com.fenvolin.qualator.buyer.adapter.goods;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * A shop's goods, two to a row, each day's goods under its date title. On the shop page (type 3)
 * the list starts with the shop's follow bar, whose button follows or unfollows the shop through
 * the listener and shows the follow state last set.
 */
public class GoodsAdapter extends BaseQuickAdapter<BaseShopCommodityBean> {

    public interface GoodsAdapterListener {
        void onAttention();

        void onCancelAttention();
    }

    private int type;
    private String shopId;
    private boolean collected;
    private boolean specialCollect;
    private GoodsAdapterListener listener;
    private TextView followButton;

    public GoodsAdapter() {
        registerLayout(BaseShopCommodityBean.TYPE_TIME_TITLE, R.layout.wdb_shop_commodity_time_title);
        registerLayout(BaseShopCommodityBean.TYPE_TIME_GOODS, R.layout.wdb_shop_commodity_item);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setListener(GoodsAdapterListener listener) {
        this.listener = listener;
    }

    public void setCollectState(boolean collected, boolean specialCollect) {
        this.collected = collected;
        this.specialCollect = specialCollect;
        showCollectState();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (type == 3 && followButton == null) {
            View header = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.wdb_shop_goods_follow_bar, recyclerView, false);
            followButton = header.findViewById(R.id.follow_button);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (collected) {
                        listener.onCancelAttention();
                    } else {
                        listener.onAttention();
                    }
                }
            });
            showCollectState();
            addHeaderView(header);
        }
    }

    private void showCollectState() {
        if (followButton != null) {
            followButton.setText(collected || specialCollect ? R.string.wdb_my_collected : R.string.wdb_my_dymanic_collect_shop);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).type == BaseShopCommodityBean.TYPE_TIME_TITLE
                ? BaseShopCommodityBean.TYPE_TIME_TITLE : BaseShopCommodityBean.TYPE_TIME_GOODS;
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
