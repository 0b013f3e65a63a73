package com.fenvolin.qualator.buyer.category.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.ui.WDImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the category page: one row per entry, each with an image, a title and a line of
 * description; a row with a link opens it.
 */
abstract class CategoryRowAdapter<T> extends DelegateAdapter.Adapter<CategoryRowAdapter.RowHolder> {
    protected final List<T> data = new ArrayList<>();

    static class RowHolder extends RecyclerView.ViewHolder {
        final WDImageView image;
        final TextView title;
        final TextView desc;

        RowHolder(View itemView) {
            super(itemView);
            image = (WDImageView) itemView.findViewById(R.id.category_row_image);
            title = itemView.findViewById(R.id.category_row_title);
            desc = itemView.findViewById(R.id.category_row_desc);
        }
    }

    CategoryRowAdapter(List<? extends T> items) {
        if (items != null) {
            data.addAll(items);
        }
    }

    protected abstract String imageOf(T item);

    protected abstract String titleOf(T item);

    protected abstract String descOf(T item);

    /**
     * The url a tap on the row opens; null for none.
     */
    protected String linkOf(T item) {
        return null;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new LinearLayoutHelper();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_category_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final T item = data.get(position);
        String image = imageOf(item);
        if (!TextUtils.isEmpty(image)) {
            holder.image.load(image);
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.title.setText(titleOf(item));
        holder.desc.setText(descOf(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(v, item);
            }
        });
    }

    /**
     * Opens the row's link; a row without one does nothing.
     */
    protected void onRowClick(View view, T item) {
        String link = linkOf(item);
        if (!TextUtils.isEmpty(link)) {
            Nav.from(view.getContext()).toUri(link);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
