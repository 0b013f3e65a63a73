/*
 * Sets up the two-column tag-product card by wrapping each product cell of the layout's card view
 * in a ProductCell, which the TagProductHolder base class then binds.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagProductHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;

public class DoubleTagProductHolder extends TagProductHolder {

    public DoubleTagProductHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_tag_product, parent, false));
        setBackground();
        productCells = new ArrayList<>();
        ViewGroup contentView = (ViewGroup) itemView.findViewById(R.id.card_view);
        // the first child is the header, product cells follow it
        for(int i=1; i<contentView.getChildCount(); i++) {
            TagProductHolder.ProductCell viewHolder = new TagProductHolder.ProductCell();
            viewHolder.container = (ViewGroup) contentView.getChildAt(i);
            viewHolder.image = (WdImageView) viewHolder.container.getChildAt(0);
            viewHolder.nameText = (TextView) viewHolder.container.getChildAt(1);
            productCells.add(viewHolder);
        }
    }
}
