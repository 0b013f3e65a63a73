package com.jalnelix.live.push.adapter;

import android.view.View;
import android.widget.TextView;

import com.jalnelix.live.pull.adapter.BaseRecyclerAdapter;
import com.jalnelix.live.push.R;
import com.jalnelix.live.push.bean.result.GoodsBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchor's goods to choose for a live: a row's click selects or unselects the goods, and the
 * listener hears the selection each time it changes.
 */
public class GoodsAdapter extends BaseRecyclerAdapter<GoodsBean.GoodsData> {

    /** Hears the ids selected, after each change. */
    public interface GoodsSelectListener {
        void onSelectChanged(List<String> selectedIds);
    }

    private List<String> selectedIds = new ArrayList<>();
    private GoodsSelectListener selectListener;

    /** The selection the rows show and change (the list is kept, not copied). */
    public void setSelectedIds(List<String> ids) {
        selectedIds = ids == null ? new ArrayList<String>() : ids;
        notifyDataSetChanged();
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setGoodsSelectListener(GoodsSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_push_item_goods;
    }

    @Override
    public void bindItem(RecyclerViewHolder holder, final int position, final GoodsBean.GoodsData item) {
        ((WdImageView) holder.findView(R.id.img_goods)).load(String.valueOf(item.itemPic));
        ((TextView) holder.findView(R.id.tv_goods_name)).setText(item.itemName);
        ((TextView) holder.findView(R.id.tv_goods_price)).setText("¥" + item.itemPrice);
        holder.findView(R.id.img_check).setSelected(selectedIds.contains(item.itemId));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedIds.remove(item.itemId)) {
                    selectedIds.add(item.itemId);
                }
                notifyItemChanged(position);
                if (selectListener != null) {
                    selectListener.onSelectChanged(selectedIds);
                }
            }
        });
    }
}
