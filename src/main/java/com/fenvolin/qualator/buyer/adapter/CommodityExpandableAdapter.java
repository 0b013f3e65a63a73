package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CategoryModel;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A life-service shop's goods: one group a category, titled like the list's sticky header; the
 * templates' adapters make the goods' rows.
 */
public abstract class CommodityExpandableAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    private final List<CategoryModel> groups = new ArrayList<>();
    private final List<List<ShopDetail.Commodity>> children = new ArrayList<>();

    public CommodityExpandableAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<CategoryModel> categories, List<List<ShopDetail.Commodity>> commodities) {
        groups.clear();
        children.clear();
        groups.addAll(categories);
        children.addAll(commodities);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public CategoryModel getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ShopDetail.Commodity getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.commodity_header, null);
        ((TextView) view.findViewById(R.id.commodity_header_title)).setText(getGroup(groupPosition).name);
        return view;
    }
}
