/*
 * Builds the product search filter panel: an outer list whose rows each hold a grid of choices for
 * brand, feature, category and region, plus rows for hot regions, cities and provinces while the
 * region row is expanded. onCreate copies the starting filter and fills the fixed choice lists.
 * onCreateView builds the list adapter, which creates every grid adapter, and onViewCreated then
 * finds the user's city, either from the last known location or through a new lookup. All adapters
 * read the shared working filter filterInfo and the fields regionExpanded, brandExpanded and
 * cityName, so a change to any of them shows after the next notifyDataSetChanged. When a new
 * location replaces the filter's city, searchItems turns filterInfo into a ReqItemSearchParam,
 * adds coordinates and sends it through VapService.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.search.SearchProductResultActivity;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.Tags;
import com.fenvolin.qualator.buyer.model.search.ReqItemSearchParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;

import java.util.ArrayList;

public class SearchFilterCategoryFragmentNew extends SearchFilterFragment {

    /**
     * Created in onCreateView; updateLocation calls notifyDataSetChanged on it, so that method
     * must not run before the view exists.
     */
    CategoryListAdapter listAdapter;
    /**
     * The seven grid adapters are created together in the CategoryListAdapter constructor, not
     * here, so they stay null until onCreateView has run; requestLocation and updateLocation use
     * regionAdapter and cityAdapter without a null check.
     */
    private CategoryGridAdapter brandAdapter;
    private CategoryGridAdapter featureAdapter;
    private CategoryGridAdapter categoryAdapter;
    private CategoryGridAdapter regionAdapter;
    private CategoryGridAdapter hotRegionAdapter;
    private CategoryGridAdapter cityAdapter;
    private CategoryGridAdapter provinceAdapter ;

    /**
     * Brands from the filter arguments; set to null when the bundle lacks the "brands" entry, and
     * onCreate then leaves brandList empty.
     */
    private ArrayList<KeyValue> savedBrands = new ArrayList<>();
    /**
     * Brands the brand row offers while no brand is chosen yet; more than eight gives the row a
     * collapse button.
     */
    ArrayList<KeyValue> brandList = new ArrayList<>();
    private ArrayList<KeyValue> savedCategories = new ArrayList<>();
    /**
     * Holds the categories from the filter arguments; the category row itself binds
     * filterInfo.itemCategoryIds instead.
     */
    ArrayList<KeyValue> categoryList = new ArrayList<>();
    /**
     * Three fixed feature choices built in onCreate; the feature grid matches them against
     * filterInfo.wdFeatures by display value, not by key.
     */
    private ArrayList<KeyValue> featureList= new ArrayList<>();
    /**
     * Region grid content, rebuilt from scratch by updateLocation and requestLocation; its size of
     * one, two or three entries decides how each region cell is styled.
     */
    ArrayList<KeyValue> regionList= new ArrayList<>();
    /**
     * Hot region, city and province lists are filled once from the string arrays below; each entry
     * has an empty key, so cells are matched to the filter by their name.
     */
    private ArrayList<KeyValue> hotRegionList= new ArrayList<>();
    private ArrayList<KeyValue> cityList= new ArrayList<>();
    private ArrayList<KeyValue> provinceList= new ArrayList<>();

    /**
     * Working copy obtained by cloning originFilterInfo in onCreate; updateLocation may overwrite
     * its city, and every grid reads it on each bind to decide which cells are selected.
     */
    SearchFilterInfo filterInfo;
    ArrayList<SearchItem> searchItems = new ArrayList<>();

    Tags tags;
    /**
     * Tags from the filter arguments; searchItems sends them only when the list is present and
     * non-empty.
     */
    private ArrayList<String> tagList;
    /**
     * Set by setCallback; while it is null, dispatchFilter does nothing.
     */
    FilterCallback callback;

    boolean pendingLoad;
    /**
     * Set true in onCreate, so all seven rows show at first; when false, getCount stops at four
     * rows and the region row's collapse button is drawn unselected.
     */
    boolean regionExpanded;
    /**
     * Whether the brand grid shows all brands or only the first eight; it starts false, and is
     * read back from the collapse button whenever a view that last showed row 0 is rebound.
     */
    boolean brandExpanded;
    /**
     * The city shown as the located one, without a trailing "市"; it is empty after a failed lookup
     * or missing permission, and the region grid reads that as the failure state.
     */
    String cityName;
    String pendingCity;
    /**
     * Created lazily by showLoading and reused for later searches.
     */
    private com.fenvolin.qualator.buyer.dialog.LoadingDialog loadingDialog;


    /**
     * Names of the hot regions; searchItems maps only these two names to an area code, so a name
     * added here also needs a mapping there.
     */
    private  String[] regionGroups = {"江浙沪","珠三角"};
    private String[] cityNames = {"北京","上海","重庆","深圳","杭州","成都","苏州","南京","青岛","大连","长沙","厦门","哈尔滨","武汉","石家庄","昆明"};
    private String[] provinceNames = {"安徽","福建","甘肃","广东","广西","贵州","海南","河北","河南","湖北","湖南","黑龙江","江苏","江西","吉林","辽宁","内蒙古","宁夏","青海","山东","山西","陕西","四川","西藏","新疆","云南","浙江"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // regionExpanded starts true, so getCount reports all seven rows on the first layout.
        pendingLoad = false;
        regionExpanded = true;

        // The panel edits this clone; originFilterInfo comes from the parent class and is still
        // read by searchItems for extentdInfo.
        filterInfo = (SearchFilterInfo) originFilterInfo.clone();

        // Each read returns null when its key is absent, so savedBrands and savedCategories are
        // checked below before they are copied.
        Bundle bundle = getFilterArguments();
        if(bundle != null){
            savedBrands = bundle.getParcelableArrayList("brands");
            savedCategories = bundle.getParcelableArrayList("categories");
            tagList = bundle.getStringArrayList("tags");
        }
        // Clearing before adding keeps brandList free of duplicates if onCreate runs again on this
        // instance; the same holds for categoryList.
        if (savedBrands != null) {
            brandList.clear();
            brandList.addAll(savedBrands);
        }else{
            brandList.clear();
        }
        if (savedCategories != null) {
            categoryList.clear();
            categoryList.addAll(savedCategories);
        } else {
            categoryList.clear();
        }

        // Refilled on every onCreate; this order fixes positions 0, 1 and 2, which
        // CategoryGridAdapter checks against each feature label.
        featureList.clear();
        KeyValue item = new KeyValue();
        item.setKey("free_shipping");
        item.setValue("包邮");
        featureList.add(item);

        item = new KeyValue();
        item.setKey("global_buy");
        item.setValue("全球购");
        featureList.add(item);

        item = new KeyValue();
        item.setKey("half_price");
        item.setValue("热促");
        featureList.add(item);

        // The size check fills each static list only once per fragment instance, so a second
        // onCreate does not double the entries.
        if(hotRegionList.size()== 0) {
            for (int i = 0; i < regionGroups.length; i++) {
                item = new KeyValue();
                item.setKey("");
                item.setValue(regionGroups[i]);
                hotRegionList.add(item);
            }
        }

        if(cityList.size()== 0) {
            for (int i = 0; i < cityNames.length; i++) {
                item = new KeyValue();
                item.setKey("");
                item.setValue(cityNames[i]);
                cityList.add(item);
            }
        }

        if(provinceList.size()== 0) {
            for (int i = 0; i < provinceNames.length; i++) {
                item = new KeyValue();
                item.setKey("");
                item.setValue(provinceNames[i]);
                provinceList.add(item);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so this call does not apply layout parameters from a
        // container to the root.
        View view = inflater.inflate(R.layout.wdb_category_filter, null);
        ListView listView = view.findViewById(R.id.navlist);
        // Building the list adapter also creates all grid adapters, which is why this must happen
        // before onViewCreated reaches regionAdapter and cityAdapter.
        listAdapter = new CategoryListAdapter(getActivity());
        listView.setAdapter(listAdapter);

        final TextView reset = view.findViewById(R.id.resetbutton);
        // Both listeners are given the fragment itself, so they act on its current filter state.
        reset.setOnClickListener(new ResetClickListener(this));
        TextView sure = view.findViewById(R.id.surebutton);
        sure.setOnClickListener(new ConfirmClickListener(this));
        
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cached city lets the panel skip a new lookup; without one, requestLocation either
        // starts a lookup or shows the permission prompt.
        LocationHelper.LocationInfo info = LocationHelper.getLastLocation();
        if(info != null && !TextUtils.isEmpty(info.city)){
            updateLocation(info.city);
        }else{
            requestLocation();
        }
        ((SearchProductResultActivity) getActivity()).hideSuggestArea();

    }


    /**
     * Either fine or coarse location permission is enough to start a lookup.
     */
    final void requestLocation(){
        boolean success =  com.jalnelix.android.lib.ut.util.PermissionUtil.hasPermission(
                getActivity(),"android.permission.ACCESS_FINE_LOCATION") || com.jalnelix.android.lib.ut.util.PermissionUtil.hasPermission(
                getActivity(),"android.permission.ACCESS_COARSE_LOCATION");
        if(success){
            // With permission, a new LocationHelper reports through a LocateCallback given this
            // fragment; the two values passed to startLocation go to the helper unchanged.
            LocationHelper.setLocationMode(1,getContext());
            LocationHelper helper = new LocationHelper(AppUtil.getAppContext(), new LocateCallback(this));
            helper.startLocation(300000L,1000);
        }else{
            // Without permission the region grid gets a single prompt entry and cityName is
            // cleared; one entry makes the region row use one column and the cell take the
            // disabled location-failed style.
            cityName = "";
            regionList.clear();
            KeyValue item = new KeyValue();
            item.setKey("");
            item.setValue("请对app打开定位权限");
            regionList.add(item);
            // setData is needed because the adapter keeps its own copy of the entries, so clearing
            // and refilling regionList alone would not change the grid.
            regionAdapter.setData(3,regionList);
            if(regionExpanded){
                cityAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Rebuilds the region list from the located city and the current filter, then notifies the
     * adapters, so it must run on the UI thread.
     */
    @UiThread
    void updateLocation(String city ){

        regionList.clear();
        if(!TextUtils.isEmpty(city)) {

            KeyValue item ;

            //滤掉"市"字结尾
            String location = city;
            // Drops one trailing "市": "杭州市" becomes "杭州", while "杭州" stays as it is; city is known
            // to be non-empty here, so the last-character lookup cannot fail.
            if (city.subSequence(city.length() - 1, city.length()).equals("市")) {
                location = city.substring(0, city.length() - 1);
            }
            // cityName keeps the earlier located city until the end of this branch, so the
            // comparison below can tell whether the location has changed since the last update; on
            // the first call it is empty and takes the new location.
            if(TextUtils.isEmpty(cityName)){
                cityName = location;
            }

            //当过滤器中设置过某些条件时先显示这些
            if (!TextUtils.isEmpty(filterInfo.area)) {
                item = new KeyValue();
                item.setKey("4");
                item.setValue(filterInfo.area);
                regionList.add(item);
            }

            if (!TextUtils.isEmpty(filterInfo.province)) {
                item =  new KeyValue();
                item.setKey("6");
                item.setValue(filterInfo.province);
                regionList.add(item);
            }

            if (!TextUtils.isEmpty(filterInfo.country)) {
                item = new KeyValue();
                item.setKey("7");
                item.setValue(filterInfo.country);
                regionList.add(item);
            }

            if (!TextUtils.isEmpty(filterInfo.city)) {
                // Only a filter city equal to the earlier located city follows the new location; a
                // city the user chose that differs from it is kept.
                if( filterInfo.city.equals(cityName)){
                    //如果城市相同
                    if (!location.equals(cityName)) {
                        //定位到的城市与初始城市不一样
                        item =  new KeyValue();
                        // The new location replaces the filter's city and a new search starts at
                        // once. Example: cityName and filter city are both "杭州" and a lookup
                        // returns "苏州市", so the entry becomes ("5", "苏州") and searchItems runs
                        // with city "苏州".
                        item.setKey("5");
                        filterInfo.city = location;
                        item.setValue(location);
                        regionList.add(item);
                        searchItems(filterInfo);
                    } else {

                        // Same city as before: a keyless entry, drawn as the current location
                        // rather than as a chosen filter.
                        item = new KeyValue();
                        item.setKey("");
                        item.setValue(cityName);
                        regionList.add(item);
                    }
                }  else{

                    // The user's own city choice comes first with key "5", then the located city
                    // as a keyless entry; with no area, province or country set, this plus the
                    // refresh entry makes three entries, the size at which the first cell is drawn
                    // selected.
                    item =  new KeyValue();
                    item.setKey("5");
                    item.setValue(filterInfo.city);
                    regionList.add(item);

                    item =  new KeyValue();
                    item.setKey("");
                    item.setValue(cityName);
                    regionList.add(item);
                }
            } else {
                // No city filter: only the located city is listed.
                item = new KeyValue();
                item.setKey("");
                item.setValue(location);
                regionList.add(item);
            }




            // This entry always ends the list in this branch; with two or three entries the grid
            // draws the last position as the refresh cell.
            item = new KeyValue();
            item.setKey("");
            item.setValue("定位");
            regionList.add(item);
            // Stored only after the comparisons above, so the next call compares against this
            // location.
            cityName = location;
        }else{
            // No city was found: the filter's area, city and province entries are kept, country is
            // not re-added, and the network prompt ends the list. Example: with only a filter city
            // "上海" there are two entries, and position 0 is drawn selected because cityName is
            // cleared to empty.
            if (!TextUtils.isEmpty(filterInfo.area)) {
                KeyValue item = new KeyValue();
                item.setKey("4");
                item.setValue(filterInfo.area);
                regionList.add(item);
            }

            if (!TextUtils.isEmpty(filterInfo.city)) {
                KeyValue item = new KeyValue();
                item.setKey("5");
                item.setValue(filterInfo.city);
                regionList.add(item);
            }

            if (!TextUtils.isEmpty(filterInfo.province)) {
                KeyValue item = new KeyValue();
                item.setKey("6");
                item.setValue(filterInfo.province);
                regionList.add(item);
            }
            KeyValue item = new KeyValue();
            item.setKey("");
            item.setValue("请检查网络");
            regionList.add(item);
            cityName = "";
        }
        // The region grid sees the new entries only after this setData; notifying listAdapter
        // rebinds the rows, and cityAdapter is refreshed only while its row is shown.
        regionAdapter.setData(3,regionList );
        listAdapter.notifyDataSetChanged();
        if(regionExpanded){
            cityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the first page of 16 results for the given filter, showing the loading dialog
     * before the request is built.
     */
    final void searchItems(SearchFilterInfo filterInfo) {
        showLoading();
        ReqItemSearchParam param = new ReqItemSearchParam();
        param.setKeyWord(filterInfo.keyword);
        param.setLimit(16);
        param.setPage(1);
        param.setNavigationSwitch(true);
        param.setCountry(filterInfo.country);
        param.setTagSwitch(true);
        if(!TextUtils.isEmpty(filterInfo.categoryId))
            param.setCategoryId(filterInfo.categoryId);
        if (!TextUtils.isEmpty(filterInfo.sortKey)) {
            param.setSortKey(filterInfo.sortKey);
        }
        if (!TextUtils.isEmpty(filterInfo.order)) {
            param.setOrder(filterInfo.order);
        }
        // Only the first selected brand's key is sent, even when more are selected; the same holds
        // for categories below, while every feature key is sent.
        if(filterInfo.brands.size()>0){
            ArrayList<String> brands = new ArrayList<>();
            brands.add(filterInfo.brands.get(0).getKey());
            param.setBrands(brands);
        }
        if(filterInfo.itemCategoryIds.size()>0){
            ArrayList<String> itemCategoryIds = new ArrayList<>();
            itemCategoryIds.add(filterInfo.itemCategoryIds.get(0).getKey());
            param.setItemCategoryIds(itemCategoryIds);
        }
        if(filterInfo.wdFeatures.size()>0) {
            ArrayList<String> wdFeatures = new ArrayList<>();
            for(int i=0;i<filterInfo.wdFeatures.size();i++){
                wdFeatures.add(filterInfo.wdFeatures.get(i).getKey());
            }
            param.setWdFeatures(wdFeatures);
        }
        if(tagList != null){
            if(tagList.size()>0)
                param.setTags(tagList);
        }
        if(!TextUtils.isEmpty(filterInfo.city)){
            param.setCity(filterInfo.city);
        }
        // Area is sent as a code only for the two hot regions: "江浙沪" gives "2", "珠三角" gives "1",
        // and any other area sends no area at all.
        if (!TextUtils.isEmpty(filterInfo.area)){
            if(filterInfo.area.equals("江浙沪")) param.setArea("2");
            else if(filterInfo.area.equals("珠三角")) param.setArea("1");
        }
        if (!TextUtils.isEmpty(filterInfo.province)) {
            param.setProvince(filterInfo.province);
        }
        // Extended info comes from originFilterInfo, not from the working copy.
        param.setExtentdInfo(originFilterInfo.extentdInfo);

        // Without a cached location, the prepared param is handed to a SearchLocateCallback with a
        // new lookup instead of being sent here; with one, its latitude and longitude go into the
        // param and the search is sent at once.
        if (LocationHelper.getLastLocation() == null) {
            LocationHelper helper = new LocationHelper(AppUtil.getAppContext(), new SearchLocateCallback(this, param));
            helper.startLocation(300000L, 1000);
        } else {
            param.setLat(LocationHelper.getLastLocation().latitude);
            param.setLng(LocationHelper.getLastLocation().longitude);
            requestSearch(param);
        }
    }


    /**
     * 搜索商品
     */

    void requestSearch(ReqItemSearchParam param) {
        // Wraps the param through ReqItemSearchParam.Builder and sends it; SearchItemCallback,
        // given this fragment twice, handles the response, and this method does not hide the
        // loading dialog.
        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
        builder.setParam(param);
        VapService.getAresServer().searchItem(builder.create(), new SearchItemCallback(this, this));

    }

    /**
     * Reports the given filter through onFilterApplied; nothing happens when no callback is set.
     */
    public void dispatchFilter(SearchFilterInfo filterInfo){
        if(callback != null)
            callback.onFilterApplied(filterInfo);
    }


    /**
     * One dialog per fragment, created on first use with the current activity.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new com.fenvolin.qualator.buyer.dialog.LoadingDialog(
                    getActivity());
        }
        loadingDialog.showLoading();
    }

    /**
     * Does nothing when the dialog was never created or is already hidden, so repeated calls have
     * no extra effect.
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }


    /**
     * Receives a SearchFilterInfo when the panel applies or resets its filter.
     */
    public interface FilterCallback {
        void onFilterApplied(SearchFilterInfo filterInfo);
        void onFilterReset(SearchFilterInfo filterInfo);
    }

    /**
     * Drives the outer list: each row position is a fixed section, and a row is bound by handing
     * that section's list to its grid adapter with the row position as the mode.
     */
    public class CategoryListAdapter extends BaseAdapter {

        private Context context;

        /**
         * Constructing this adapter replaces all seven grid adapter fields on the fragment with
         * new instances bound to the given context.
         */
        public CategoryListAdapter(Context context) {
            this.context = context;
            brandAdapter = new CategoryGridAdapter(context);
            featureAdapter = new CategoryGridAdapter(context);
            categoryAdapter = new CategoryGridAdapter(context);
            regionAdapter = new CategoryGridAdapter(context);
            hotRegionAdapter = new CategoryGridAdapter(context);
            cityAdapter = new CategoryGridAdapter(context);
            provinceAdapter = new CategoryGridAdapter(context);
        }

        /**
         * Exposes the enclosing fragment to holders of this adapter, such as the
         * CollapseClickListener built in getView.
         */
        SearchFilterCategoryFragmentNew getFragment() {
            return SearchFilterCategoryFragmentNew.this;
        }

        @Override
        public int getCount() {
            // Seven rows while regions are expanded (brand, feature, category, region, hot region,
            // city, province), four otherwise; the switch in getView fixes this order.
            return  regionExpanded?7:4;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object; getView works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CategoryListHolder holder;
            // Row views are recycled, so each case below sets the visibilities it depends on.
            if (convertView == null) {
                holder = new CategoryListHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_for_category, null, false);
                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.collapseButton = (LinearLayout) convertView.findViewById(R.id.collapsebutton);
                holder.divider = (ImageView) convertView.findViewById(R.id.line);
                holder.gridView = (GridView)convertView.findViewById(R.id.brandsgridview);
                holder.headView = convertView.findViewById(R.id.rl_head);

                convertView.setTag(holder);

            } else {
                holder = (CategoryListHolder) convertView.getTag();
            }
            // Before the holder is reused, the brand row's collapse state is read back from its
            // button, so a toggle survives recycling; a new holder has boundPosition -1 and skips
            // this.
            if(holder.boundPosition == 0) brandExpanded = holder.collapseButton.isSelected();
            holder.boundPosition = position;
            switch (position){
                case 0:
                    // Once a brand is chosen, the row shows only the chosen brands and hides the
                    // collapse button.
                    if(filterInfo.brands.size()>0){
                        holder.title.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.headView.setVisibility(View.VISIBLE);
                        holder.collapseButton.setVisibility(View.GONE);
                        holder.title.setText("品牌");
                        brandAdapter.setData(position,filterInfo.brands);
                        holder.gridView.setAdapter(brandAdapter);
                        break;
                    }
                    if(brandList.size() >0){
                        holder.title.setVisibility(View.VISIBLE);
                        holder.gridView.setVisibility(View.VISIBLE);
                        holder.headView.setVisibility(View.VISIBLE);
                        holder.title.setText("品牌");
                        // More than eight brands: collapsed shows the first eight, expanded shows
                        // all. Example: twelve brands collapsed give eight cells, while four
                        // brands give four cells and no button.
                        if(brandList.size()>8){
                            holder.collapseButton.setVisibility(View.VISIBLE);
                            holder.collapseButton.setSelected(brandExpanded);
                            if(holder.collapseButton.isSelected()){
                                //展开
                                brandAdapter.setData(position,brandList);
                                holder.gridView.setAdapter(brandAdapter);
                            } else {
                                //收起来
                                ArrayList<KeyValue> brands = new ArrayList<KeyValue>();
                                for(int i=0;i<8;i++){
                                    brands.add(brandList.get(i));
                                }
                                brandAdapter.setData(position,brands);
                                holder.gridView.setAdapter(brandAdapter);
                            }
                        } else {
                            brandAdapter.setData(position,brandList);
                            holder.gridView.setAdapter(brandAdapter);
                            holder.collapseButton.setVisibility(View.GONE);
                        }
                    } else{
                        // No brands at all: the whole row is hidden.
                        holder.title.setVisibility(View.GONE);
                        holder.collapseButton.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.GONE);
                        holder.gridView.setVisibility(View.GONE);
                        holder.headView.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    // The feature row is hidden but still bound, so its grid adapter still holds
                    // the feature list; the category row below works the same way.
                    holder.title.setVisibility(View.GONE);
                    holder.collapseButton.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.GONE);
                    holder.headView.setVisibility(View.GONE);
                    holder.title.setText("特色");
                    featureAdapter.setData(position,featureList);
                    holder.gridView.setAdapter(featureAdapter);
                    break;

                 case 2:
                     holder.title.setVisibility(View.GONE);
                     holder.divider.setVisibility(View.GONE);
                     holder.gridView.setVisibility(View.GONE);
                     holder.collapseButton.setVisibility(View.GONE);
                     holder.headView.setVisibility(View.GONE);

                     holder.title.setText("分类");
                     categoryAdapter.setData(position,filterInfo.itemCategoryIds);
                     holder.gridView.setAdapter(categoryAdapter);
                    break;
                 case 3:
                     holder.title.setText("地区");
                     holder.divider.setVisibility(View.GONE);
                     holder.collapseButton.setVisibility(View.VISIBLE);
                     holder.gridView.setVisibility(View.VISIBLE);
                     holder.headView.setVisibility(View.VISIBLE);
                     // The button's selected state mirrors regionExpanded on every bind.
                     if(regionExpanded) holder.collapseButton.setSelected(true);
                     else holder.collapseButton.setSelected(false);
                     // A single region entry is the permission or network prompt and spans one
                     // full-width column; any other count uses four columns.
                     if(regionList.size() == 1) holder.gridView.setNumColumns(1);
                     else holder.gridView.setNumColumns(4);
                     regionAdapter.setData(position, regionList);
                     holder.gridView.setAdapter(regionAdapter);
                     break;
                // The hot region, city and province rows exist only while regionExpanded is true,
                // since getCount stops at four otherwise.
                case 4:
                    holder.title.setText("热门地区");
                    holder.divider.setVisibility(View.GONE);
                    holder.collapseButton.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.headView.setVisibility(View.VISIBLE);
                    hotRegionAdapter.setData(position, hotRegionList);
                    holder.gridView.setAdapter(hotRegionAdapter);
                    break;
                case 5:
                    holder.title.setText("城市");
                    holder.divider.setVisibility(View.GONE);
                    holder.collapseButton.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.headView.setVisibility(View.VISIBLE);
                    cityAdapter.setData(position, cityList);
                    holder.gridView.setAdapter(cityAdapter);
                    break;
                case 6:
                    holder.title.setText("省份");
                    holder.divider.setVisibility(View.GONE);
                    holder.collapseButton.setVisibility(View.GONE);
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.headView.setVisibility(View.VISIBLE);
                    provinceAdapter.setData(position, provinceList);
                    holder.gridView.setAdapter(provinceAdapter);
                    break;
                default:
                    break;
            }

            // A new listener is attached on each bind, carrying the current position and holder,
            // so a recycled view acts for its new row.
            holder.collapseButton.setOnClickListener(new CollapseClickListener(this, position,holder));
            return convertView;
        }

        /**
         * boundPosition records the row last bound to this view, starting at -1 for a view never
         * bound.
         */
        class CategoryListHolder{
             TextView title;
             LinearLayout collapseButton;
             ImageView divider;
             GridView gridView;
             View headView;
             int boundPosition = -1;

             private CategoryListHolder() {}
        }
    }

    /**
     * Shows one section's choices; each cell's selection highlight is recomputed from filterInfo
     * and the section mode on every bind.
     */
    public class CategoryGridAdapter extends BaseAdapter {

        ArrayList<KeyValue> items = new ArrayList<>();
        private Context context;
        /**
         * Set by setData to the outer row position, so it actually runs from 0 to 6, with 4, 5 and
         * 6 for hot region, city and province.
         */
        private int selectMode;//0 brand 1 feature 2 category 3 region

        public CategoryGridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the source into items; a null or empty source is ignored and the earlier items
         * stay, so an empty itemCategoryIds keeps whatever the category grid held before. The mode
         * is updated in either case.
         */
        public void setData(int selectMode,ArrayList<KeyValue> source){
            this.selectMode = selectMode;
            if(source != null && source.size()>0) {
                items.clear();
                items.addAll(source);
                this.notifyDataSetChanged();
            }
        }

        SearchFilterCategoryFragmentNew getFragment() {
            return SearchFilterCategoryFragmentNew.this;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder ;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_for_category, null, false);
                holder.text = (TextView) convertView.findViewById(R.id.gridview_text);
                holder.icon = (ImageView)convertView.findViewById(R.id.selecticon);
                // The layout's padding is recorded once at inflate time, so the region mode can
                // restore it after the prompt style has zeroed it.
                if(holder.text != null) holder.padding = new int[]{holder.text.getPaddingLeft(), holder.text.getPaddingTop(), holder.text.getPaddingRight(), holder.text.getPaddingBottom()};
                convertView.setTag(holder);

            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            if(items != null){
                // A FilterItemTag on the text view records the mode and the item, so the view
                // itself tells which section and choice it shows.
                final KeyValue item = items.get(position);
                if(holder.text != null){
                    holder.text.setText(item.getValue());
                    FilterItemTag tag = new FilterItemTag();
                    tag.setMode(selectMode);
                    tag.setItem(item);
                    holder.text.setTag(tag);
                    switch (selectMode){
                        case 0:
                            // Brand and category cells are all highlighted whenever the filter
                            // holds any entry, which matches row 0 showing only the chosen brands
                            // in that case.
                            if(filterInfo.brands.size()>0){
                                holder.text.setSelected(true);
                                holder.icon.setVisibility(View.VISIBLE);
                            }
                            else{
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            // Each feature cell looks for its label in filterInfo.wdFeatures by
                            // value: a match selects it and ends the scan, otherwise the final
                            // non-match leaves it unselected, and an empty list runs no iteration.
                            // Example: wdFeatures holding only "热促" selects position 2 and clears
                            // positions 0 and 1.
                            if(position == 0){
                                for(int i=0;i<filterInfo.wdFeatures.size();i++){
                                    if(filterInfo.wdFeatures.get(i).getValue().equals("包邮")){
                                        holder.text.setSelected(true);
                                        holder.icon.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    holder.text.setSelected(false);
                                    holder.icon.setVisibility(View.GONE);
                                }
                            }
                            if(position == 1){
                                for(int i=0;i<filterInfo.wdFeatures.size();i++){
                                    if(filterInfo.wdFeatures.get(i).getValue().equals("全球购")){
                                        holder.text.setSelected(true);
                                        holder.icon.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    holder.text.setSelected(false);
                                    holder.icon.setVisibility(View.GONE);
                                }
                            }
                            if(position == 2){
                                for(int i=0;i<filterInfo.wdFeatures.size();i++){
                                    if(filterInfo.wdFeatures.get(i).getValue().equals("热促")){
                                        holder.text.setSelected(true);
                                        holder.icon.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                    holder.text.setSelected(false);
                                    holder.icon.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 2:
                            if(filterInfo.itemCategoryIds.size()>0){
                                holder.text.setSelected(true);
                                holder.icon.setVisibility(View.VISIBLE);
                            }
                            else{
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                            }
                            break;
                        case 3://定位
                            // Region cells are recycled across the layouts below, so enabled
                            // state, drawables and padding are reset first.
                            holder.text.setEnabled(true);
                            holder.text.setCompoundDrawables(null, null, null, null);
                            holder.text.setPadding(holder.padding[0], holder.padding[1], holder.padding[2], holder.padding[3]);
                            // One entry: the prompt cell, disabled, with the location-failed icon
                            // and zero padding.
                            if(items.size() == 1){
                                holder.text.setBackgroundColor(0);
                                holder.text.setEnabled(false);
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                                Drawable drawable= getResources().getDrawable(R.drawable.location_failed);
                                drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getActivity(), 10.5f), AppUtil.DensityUtil.dip2px(getActivity(), 11));
                                holder.text.setCompoundDrawables(drawable, null, null, null);
                                holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 5));
                                holder.text.setPadding(0, 0, 0, 0);
                            }else if(items.size() == 2){
                                if(position == 0){
                                    if(TextUtils.isEmpty(cityName)){
                                        holder.text.setSelected(true);
                                        holder.icon.setVisibility(View.VISIBLE);
                                    }else if(!TextUtils.isEmpty(filterInfo.city) && filterInfo.city.equals(tag.getItem().getValue())){
                                        holder.text.setSelected(true);
                                        holder.icon.setVisibility(View.VISIBLE);
                                        Drawable drawable= getResources().getDrawable(R.drawable.location_selected);
                                        drawable.setBounds(0, 0,  AppUtil.DensityUtil.dip2px(getActivity(), 8.5f),  AppUtil.DensityUtil.dip2px(getActivity(), 10.5f));
                                        holder.text.setCompoundDrawables(drawable, null, null, null);
                                        holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 5));
                                    }else{
                                        holder.text.setSelected(false);
                                        holder.icon.setVisibility(View.GONE);
                                        Drawable drawable= getResources().getDrawable(R.drawable.location);
                                        drawable.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getActivity(), 8.5f), AppUtil.DensityUtil.dip2px(getActivity(), 10.5f));
                                        holder.text.setCompoundDrawables(drawable, null, null, null);
                                        holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 5));
                                    }
                                }else{
                                    // With cityName empty the second cell is the network prompt
                                    // and gets the disabled failed style; otherwise it is the
                                    // refresh cell.
                                    if(TextUtils.isEmpty(cityName)){
                                        holder.text.setBackgroundColor(0);
                                        holder.text.setEnabled(false);
                                        Drawable drawable= getResources().getDrawable(R.drawable.location_failed);
                                        drawable.setBounds(0, 0,  AppUtil.DensityUtil.dip2px(getActivity(), 10.5f),  AppUtil.DensityUtil.dip2px(getActivity(), 11));
                                        holder.text.setCompoundDrawables(drawable, null, null, null);
                                        holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 5));
                                        holder.text.setPadding(0, 0, 0, 0);
                                    }else {
                                        holder.text.setBackgroundColor(0);
                                        Drawable drawable= getResources().getDrawable(R.drawable.refresh_position);
                                        drawable.setBounds(0, 0,  AppUtil.DensityUtil.dip2px(getActivity(), 12.5f),  AppUtil.DensityUtil.dip2px(getActivity(), 11));
                                        holder.text.setCompoundDrawables(drawable, null, null, null);
                                        holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 3));
                                    }
                                }
                            }else if(items.size() == 3){
                                // Three entries: a filter entry first, drawn selected, then the
                                // located city, then the refresh cell. Lists of four or more
                                // entries get only the reset at the top of this case.
                                if(position == 0){
                                    holder.text.setSelected(true);
                                    holder.icon.setVisibility(View.VISIBLE);
                                }else if(position == 1){
                                    Drawable drawable= getResources().getDrawable(R.drawable.location);
                                    drawable.setBounds(0, 0,  AppUtil.DensityUtil.dip2px(getActivity(), 8.5f),  AppUtil.DensityUtil.dip2px(getActivity(), 10.5f));
                                    holder.text.setCompoundDrawables(drawable, null, null, null);
                                    holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 5));
                                    holder.text.setSelected(false);
                                    holder.icon.setVisibility(View.GONE);
                                }else{
                                    holder.text.setBackgroundColor(0);
                                    Drawable drawable= getResources().getDrawable(R.drawable.refresh_position);
                                    drawable.setBounds(0, 0,  AppUtil.DensityUtil.dip2px(getActivity(), 12.5f),  AppUtil.DensityUtil.dip2px(getActivity(), 11));
                                    holder.text.setCompoundDrawables(drawable, null, null, null);
                                    holder.text.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getActivity(), 3));
                                    holder.text.setSelected(false);
                                    holder.icon.setVisibility(View.GONE);
                                }
                            }

                            break;
                        case 4://热门地区
                            // Hot region, city and province cells are selected when their name
                            // equals the matching filter field; their keys are empty, so the name
                            // is the only link.
                            if(!TextUtils.isEmpty(filterInfo.area) && filterInfo.area.equals(tag.getItem().getValue())){
                                holder.text.setSelected(true);
                                holder.icon.setVisibility(View.VISIBLE);
                            }else{
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                            }
                            break;
                        case 5://城市
                            if(!TextUtils.isEmpty(filterInfo.city) && filterInfo.city.equals(tag.getItem().getValue())){
                                holder.text.setSelected(true);
                                holder.icon.setVisibility(View.VISIBLE);
                            }else{
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                            }
                            break;
                        case 6://省份
                            if(!TextUtils.isEmpty(filterInfo.province) && filterInfo.province.equals(tag.getItem().getValue())){
                                holder.text.setSelected(true);
                                holder.icon.setVisibility(View.VISIBLE);
                            }else{
                                holder.text.setSelected(false);
                                holder.icon.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }

                    // The listener gets this adapter, the position and the holder, and is replaced
                    // on every bind.
                    holder.text.setOnClickListener(new GridItemClickListener(this, position,holder));
                }
            }

            return convertView;
        }

        class GridItemHolder{
            TextView text;
            ImageView icon;
            /**
             * Text padding in left, top, right, bottom order, captured when the cell was inflated.
             */
            int[] padding;

            private GridItemHolder() {}
        }
    }
}
