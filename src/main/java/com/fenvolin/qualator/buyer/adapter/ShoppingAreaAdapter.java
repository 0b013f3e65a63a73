package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.trading.AreaGroup;
import com.fenvolin.qualator.buyer.model.trading.ItemGroup;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaHotProductBean;
import com.fenvolin.qualator.buyer.view.GoodShopCellView;
import com.fenvolin.qualator.buyer.view.TradingAreaHotProductItem;

import java.util.ArrayList;
import java.util.List;

/**
 * ShoppingAreaFragment's list: the area's shop preview as the first group, when there is one, then
 * the goods groups; a group's title shows when its showTitle says so. It also keeps the goods'
 * page, which starts at 1 and advances after each non-empty page.
 */
public class ShoppingAreaAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final String areaId;
    private final String categoryId;
    private AreaGroup areaGroup;
    private final List<ItemGroup> itemGroups = new ArrayList<ItemGroup>();
    private int page = 1;

    public ShoppingAreaAdapter(Context context, String areaId, String categoryId) {
        this.context = context;
        this.areaId = areaId;
        this.categoryId = categoryId;
    }

    public int getPage() {
        return page;
    }

    public void nextPage() {
        page++;
    }

    public void setAreaGroup(AreaGroup areaGroup) {
        this.areaGroup = areaGroup;
        notifyDataSetChanged();
    }

    public void addItemGroup(ItemGroup group) {
        itemGroups.add(group);
        notifyDataSetChanged();
    }

    /** Appends to the last goods group. */
    public void addItems(List<TradingAreaHotProductBean> items) {
        if (!itemGroups.isEmpty()) {
            itemGroups.get(itemGroups.size() - 1).items.addAll(items);
            notifyDataSetChanged();
        }
    }

    private int itemGroupIndex(int groupPosition) {
        return areaGroup != null ? groupPosition - 1 : groupPosition;
    }

    @Override
    public int getGroupCount() {
        return itemGroups.size() + (areaGroup != null ? 1 : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (areaGroup != null && groupPosition == 0) {
            return areaGroup.shops.size();
        }
        return itemGroups.get(itemGroupIndex(groupPosition)).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (areaGroup != null && groupPosition == 0) {
            return areaGroup;
        }
        return itemGroups.get(itemGroupIndex(groupPosition));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (areaGroup != null && groupPosition == 0) {
            return areaGroup.shops.get(childPosition);
        }
        return itemGroups.get(itemGroupIndex(groupPosition)).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupTypeCount() {
        return 1;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return areaGroup != null && groupPosition == 0 ? 0 : 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView titleView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Object group = getGroup(groupPosition);
        boolean showTitle = group instanceof AreaGroup ? ((AreaGroup) group).showTitle : ((ItemGroup) group).showTitle;
        titleView.setText(group instanceof AreaGroup ? ((AreaGroup) group).title : ((ItemGroup) group).title);
        titleView.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        return titleView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (getChildType(groupPosition, childPosition) == 0) {
            GoodShopCellView shopView = convertView instanceof GoodShopCellView ? (GoodShopCellView) convertView : new GoodShopCellView(context);
            shopView.setShopInfo(areaGroup.shops.get(childPosition));
            return shopView;
        }
        TradingAreaHotProductItem itemView = convertView instanceof TradingAreaHotProductItem ? (TradingAreaHotProductItem) convertView : new TradingAreaHotProductItem(context);
        itemView.setData((TradingAreaHotProductBean) getChild(groupPosition, childPosition));
        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
