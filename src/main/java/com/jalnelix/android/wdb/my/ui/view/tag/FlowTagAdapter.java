package com.jalnelix.android.wdb.my.ui.view.tag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.my.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter tags of the followed lists: one title per category, the category as the view's tag,
 * the one at the given index checked first.
 */
public class FlowTagAdapter extends BaseAdapter {
    private final Context context;
    final int selectedIndex;
    private List<ItemCategory> categories = new ArrayList<>();

    public FlowTagAdapter(Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    public void setCategories(List<ItemCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public List<ItemCategory> getCategories() {
        return categories;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public ItemCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.wdb_my_tag_item, parent, false);
        ItemCategory category = getItem(position);
        TextView title = view.findViewById(R.id.tag_title);
        title.setText(category.name);
        title.setTypeface(position == selectedIndex ? FontUtils.getBoldFontTypeFace() : FontUtils.getNormalFontTypeFace());
        view.setTag(category);
        return view;
    }
}
