/*
 * Shows categories as rows with a name, a count badge and a highlighted background for the
 * selected position. Rows are built by createView and bound by bindView through the base
 * ListItemAdapter, which supplies the items list.
 */
package com.fenvolin.qualator.buyer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CategoryModel;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class CommodityCategoryAdapter extends ListItemAdapter {

    private Context context;

    /**
     * Starts at 0, so the first row is highlighted until another position is set; setting it does
     * not notify.
     */
    private int selectedPosition;

    @Override
    protected void bindView(int leadCode, View convertView, Object item) {
        // The first argument is used as the row position for the selection check.
        CategoryModel model = (CategoryModel) item;
        bindCategory(leadCode, convertView, model);
    }

    public CommodityCategoryAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSameItemAt(Object category, int position) {
        // Returns false for a non-category or a position past the end.
        if (!(category instanceof CategoryModel) || position >= items.size()) {
            return false;
        }
        CategoryModel categoryBean = (CategoryModel) category;
        CategoryModel existBean = (CategoryModel) items.get(position);
        // True only when the stored object is the same instance and its id equals that of the
        // given one.
        return (existBean == category && TextUtils.equals(existBean.id, categoryBean.id));
    }

    /** Whether item is the category with the given id. */
    public boolean matches(Object item, int id) {
        // Compares as text: id 12 matches a category whose id is "12", and a null id never
        // matches.
        return item instanceof CategoryModel && String.valueOf(id).equals(((CategoryModel) item).id);
    }

    protected void bindCategory(int position, View contentView, CategoryModel item) {
        // Reads the holder that createView stored as the tag.
        CommodityCategoryAdapter$ViewHolder holder = (CommodityCategoryAdapter$ViewHolder) contentView.getTag();
        holder.textCategory.setText(item.name);
        // Counts above 99 show "99+", so 150 shows "99+" and 7 shows "7". A count of 0 or less
        // hides the badge but keeps its space, since the view is INVISIBLE.
        if (item.count > 0) {
            if (item.count > 99) {
                holder.textCount.setText("99+");
            } else {
                holder.textCount.setText(String.valueOf(item.count));
            }
            holder.textCount.setVisibility(View.VISIBLE);
        } else {
            holder.textCount.setVisibility(View.INVISIBLE);
        }
        // Every row sets a background, so a recycled row loses any earlier highlight.
        if (position == selectedPosition) {
            holder.categoryView.setBackgroundColor(AppUtil.getAppContext().getResources().getColor(R.color.commodity_category_color_new));
        } else {
            holder.categoryView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        // Inflated without a parent and tagged with its holder for bindCategory.
        View convertView = View.inflate(this.context, R.layout.list_item_category, null);
        CommodityCategoryAdapter$ViewHolder holder = new CommodityCategoryAdapter$ViewHolder(this);
        ButterKnife.inject(holder, convertView);
        convertView.setTag(holder);
        return convertView;
    }

}
