package com.jalnelix.live.push.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.live.pull.adapter.BaseRecyclerAdapter;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The goods of the anchor's live, shown on the push screen: picture, name and price.
 */
public class GoodsAdapter2 extends BaseRecyclerAdapter<GoodsBean.GoodsData> {

    @Override
    public int getLayoutId() {
        return R.layout.live_push_item_goods;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, GoodsBean.GoodsData item) {
        ((WdImageView) holder.findView(R.id.img_goods)).load(String.valueOf(item.itemPic));
        ((TextView) holder.findView(R.id.tv_goods_name)).setText(item.itemName);
        ((TextView) holder.findView(R.id.tv_goods_price)).setText("¥" + item.itemPrice);
        holder.findView(R.id.img_check).setVisibility(View.GONE);
    }
}
