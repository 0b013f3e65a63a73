/*
 * Builds the area picker of a search filter: a ListView whose five rows each hold a GridView of
 * choices, in this order: all areas, same city, hot areas, cities and provinces. onCreate fills
 * the shared groups list and builds the list adapter, then either shows the last known city or
 * asks for a location fix. Both of those paths replace the same-city row at index 1 and notify the
 * list adapter. Each row's grid adapter takes the row index as its mode, which picks how the cells
 * are styled and which filterParams field marks a cell as selected.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;

import java.util.ArrayList;

public class SearchFilterAreaFragmentNew extends SearchFilterFragment {
    private ListView areaListView;
    /**
     * The rows of the outer list, one per group; index 1 is always the same-city group, which the
     * location paths swap out in place.
     */
    private ArrayList<ExpanderListItemForArea> groups = new ArrayList<ExpanderListItemForArea>();
    /**
     * Starts at 0, and the same-city cells (mode 1) or the city cells (mode 3) show a selection
     * only when this equals 1 or 3 respectively, so at 0 neither row highlights the chosen city.
     */
    int locationMode;
    /**
     * Scratch buffer for the same-city cells, cleared and refilled each time the location result
     * or permission hint is shown.
     */
    private ArrayList<String> locationHints = new ArrayList<String>();
    private String[] hotAreas = {"江浙沪", "珠三角"};
    private String[] cities = {"北京", "上海", "重庆", "天津", "杭州", "成都", "苏州", "南京", "青岛", "大连", "长沙", "厦门",
            "哈尔滨", "武汉", "石家庄", "昆明"};
    private String[] provinces = {"安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","湖北","湖南","黑龙江"
    ,"江苏","江西","吉林","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏"
    ,"新疆","云南","浙江"};
    /**
     * Built in onCreate before any location update, so the null checks in showCity and
     * loadLocation pass and onCreateView can attach it.
     */
    private AreaListAdapter listAdapter;
    /**
     * Overwritten by every list-row bind, so it holds only the grid adapter of the most recently
     * bound row.
     */
    private AreaGridAdapter gridAdapter;


    /**
     * Renders one group's choices as grid cells; mode is the group's row index (0 to 4) and
     * decides styling and selection for every cell.
     */
    public class AreaGridAdapter extends BaseAdapter {
        private Context context;
        private int mode;
        ArrayList<String> items = new ArrayList<String>();

        /**
         * The items are copied into the adapter's own list; a null or empty list leaves the grid
         * with no cells.
         */
        public AreaGridAdapter(Context context, int mode, ArrayList<String> list) {
            this.context = context;
            this.mode = mode;
            if (list != null && list.size() > 0) {
                items.clear();
                items.addAll(list);
            }
        }

        /**
         * Gives code that holds only the adapter access to the enclosing fragment.
         */
        SearchFilterAreaFragmentNew getFragment() {
            return SearchFilterAreaFragmentNew.this;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_for_area, null, false);
                holder.label = (TextView) convertView.findViewById(R.id.gridview_text);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            if (items != null) {
                String text = items.get(position);
                if (holder.label != null) {
                    holder.label.setText(text);
                    // The tag records the mode and the text, so a click handler can tell which
                    // group a cell came from.
                    final AreaItemTag tag = new AreaItemTag();
                    tag.setType(mode);
                    tag.setName(text);
                    holder.label.setTag(tag);

                    switch (mode) {
                        // The single all-areas cell counts as selected only when area, city and
                        // province are all empty, meaning no area filter is set.
                        case 0:
                            if (TextUtils.isEmpty(filterParams.area) && TextUtils.isEmpty(filterParams.city) && TextUtils.isEmpty(filterParams.province)) {
                                holder.label.setSelected(true);
                                holder.label.setTextColor(Color.parseColor("#FE5A4C"));
                            } else {
                                holder.label.setSelected(false);
                                holder.label.setTextColor(Color.parseColor("#757575"));
                            }
                            break;
                        case 1:
                            // A same-city group with exactly one item holds only a failure or
                            // permission hint, so that cell is disabled and drawn with the failure
                            // icon and no padding.
                            if (items.size() == 1) {
                                holder.label.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                                holder.label.setEnabled(false);
                                Drawable drawable = getResources().getDrawable(R.drawable.location_failed);
                                drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getActivity(), 10.5f), AppUtil.DensityUtil.dip2px(getActivity(), 11.0f));
                                holder.label.setCompoundDrawables(drawable, null, null, null);
                                holder.label.setCompoundDrawablePadding(5);
                                holder.label.setPadding(0, 0, 0, 0);
                            } else if (position == 1) {
                                holder.label.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                                Drawable drawable = getResources().getDrawable(R.drawable.refresh_position);
                                drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getActivity(), 12.5f), AppUtil.DensityUtil.dip2px(getActivity(), 11.0f));
                                holder.label.setCompoundDrawables(drawable, null, null, null);
                                holder.label.setCompoundDrawablePadding(3);
                            } else {
                                // Drawable bounds are given in dp and converted to pixels, so for
                                // example 8.5 by 10.5 dp scales with screen density.
                                Drawable drawable = getResources().getDrawable(R.drawable.location);
                                drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getActivity(), 8.5f), AppUtil.DensityUtil.dip2px(getActivity(), 10.5f));
                                holder.label.setCompoundDrawables(drawable, null, null, null);
                                holder.label.setCompoundDrawablePadding(5);
                            }
                            // Both the same-city cell and the city list compare against
                            // filterParams.city. locationMode (1 or 3) decides which of the two is
                            // highlighted when the located city also appears in the city list.
                            if (!TextUtils.isEmpty(filterParams.city) && filterParams.city.equals(tag.getName()) && locationMode == 1) {
                                holder.label.setSelected(true);
                                holder.label.setTextColor(Color.parseColor("#FE5A4C"));
                            } else {
                                holder.label.setSelected(false);
                                holder.label.setTextColor(Color.parseColor("#757575"));
                            }
                            break;
                        // Hot-area cells select by filterParams.area, with no locationMode check.
                        case 2:
                            if (!TextUtils.isEmpty(filterParams.area) && filterParams.area.equals(tag.getName())) {
                                holder.label.setSelected(true);
                                holder.label.setTextColor(Color.parseColor("#FE5A4C"));
                            } else {
                                holder.label.setSelected(false);
                                holder.label.setTextColor(Color.parseColor("#757575"));
                            }
                            break;
                        // City-list cells compare against the same filterParams.city as the
                        // same-city cell, so they highlight only when locationMode is 3.
                        case 3:
                            if (!TextUtils.isEmpty(filterParams.city) && filterParams.city.equals(tag.getName()) && locationMode == 3) {
                                holder.label.setSelected(true);
                                holder.label.setTextColor(Color.parseColor("#FE5A4C"));
                            } else {
                                holder.label.setSelected(false);
                                holder.label.setTextColor(Color.parseColor("#757575"));
                            }
                            break;
                        // Province cells select by exact equality with filterParams.province.
                        case 4:
                            if (!TextUtils.isEmpty(filterParams.province) && filterParams.province.equals(tag.getName())) {
                                holder.label.setSelected(true);
                                holder.label.setTextColor(Color.parseColor("#FE5A4C"));
                            } else {
                                holder.label.setSelected(false);
                                holder.label.setTextColor(Color.parseColor("#757575"));
                            }
                            break;
                    }

                    // A new listener is attached on every bind, so a recycled cell never keeps a
                    // handler bound to its previous tag.
                    holder.label.setOnClickListener(new AreaItemClickListener(this));
                }
            }
            return convertView;
        }

        private class GridItemHolder {
            TextView label;
        }
    }

    /**
     * Renders one row per group; it reads the fragment's groups field directly, so replacing an
     * entry there and calling notifyDataSetChanged is enough to refresh a row.
     */
    public class AreaListAdapter extends BaseAdapter {
        private Context context;

        public AreaListAdapter(Context context, ArrayList<ExpanderListItemForArea> list) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            AreaItemHolder holder;
            if (convertView == null) {
                holder = new AreaItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.lineView = (ImageView) convertView.findViewById(R.id.line);
                holder.gridView = (GridView) convertView.findViewById(R.id.brandsgridview);
                // The row's item-click listener is set only when the view is first inflated and is
                // kept across recycling.
                holder.gridView.setOnItemClickListener(new AreaGroupItemClickListener(this));
                convertView.setTag(holder);
            } else {
                holder = (AreaItemHolder) convertView.getTag();
            }
            if (groups != null) {
                if (holder.nameView != null) {
                    // The all-areas row hides its title, and its divider is made INVISIBLE rather
                    // than GONE so the divider's space stays in the layout.
                    if (position == 0) {
                        holder.nameView.setVisibility(View.GONE);
                        holder.lineView.setVisibility(View.INVISIBLE);
                    }else {
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.lineView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(groups.get(position).getTitle());
                    }
                }
                if (holder.gridView != null) {
                    ArrayList<String> items = groups.get(position).getItems();
                    // A fresh grid adapter is created on every bind, with the row position as its
                    // mode, so a recycled row never shows another group's cells.
                    gridAdapter = new AreaGridAdapter(context, position, items);
                    // A one-item group, such as the all-areas cell or a failure hint, gets one
                    // column so its text spans the row; every other group gets four columns.
                    if(items.size() == 1){
                        holder.gridView.setNumColumns(1);
                    }else {
                        holder.gridView.setNumColumns(4);
                    }
                    holder.gridView.setAdapter(gridAdapter);
                }
            }
            return convertView;
        }

        private class AreaItemHolder {
            TextView nameView;
            ImageView lineView;
            GridView gridView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This list is empty, so the same-city group starts with no cells until showCity or
        // loadLocation replaces it.
        ArrayList<String> locationInfo = new ArrayList<String>();

        ExpanderListItemForArea allArea_group = new ExpanderListItemForArea();
        allArea_group.setTitle("全部");
        allArea_group.getItems().add("全部地区");

        ExpanderListItemForArea locationArea_group = new ExpanderListItemForArea();
        locationArea_group.setTitle("同城");
        for (int i = 0; i < locationInfo.size(); i++) {
            locationArea_group.getItems().add(locationInfo.get(i));
        }

        ExpanderListItemForArea hotArea_group = new ExpanderListItemForArea();
        hotArea_group.setTitle("热门地区");
        for (int i = 0; i < hotAreas.length; i++) {
            hotArea_group.getItems().add(hotAreas[i]);
        }

        ExpanderListItemForArea city_group = new ExpanderListItemForArea();
        city_group.setTitle("城市");
        for (int i = 0; i < cities.length; i++) {
            city_group.getItems().add(cities[i]);
        }

        ExpanderListItemForArea province_group = new ExpanderListItemForArea();
        province_group.setTitle("省份");
        for (int i = 0; i < provinces.length; i++) {
            province_group.getItems().add(provinces[i]);
        }

        // Adding in this order makes a row's index equal to the mode that AreaGridAdapter switches
        // on; reordering would break styling and selection.
        groups.clear();
        groups.add(allArea_group);
        groups.add(locationArea_group);
        groups.add(hotArea_group);
        groups.add(city_group);
        groups.add(province_group);

        // Must come before the location calls below, because showCity and loadLocation update
        // groups only when listAdapter is non-null.
        listAdapter = new AreaListAdapter(getActivity(), groups);


        // A cached city is shown at once; without one, a fresh location request is started.
        LocationHelper.Location location = LocationHelper.getLastLocation();
        if (location != null && location.city != null) {
            showCity(location.city);
        } else {
            loadLocation();
        }
    }

    final void loadLocation() {
        boolean hasPermFine = com.jalnelix.android.lib.ut.util.PermissionUtil.hasPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION");
        boolean hasPermCoarse = com.jalnelix.android.lib.ut.util.PermissionUtil.hasPermission(getActivity(), "android.permission.ACCESS_COARSE_LOCATION");
        // Either fine or coarse permission is enough to request a location.
        boolean isPermTrue = hasPermFine || hasPermCoarse;
        if (isPermTrue) {
            LocationHelper.setLocateMode(1, this.getContext());
            // The callback keeps a reference to this fragment and receives the result of the
            // request below.
            LocationHelper locationHelper = new LocationHelper(AppUtil.getAppContext(), new AreaLocationCallback(this));
            locationHelper.requestLocation(300000L, 1000);
        } else {
            // without location permission, the same-city group only shows a hint
            locationHints.clear();
            // A single hint item makes the grid render the disabled failure style in one column.
            locationHints.add("定位失败,请对\"掌上商城\"打开您手机的定位权限");
            ExpanderListItemForArea locationArea_group = new ExpanderListItemForArea();
            locationArea_group.setTitle("同城");
            for (int i = 0; i < locationHints.size(); i++) {
                locationArea_group.getItems().add(locationHints.get(i));
            }
            if (listAdapter != null) {
                // Removing and reinserting at index 1 keeps the other rows in place; onCreate
                // guarantees that index exists.
                groups.remove(1);
                groups.add(1, locationArea_group);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must run on the main thread because it changes the adapter's data and notifies the list.
     */
    @UiThread
    void showCity(String city) {
        // The city must be non-empty, because for an empty string subSequence(-1, 0) throws.
        locationHints.clear();
        if (city != null) {
            // A trailing 市 is dropped so the name matches the plain city entries, for example 杭州市
            // becomes 杭州, the same as the city-list item.
            if (city.subSequence(city.length() - 1, city.length()).equals("市")) {
                city = city.substring(0, city.length() - 1);
            }
            // Two items follow: the city name and the relocate entry, which become grid positions
            // 0 and 1 in mode 1.
            locationHints.add(city);
            locationHints.add("定位");
        } else {
            // A null city leaves only a hint item, which the grid draws with the failure style.
            locationHints.add("定位失败, 请检查您的网络情况");
        }
        ExpanderListItemForArea locationArea_group = new ExpanderListItemForArea();
        locationArea_group.setTitle("同城");
        for (int i = 0; i < locationHints.size(); i++) {
            locationArea_group.getItems().add(locationHints.get(i));
        }
        // The list adapter is notified rather than rebuilt, so AreaListAdapter creates new grid
        // adapters from the updated groups.
        if (listAdapter != null) {
            groups.remove(1);
            groups.add(1, locationArea_group);
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.wdb_area_filter, viewGroup, false);
        // Attaches the adapter prepared in onCreate, which by then already includes any same-city
        // update made there.
        areaListView = rootView.findViewById(R.id.arealist);
        areaListView.setAdapter(listAdapter);
        return rootView;
    }

}
