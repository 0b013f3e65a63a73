package com.fenvolin.qualator.buyer.adapter.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopUpdateAndDiscountGroup;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A shop's new and discounted goods grouped by day, newest day first. Each page's groups join the
 * ones already shown: goods of a day already listed go under that day. A tapped good opens its
 * detail.
 */
public class ShopUpdateAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<WeiShopUpdateAndDiscountGroup> groups = new ArrayList<>();

    public ShopUpdateAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<WeiShopUpdateAndDiscountGroup> newGroups) {
        for (WeiShopUpdateAndDiscountGroup group : newGroups) {
            int index = groups.indexOf(group);
            if (index < 0) {
                WeiShopUpdateAndDiscountGroup copy = new WeiShopUpdateAndDiscountGroup();
                copy.year = group.year;
                copy.dayInYear = group.dayInYear;
                copy.groupName = group.groupName;
                copy.commodities = new ArrayList<>();
                groups.add(copy);
                index = groups.size() - 1;
            }
            if (group.commodities != null) {
                groups.get(index).commodities.addAll(group.commodities);
            }
        }
        Collections.sort(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).commodities.size();
    }

    @Override
    public WeiShopUpdateAndDiscountGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public WeiShopCommodityBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).commodities.get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_shop_update_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.group_name)).setText(getGroup(groupPosition).groupName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wdb_search_item_in_shop_item, parent, false);
            convertView.findViewById(R.id.item_check).setVisibility(View.GONE);
        }
        final WeiShopCommodityBean item = getChild(groupPosition, childPosition);
        ((WdImageView) convertView.findViewById(R.id.item_img)).showImgWithUri(item.itemMainPic != null ? item.itemMainPic : item.itemImg);
        ((TextView) convertView.findViewById(R.id.item_name)).setText(item.itemName);
        ((TextView) convertView.findViewById(R.id.item_price)).setText(String.format("¥%.2f", item.itemPrice / 100.0));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("product_id", item.itemId);
                WDBRoute.goodsDetail(context, params);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
