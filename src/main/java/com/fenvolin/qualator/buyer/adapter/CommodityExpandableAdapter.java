package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CategoryModel;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.view.lifeservice.LifeServiceEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * A life-service shop's goods: one group a category, titled like the list's sticky header; a row
 * shows a commodity's name and price, and an add button that puts it in the cart through
 * LifeServiceEventBus; the templates' adapters show more of it.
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

    /** A commodity's row, its picture and sold pieces hidden. */
    protected View commodityRow(View convertView, ShopDetail.Commodity commodity) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.fast_food_commodity_item, null);
        view.findViewById(R.id.wdb_commodity_logo).setVisibility(View.GONE);
        view.findViewById(R.id.wdb_text_sold_count).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.wdb_text_name)).setText(commodity.name);
        ((TextView) view.findViewById(R.id.wdb_text_price)).setText(context.getString(R.string.ec_price, String.valueOf(commodity.price)));
        View add = view.findViewById(R.id.fast_food_add);
        add.setTag(commodity);
        add.setOnClickListener(ADD_CLICK);
        return view;
    }

    private static final View.OnClickListener ADD_CLICK = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LifeServiceEventBus.getInstance().postAddToCart(v);
        }
    };

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(context, R.layout.commodity_header, null);
        ((TextView) view.findViewById(R.id.commodity_header_title)).setText(getGroup(groupPosition).name);
        return view;
    }
}
