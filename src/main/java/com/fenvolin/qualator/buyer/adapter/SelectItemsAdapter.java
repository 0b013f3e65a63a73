package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One shop's goods to recommend, each with a check box. A tap toggles it and tells the listener
 * the state the row had when tapped.
 */
public class SelectItemsAdapter extends BaseQuickAdapter<SearchItemDO> {

    public interface OnItemCheckListener {
        void changeStatus(boolean isChecked, SearchItemDO model);
    }

    private ArrayList<SearchItemDO> checkedItems = new ArrayList<SearchItemDO>();
    private OnItemCheckListener onItemCheckListener;

    public SelectItemsAdapter(Context context) {
        super(context, R.layout.wdb_search_item_in_shop_item, new ArrayList<SearchItemDO>());
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    /** Appends a page; the goods in checked (matched by id) show checked. */
    public void addItems(List<SearchItemDO> items, List<SearchItemDO> checked) {
        checkedItems = checked == null ? new ArrayList<SearchItemDO>() : new ArrayList<SearchItemDO>(checked);
        addData(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clear();
    }

    public ArrayList<SearchItemDO> getCheckedItems() {
        return checkedItems;
    }

    public void removeCheckedItem(String itemId) {
        if (checkedItems.remove(find(checkedItems, itemId))) {
            notifyDataSetChanged();
        }
    }

    private static SearchItemDO find(List<SearchItemDO> items, String itemId) {
        for (SearchItemDO item : items) {
            if (item.getItemId() != null && item.getItemId().equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void convert(BaseViewHolder holder, final SearchItemDO item, int position) {
        ((WdImageView) holder.getView(R.id.item_img)).showImgWithUri(item.getItemMainPic());
        ((TextView) holder.getView(R.id.item_name)).setText(item.getItemName());
        ((TextView) holder.getView(R.id.item_price)).setText("¥" + item.getItemPriceFormat());
        CheckBox check = holder.getView(R.id.item_check);
        check.setVisibility(View.VISIBLE);
        final boolean wasChecked = find(checkedItems, item.getItemId()) != null;
        check.setChecked(wasChecked);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wasChecked) {
                    checkedItems.remove(find(checkedItems, item.getItemId()));
                } else {
                    checkedItems.add(item);
                }
                notifyDataSetChanged();
                if (onItemCheckListener != null) {
                    onItemCheckListener.changeStatus(wasChecked, item);
                }
            }
        });
    }
}
