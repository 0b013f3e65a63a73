package com.fenvolin.qualator.buyer.category.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;

/**
 * One recommended category on the recommend tab: a row with its name, then its streets.
 */
public class RecCategoryAdapter extends CategoryRowAdapter<CategoryInfoResponse.Street> {
    private final CategoryInfoResponse.RecCategory category;

    public RecCategoryAdapter(CategoryInfoResponse.RecCategory category) {
        super(category.getStreets());
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (position == 0) {
            holder.image.setVisibility(View.GONE);
            holder.title.setText(category.getCategoryName());
            holder.desc.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.image.setVisibility(View.VISIBLE);
        super.onBindViewHolder(holder, position - 1);
    }

    @Override
    protected String imageOf(CategoryInfoResponse.Street item) {
        return item.getStreetLogo();
    }

    @Override
    protected String titleOf(CategoryInfoResponse.Street item) {
        return item.getStreetName();
    }

    @Override
    protected String descOf(CategoryInfoResponse.Street item) {
        return item.getShopCount() + "家店 · " + (item.getStreetDesc() == null ? "" : item.getStreetDesc());
    }

    @Override
    protected String linkOf(CategoryInfoResponse.Street item) {
        return item.getLinkUrl();
    }
}
