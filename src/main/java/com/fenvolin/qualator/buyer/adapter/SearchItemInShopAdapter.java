package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.feed.FeedSearchItemInShopResultActivity;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods found in one shop. Picking recommended goods (TYPE_FROM_RECOMMOND_SHOP) shows a check
 * box on each row; a tap toggles it and tells the listener the state the row had when tapped.
 * Otherwise a row is only clicked.
 */
public class SearchItemInShopAdapter extends BaseQuickAdapter<SearchItemDO> {

    public interface OnCheckStatusChangeListener {
        void changeStatus(boolean isChecked, SearchItemDO model);
    }

    private final int pageType;
    private ArrayList<SearchItemDO> checkedItems;
    private OnCheckStatusChangeListener onCheckStatusChangeListener;

    public SearchItemInShopAdapter(Context context, int pageType) {
        super(context, R.layout.wdb_search_item_in_shop_item, new ArrayList<SearchItemDO>());
        this.pageType = pageType;
    }

    public void setOnCheckStatusChangeListener(OnCheckStatusChangeListener listener) {
        this.onCheckStatusChangeListener = listener;
    }

    /** Appends a page; the goods in checked (matched by id) show checked. */
    public void addItems(List<SearchItemDO> items, ArrayList<SearchItemDO> checked) {
        checkedItems = checked == null ? new ArrayList<SearchItemDO>() : new ArrayList<SearchItemDO>(checked);
        addData(items);
        notifyDataSetChanged();
    }

    public void clearData() {
        clear();
    }

    public ArrayList<SearchItemDO> getCheckedItems() {
        return checkedItems;
    }

    public void uncheckItem(String itemId) {
        if (checkedItems != null && checkedItems.remove(find(checkedItems, itemId))) {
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
        if (pageType != FeedSearchItemInShopResultActivity.TYPE_FROM_RECOMMOND_SHOP) {
            check.setVisibility(View.GONE);
            return;
        }
        check.setVisibility(View.VISIBLE);
        final boolean wasChecked = checkedItems != null && find(checkedItems, item.getItemId()) != null;
        check.setChecked(wasChecked);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedItems == null) {
                    checkedItems = new ArrayList<SearchItemDO>();
                }
                if (wasChecked) {
                    checkedItems.remove(find(checkedItems, item.getItemId()));
                } else {
                    checkedItems.add(item);
                }
                notifyDataSetChanged();
                if (onCheckStatusChangeListener != null) {
                    onCheckStatusChangeListener.changeStatus(wasChecked, item);
                }
            }
        });
    }
}
