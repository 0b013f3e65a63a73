/*
 * Feeds an expandable list of goods grouped by category and lays out each group's goods two to a
 * child row. setData stores a category list and a parallel list of per-group goods lists.
 * getGroupView shows the category name. getChildView picks one of two row layouts and fills the
 * left and right halves from the group's goods at indexes 2*row and 2*row+1. Both halves share one
 * click listener, and each half carries its GoodsItem as a view tag. Divider backgrounds are
 * recolored per item, and the layout's original drawable is remembered on each divider view.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.housework.CategoryGroup;
import com.fenvolin.qualator.buyer.model.housework.GoodsItem;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;

import java.util.ArrayList;

public class HouseworkExpandableAdapter extends BaseExpandableListAdapter {

    HouseworkItemListener listener;
    /**
     * Holds one goods list per group, at the same index as that group's category in groups.
     */
    private ArrayList childItems = new ArrayList();
    private ArrayList groups = new ArrayList();
    /**
     * One listener instance serves every left and right half of every row. It is built with this
     * adapter, and the clicked half's GoodsItem sits in that view's tag.
     */
    private View.OnClickListener clickListener = new HouseworkClickListener(this);

    public void setListener(HouseworkItemListener listener) {
        this.listener = listener;
    }

    /**
     * Sets a divider's background to color, or restores the background the divider had before its
     * first call when color is 0. The first call stores the original drawable's ConstantState as a
     * tag keyed by R.id.view_divider_left, or Boolean.FALSE when there is none. This lets a
     * recycled divider that was recolored earlier get its layout background back.
     */
    private static void applyDividerColor(View divider, int color) {
        if (divider == null) {
            return;
        }
        if (divider.getTag(R.id.view_divider_left) == null) {
            Drawable background = divider.getBackground();
            Object state = background != null ? background.getConstantState() : null;
            divider.setTag(R.id.view_divider_left, state != null ? state : Boolean.FALSE);
        }
        // Each restore builds a fresh Drawable from the saved state instead of sharing one
        // instance between dividers.
        Object saved = divider.getTag(R.id.view_divider_left);
        if (color != 0) {
            divider.setBackgroundColor(color);
        } else if (saved instanceof Drawable.ConstantState) {
            divider.setBackgroundDrawable(((Drawable.ConstantState) saved).newDrawable());
        } else {
            // Boolean.FALSE marks a divider that had no restorable background, so a color of 0
            // clears it.
            divider.setBackgroundDrawable(null);
        }
    }

    /**
     * Both lists are cleared first and filled only when both arguments are non-null, so a single
     * null argument leaves the adapter with no groups.
     */
    public void setData(ArrayList items , ArrayList groups){
        this.childItems.clear();
        this.groups.clear();
        if (items != null && groups != null){
            this.childItems.addAll(items);
            this.groups.addAll(groups);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    // 每行显示两个商品
    @Override
    public int getChildrenCount(int groupPosition) {
        // Rounds the goods count up to whole rows: 5 goods give (5+1)/2 = 3 rows, 4 goods give 2
        // rows, and a null list gives 0.
        ArrayList items = (ArrayList) childItems.get(groupPosition);
        return items != null ? (items.size() + 1) / 2 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = AppUtil.getInflater().inflate(2130903080, parent ,false);
        }
        TextView titleView = convertView.findViewById(R.id.textView_product_category);
        titleView.setText(((CategoryGroup)groups.get(groupPosition)).getName());
        // The first group's title is hidden and every other group shows its name. Visibility is
        // set both ways because a recycled group view may come from either case.
        if (groupPosition == 0){
            titleView.setVisibility(View.GONE);
        }else{
            titleView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (getChildType(groupPosition , childPosition) == 0){
            convertView = getFeaturedChildView(groupPosition,childPosition,isLastChild,convertView,parent);
        }else{
            convertView = getPlainChildView(groupPosition,childPosition,isLastChild,convertView,parent);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // Two view types let the list recycle featured and plain rows separately, so each binder
        // receives a convertView of the layout that matches getChildType.
        return 2;
    }

    // 只有第一组的第一行用featured
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return (groupPosition == 0 && childPosition == 0) ? 0 : 1;
    }

    public View getFeaturedChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        HouseworkExpandableAdapter$ViewHolder viewHolder ;
        // Listeners are attached only when a row is inflated. Recycled rows keep their listeners,
        // and only the tags change on each bind.
        if (view == null) {
            view =AppUtil.getInflater().inflate(2130903082,parent, false);
            viewHolder = new HouseworkExpandableAdapter$ViewHolder();
            ButterKnife.inject(viewHolder, view);
            view.setTag(viewHolder);
            viewHolder.leftView.setOnClickListener(clickListener);
            viewHolder.rightView.setOnClickListener(clickListener);
        }else{
            viewHolder = (HouseworkExpandableAdapter$ViewHolder) view.getTag();
        }

        ArrayList items =  (ArrayList) childItems.get(groupPosition);
        // 左边
        GoodsItem leftlItem = (GoodsItem) items.get(childPosition*2);
        viewHolder.leftView.setTag(leftlItem);
        // 右边
        GoodsItem rightItem = null;
        // The right slot exists only when the list reaches index 2*row+1. With 5 goods, row 2 has
        // goods 4 and no right item.
        if (items.size() > childPosition * 2 + 1){
            rightItem = (GoodsItem) items.get(childPosition*2+1);
            viewHolder.rightView.setTag(rightItem);
        }

        viewHolder.textNameLeft.setText(leftlItem.getName());
        viewHolder.textPriceLeft.setText(PriceFormatter.format(leftlItem.getPrice())+leftlItem.getPriceUnit());

        // The int cast covers only the subtraction, and integer division then halves the result. A
        // 1080-pixel screen and a 30.5-pixel dimension give (int)1049.5 = 1049, then 1049/2 = 524.
        // The image height is then (int)(524*0.83) = 434.
        int width = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.getAppContext().getResources().getDimension(2131099698)) / 2;
         ViewGroup.LayoutParams params = viewHolder.ivLeft.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 0.83);
        viewHolder.ivLeft.setLayoutParams(params);
        ImageFetcher.load(viewHolder.ivLeft, leftlItem.getImageUrl());

        View divider = view.findViewById(R.id.view_divider_left);
        // Any non-zero color is applied. A color of 0 restores the layout's divider background.
        applyDividerColor(divider, leftlItem.getDividerColor());
        if (rightItem != null){
            viewHolder.rightView.setVisibility(View.VISIBLE);
            viewHolder.textNameRight.setText(rightItem.getName());
            viewHolder.textPriceRight.setText(PriceFormatter.format(rightItem.getPrice())+rightItem.getPriceUnit());
            ViewGroup.LayoutParams paramsRight = viewHolder.ivRight.getLayoutParams();
            paramsRight.width = width;
            paramsRight.height = (int) (width * 0.83);
            viewHolder.ivRight.setLayoutParams(paramsRight);
            ImageFetcher.load(viewHolder.ivRight, rightItem.getImageUrl());
            // Each divider is looked up by id on every bind rather than kept in the holder.
            View dividerRight = view.findViewById(R.id.view_divider_right);
            applyDividerColor(dividerRight, rightItem.getDividerColor());
        }else{
            // INVISIBLE rather than GONE keeps the empty right half occupying its space in the
            // row.
            viewHolder.rightView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Binds the same way as the featured row but on the plain layout, and leaves the image sizes
     * as the layout defines them.
     */
    public View getPlainChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        HouseworkExpandableAdapter$ViewHolder viewHolder;
        if (view == null) {
            view = AppUtil.getInflater().inflate(2130903081, parent, false);
            viewHolder = new HouseworkExpandableAdapter$ViewHolder();
            ButterKnife.inject(viewHolder, view);
            view.setTag(viewHolder);
            viewHolder.leftView.setOnClickListener(clickListener);
            viewHolder.rightView.setOnClickListener(clickListener);
        }else{
            viewHolder = (HouseworkExpandableAdapter$ViewHolder) view.getTag();
        }

        ArrayList items =  (ArrayList) childItems.get(groupPosition);
        // 左边
        GoodsItem leftlItem = (GoodsItem) items.get(childPosition*2);
        viewHolder.leftView.setTag(leftlItem);
        // 右边
        GoodsItem rightItem = null;
        if (items.size() > childPosition * 2 + 1){
            rightItem = (GoodsItem) items.get(childPosition*2+1);
            viewHolder.rightView.setTag(rightItem);
        }

        viewHolder.textNameLeft.setText(leftlItem.getName());
        viewHolder.textPriceLeft.setText(PriceFormatter.format(leftlItem.getPrice())+leftlItem.getPriceUnit());

        ImageFetcher.load(viewHolder.ivLeft, leftlItem.getImageUrl());
        View divider = view.findViewById(R.id.view_divider_left);
        applyDividerColor(divider, leftlItem.getDividerColor());
        if (rightItem != null){
            viewHolder.rightView.setVisibility(View.VISIBLE);
            viewHolder.textNameRight.setText(rightItem.getName());
            viewHolder.textPriceRight.setText(PriceFormatter.format(rightItem.getPrice())+rightItem.getPriceUnit());
            ImageFetcher.load(viewHolder.ivRight, rightItem.getImageUrl());
            View dividerRight = view.findViewById(R.id.view_divider_right);
            applyDividerColor(dividerRight, rightItem.getDividerColor());
        }else{
            viewHolder.rightView.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
