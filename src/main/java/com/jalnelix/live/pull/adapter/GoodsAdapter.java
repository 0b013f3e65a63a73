package com.jalnelix.live.pull.adapter;

import android.widget.TextView;

import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.bean.result.GoodsBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * The goods of a live room: picture, name and price; a row's click goes to the listener.
 */
public class GoodsAdapter extends BaseRecyclerAdapter<GoodsBean.GoodsData> {

    public interface OnItemClickListener {
        void onItemClick(GoodsBean.GoodsData item, int position);
    }

    OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_pull_item_goods;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, int position, GoodsBean.GoodsData item) {
        ((WdImageView) holder.findView(R.id.img_goods)).load(String.valueOf(item.itemPic));
        ((TextView) holder.findView(R.id.tv_goods_name)).setText(item.itemName);
        ((TextView) holder.findView(R.id.tv_goods_price)).setText("¥" + item.itemPrice);
        holder.itemView.setOnClickListener(new GoodsRowClickListener(this, item, position));
    }
}
