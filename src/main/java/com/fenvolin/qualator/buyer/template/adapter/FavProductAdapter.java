package com.fenvolin.qualator.buyer.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.template.ProductAdapter;
import com.fenvolin.qualator.buyer.template.item.ProductItemCreator;

/**
 * The collected goods: in select mode each item shows its delete mark, set when it is picked.
 */
public class FavProductAdapter<T extends ProductInfo> extends ProductAdapter<T> {

    public FavProductAdapter(Context context, ProductItemCreator creator, int showStyle, boolean showSoldout) {
        super(context, creator, showStyle, showSoldout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View deleteIcon = view.findViewById(R.id.delete_icon);
        deleteIcon.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
        deleteIcon.setSelected(isSelected((T) getItem(position)));
        return view;
    }
}
