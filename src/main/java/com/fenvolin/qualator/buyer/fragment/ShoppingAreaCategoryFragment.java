/*
 * Shows the categories of a shopping area in a grid and opens the third category level for the one
 * tapped. The category list, area id, address and coordinates come from the fragment arguments in
 * onCreate. TabFragment calls onLoadData once the view exists and the tab is visible, and that
 * fills the grid. A tap copies the category name and the stored area and location strings into a
 * Bundle for WDBRoute.bussinessCircleLevel3.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class ShoppingAreaCategoryFragment extends TabFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Read from the "more_category" argument. It stays null without arguments, which leaves the
     * grid empty.
     */
    private List<ItemCategory> categories;
    private GridView gridView;
    private String areaId;
    private String address;
    private String longitude;
    private String latitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categories = args.getParcelableArrayList("more_category");
            areaId = args.getString("area_id");
            address = args.getString("address");
            longitude = args.getString("longitude");
            latitude = args.getString("latitude");
        }
    }

    @Override
    protected void onLoadData() {
        // A null or empty list sets no adapter. Each call builds a new adapter, so showing the tab
        // again rebinds the same list.
        if (categories != null && categories.size() > 0) {
            CategoryAdapter adapter = new CategoryAdapter(getActivity(),
                    categories);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void onHidden() {
        //no op
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.wdb_shopping_area_category_activity, container, false);
        // Assigned before TabFragment marks the view as created, so onLoadData can use it.
        gridView = (GridView) contentView
                .findViewById(R.id.shopping_area_category_gird);
        gridView.setOnItemClickListener(this);
        return contentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Adapter adapter = parent.getAdapter();
        // Positions past the adapter's count are ignored, and only ItemCategory items open the
        // next level.
        if (position < adapter.getCount()) {
            Object obj = adapter.getItem(position);
            if (obj instanceof ItemCategory) {
                ItemCategory category = (ItemCategory) obj;
                if (category != null) {// 具体分类的商圈点击进入三级分类
                    Bundle bundle = new Bundle();
                    bundle.putString("category_name", category.name);
                    bundle.putString("area_id", areaId);
                    bundle.putString("address", address);
                    bundle.putString("longitude", longitude);
                    bundle.putString("latitude", latitude);
                    WDBRoute.bussinessCircleLevel3(getActivity(), bundle);
                }
            }
        }
    }

    /**
     * Binds each ItemCategory to a grid cell, loading its icon from imgUrl and showing its name.
     */
    private static class CategoryAdapter extends BaseAdapter {
        private Context context;
        private List<ItemCategory> items;

        public CategoryAdapter(Context context, List<ItemCategory> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated only when no recycled one is offered. The holder stored as
            // its tag saves the view lookups on reuse.
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.wdb_shopping_area_category_item, null);
                holder = new ViewHolder();
                holder.iconView = (WdImageView) convertView
                        .findViewById(R.id.wdb_category_icon);
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.wdb_category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null category at a position leaves the cell's views as they were.
            if (position < items.size()) {
                ItemCategory category = items.get(position);
                if (category != null) {
                    holder.iconView.load(category.imgUrl);
                    holder.nameView.setText(category.name);
                }
            }
            return convertView;
        }

        public static class ViewHolder {
            public WdImageView iconView;
            public TextView nameView;
        }

    }

}
