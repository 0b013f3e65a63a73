/*
 * Runs a side-drawer filter panel for search results. A RecyclerView lists an optional credit row,
 * a price row and grid sections for featured shops, product attributes, discounts and services,
 * brands and location, plus a hot-area section once the location section is expanded. Each grid
 * tap edits the shared SearchFilterInfo, tells the tab listener through updateTab and starts a
 * first-page search through loadSearchData and request. That search hands its result to the
 * UpdateView callback and refreshes the brand list. setData seeds the section lists from an
 * initial response, GPS callbacks rebuild nearItem behind the location grid, and
 * SearchSwiperHelper shows, hides and swipes the panel, so touches go through it while it is
 * shown.
 */
package com.jalnelix.android.wdb.search.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.dialog.LoadingDialog2;
import com.jalnelix.android.wdb.search.model.GridViewItemObjForCategory;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.request.ReqItemSearchParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.FootprintIdManager;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melrelor.track2.SearchTrackHelper;

/**
 * 总的分组筛选容器类
 */
public class SearchFilterView extends LinearLayout implements SearchSwiperHelper.ISwipeBack {

    /**
     * Section indices matching the case labels 0 to 7 in Holder.setData and the type stored in
     * each GridViewAdapter: feature, attribute, service, brand, then location, hot area, city and
     * province as 4 to 7.
     */
    private static final int FEATURE_POSITION = 0;
    private static final int ATTRIBUTE_POSITION = 1;
    private static final int SERVICE_POSITION = 2;
    private static final int BRAND_POSITION = 3;
    private static final int LOCATION_POSITION = 4;
    private static final int HOT_AREA_POSITION = 5;
    private static final int CITY_POSITION = 6;
    private static final int PROVINCE_AREA_POSITION = 7;

    /**
     * RecyclerView view types returned by getItemViewType: the price row, the credit row, and
     * every grid section row, which all share one inflated layout.
     */
    private static final int CUSTOM_ITEM_TYPE = 1;
    private static final int PRICE_ITEM_TYPE = 0;
    private static final int CREDICT_ITEM_TYPE = 2;

    /**
     * Page size of every request built in loadSearchData, which always asks for page 1.
     */
    private static final int PAGE_SIZE = 16;

    /**
     * True while the location section is expanded; getCount then adds one row so section 5, the
     * hot areas, gets bound, and the location collapse button is drawn selected.
     */
    private boolean haveUnFolded;
    private int width;
    private GpsManager.LocationCallback gpsCallback;
    private OnFilterCategoryChangeListener onFilterCategoryChangeListener;
    /**
     * Selection state edited by every grid tap and sent with each search; setFilterInfo can swap
     * in an instance owned by the caller, so bind and click code read this field each time instead
     * of caching it.
     */
    private SearchFilterInfo searchFilterInfo = new SearchFilterInfo();
    private ListViewAdapter listViewAdapter;
    private GridViewAdapter positionGridViewAdapter;
    private GridViewAdapter brandGridViewAdapter;
    private GridViewAdapter goodsAttributeAdapter;
    private GridViewAdapter serviceGridViewAdapter;
    /**
     * Brand options from the latest setData response; currentBrands is reset from it there, while
     * request replaces currentBrands with the brands returned for each filtered search.
     */
    private ArrayList<KeyValue> originBrands = new ArrayList<>();
    private ArrayList<KeyValue> wdServices = new ArrayList<>();
    private GridViewAdapter featureGridViewAdapter;
    private ArrayList<KeyValue> featureServices = new ArrayList<>();
    private ArrayList<KeyValue> attributeTags = new ArrayList<>();
    private ArrayList<KeyValue> currentBrands = new ArrayList<>();
    /**
     * Entries of the location grid, rebuilt by addCityArea and edited by taps: an optional chosen
     * area first (key "4" hot area, "5" city, "6" province), then the located city or a failure
     * label, then a relocate entry with an empty key. Bind and click code branch on its size of 1,
     * 2 or 3.
     */
    private ArrayList<KeyValue> nearItem = new ArrayList<>();
    private GridViewAdapter hotAreaGridViewAdapter;
    /**
     * hotAreaItem, cityItem and provinceItem are filled once in setData from the fixed name arrays
     * below, each entry with an empty key and the name as its value.
     */
    private ArrayList<KeyValue> hotAreaItem = new ArrayList<>();
    private GridViewAdapter cityGridViewAdapter;
    private ArrayList<KeyValue> cityItem = new ArrayList<>();
    private GridViewAdapter provinceAreaGridViewAdapter;
    private ArrayList<KeyValue> provinceItem = new ArrayList<>();
    private LoadingDialog2 mProcessDialog;
    private UpdateView updateView;
    private View container_category;
    private GpsManager.LocationCallback cityGpsCallback;
    /**
     * City from the last successful location with a trailing 市 removed, or an empty string after a
     * failure; empty makes the bind code disable the first location entry and makes location taps
     * request a new fix.
     */
    private String currentCity;
    private View iv_tip;
    private View content;
    private SearchCategoryPriceView selectPriceView;
    private SearchCreditView searchCreditView;
    /**
     * Price and credit strings compared with the current choice when confirm is tapped; a search
     * runs only if they differ, since grid taps already search on their own. loadSearchData
     * updates preChoosePrice on every search.
     */
    public String preChoosePrice = "";
    public String preChooseCredit = "";
    /**
     * Tags added to every request built in loadSearchData, but only when the list is non-empty.
     */
    private ArrayList<String> selectedTags;
    /**
     * Last response passed to setData; the price and credit rows receive it each time they are
     * bound.
     */
    private RespSearchItemResult respSearchItemResult;
    private SearchSwiperHelper searchSwiperHelper;

    private View view_bg;

    private OnServiceSelectListener serviceSelectListener;
    private Boolean showOnShelfTimeOrder;//true展示上架时间，false展示复购率

    /**
     * Fixed names for the hot-area, city and province sections; array order is the order shown in
     * each grid.
     */
    private String[] hotArea = new String[]{"江浙沪", "珠三角"};
    private String[] city = new String[]{"北京", "上海", "重庆", "深圳", "杭州", "成都", "苏州", "南京", "青岛", "大连", "长沙"
            , "厦门", "哈尔滨", "武汉", "石家庄", "昆明"};
    private String[] province = new String[]{"安徽", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "河南", "湖北",
            "湖南", "黑龙江", "江苏", "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "山东", "山西", "陕西",
            "四川", "西藏", "新疆", "云南", "浙江"};

    /**
     * Adds a credit row above the price row, shifting row indices by one in getItemViewType,
     * getCount and onBindViewHolder. It is read only while counting or binding, so a change shows
     * after the next notifyDataSetChanged.
     */
    private boolean hasCredit = false;

    public SearchFilterView(Context context) {
        super(context);
        init();
    }

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setHasCredit(boolean hasCredit) {
        this.hasCredit = hasCredit;
    }

    /**
     * Order matters: initView creates the list adapter, whose constructor builds the grid adapters
     * that initGPS may fill at once through addCityArea; SearchSwiperHelper needs the content and
     * background views found in initView; and showPop registers its close-tip listener on the
     * helper, so it comes last.
     */
    private void init() {
        initView();
        initGPS();
        searchSwiperHelper = new SearchSwiperHelper(this, this, content, view_bg);
        // When the helper asks for it, focus leaves the price and credit input fields and the soft
        // keyboard closes; both rows are created lazily on first bind, so either may still be null
        // here.
        searchSwiperHelper.setClearEditFocusListener(new SearchSwiperHelper.ClearEditFocusListener() {
            @Override
            public void clearEditFocus() {
                if (selectPriceView != null) {
                    selectPriceView.clearEditFocus();
                }
                if (searchCreditView != null) {
                    searchCreditView.clearEditFocus();
                }
                WindowSoftInputManager.closeSoftInput((Activity) getContext());
            }
        });
        showPop();
    }

    // 展开地区后多显示热门地区一栏
    private int getCount() {
        // Rows are the price row plus sections 0 to 4 (six rows), one more for hot areas when
        // expanded, one more for credit. Example: hasCredit true and expanded gives 1 + 7 = 8
        // rows, bound as credit, price, then sections 0 to 5.
        if (haveUnFolded) {
            return (hasCredit ? 1 : 0) + 7;
        }
        return (hasCredit ? 1 : 0) + 6;
    }

    /**
     * Seeds the panel from a search response: option lists come from its searchFilterOptions, the
     * brand list is rebuilt, the fixed area lists are created once, and every row is rebound. A
     * null response or null options keeps the previous option lists.
     */
    public void setData(RespSearchItemResult respSearchItemResult) {

        this.respSearchItemResult = respSearchItemResult;

        //初次分组查找
        if (respSearchItemResult != null
                && respSearchItemResult.searchFilterOptions != null) {
            originBrands = respSearchItemResult.searchFilterOptions.getBrands();
            wdServices = respSearchItemResult.searchFilterOptions.getWdServices();
            // featureServices and attributeTags now hold the response's own list objects, so
            // in-place changes such as the reset button's clear or the front inserts of the merge
            // methods change the response's lists too.
            featureServices = respSearchItemResult.searchFilterOptions.featureServices;
            attributeTags = respSearchItemResult.searchFilterOptions.filterTags;
            // The first service key that is repeat_customer or onshelf_time decides which sort
            // exposure exposureOnShelfTimeOrderEvent sends; null keys are skipped, and if neither
            // key appears the previous value stays, null at first, so no exposure is sent.
            if (wdServices != null) {
                for (KeyValue k : wdServices) {
                    String key = k.getKey();
                    if (key == null) {
                        continue;
                    }
                    if (key.equals("repeat_customer")) {
                        showOnShelfTimeOrder = false;
                        break;
                    }
                    if (key.equals("onshelf_time")) {
                        showOnShelfTimeOrder = true;
                        break;
                    }
                }
            }
        }

        // currentBrands is cleared and refilled in place rather than replaced, so after setData it
        // starts again from the response's unfiltered brands; a null brand list leaves it empty,
        // which hides the brand section unless a brand is chosen.
        if (originBrands != null) {
            currentBrands.clear();
            currentBrands.addAll(originBrands);
        } else {
            currentBrands.clear();
        }

        // The size checks build each area list only once, so repeated setData calls never
        // duplicate entries.
        if (hotAreaItem.size() == 0) {
            for (int i = 0; i < hotArea.length; i++) {
                KeyValue kv = new KeyValue();
                kv.setKey("");
                kv.setValue(hotArea[i]);
                hotAreaItem.add(kv);
            }
        }
        if (cityItem.size() == 0) {
            for (int i = 0; i < city.length; i++) {
                KeyValue kv = new KeyValue();
                kv.setKey("");
                kv.setValue(city[i]);
                cityItem.add(kv);
            }
        }
        if (provinceItem.size() == 0) {
            for (int i = 0; i < province.length; i++) {
                KeyValue kv = new KeyValue();
                kv.setKey("");
                kv.setValue(province[i]);
                provinceItem.add(kv);
            }
        }
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the attribute-tag exposure carrying the tag count; showFilterView calls it before
     * asking the helper to show the panel, and nothing is sent when isShow() is already true.
     */
    private void exposeEvent() {
        if (isShow()) {
            return;
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("tagCount", attributeTags.size() + "");
        SearchTrackHelper.commitExposure(2201, properties, "SS_results", "algorithmTag");
    }

    public void initView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wdb_search_category_filter, this);
        RecyclerView listView = v.findViewById(R.id.navlist);
        // The ListViewAdapter constructor also creates every grid adapter, which GPS handling and
        // row binding both rely on.
        listViewAdapter = new ListViewAdapter(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(listViewAdapter);

        container_category = v.findViewById(R.id.container_category);
        content = v.findViewById(R.id.content);
        view_bg = v.findViewById(R.id.view_bg);
        iv_tip = v.findViewById(R.id.iv_tip);
        int statusHeight = AppUtil.getStatusHeight(getContext());
        container_category.setPadding(0, statusHeight, 0, 0);

        TextView resetBtn = v.findViewById(R.id.resetbutton);
        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset collapses the location section, clears every selection in searchFilterInfo
                // and empties the feature service option list, then trims nearItem and searches
                // again with no selections.
                haveUnFolded = false;

                searchFilterInfo.clearData();
                if (!CollectionUtil.isEmpty(featureServices)) {
                    featureServices.clear();
                }

                updateTab(searchFilterInfo);

                // With three entries the first is the chosen area and is dropped. Then, with two
                // entries and no located city, the first of those is dropped as well. Example
                // without location: [chosen, 定位失败, 定位] becomes [定位].
                if (nearItem.size() == 3) {
                    nearItem.remove(0);
                }

                if (nearItem.size() == 2 && TextUtils.isEmpty(currentCity)) {
                    nearItem.remove(0);
                }

                // Rebinding the rows pushes the trimmed nearItem into the location grid through
                // Holder.setData case 4.
                listViewAdapter.notifyDataSetChanged();
                loadSearchData(searchFilterInfo, false);
                WDUT.commitClickEvent("SS_filter_reset");

            }
        });

        TextView sureBtn = v.findViewById(R.id.surebutton);
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grid taps already search, so confirm searches only when the chosen price or
                // points differ from the recorded values; a null recorded value never triggers a
                // search by itself.
                if ((preChoosePrice != null && !preChoosePrice.equals(searchFilterInfo.chosePrices))
                        || (preChooseCredit != null && !preChooseCredit.equals(searchFilterInfo.chosePoints))) {
                    loadSearchData(searchFilterInfo, false);
                }
                // showFilterView is called only while the panel is shown, and that path also logs
                // the filter click event and the exposures.
                if (searchSwiperHelper.isShow()) {
                    showFilterView();
                }

                WDUT.commitClickEvent("SS_filter_confirm");
            }
        });
    }

    /**
     * Uses the cached last known city when one exists; otherwise asks for a fresh fix with no
     * toast, as this runs during construction.
     */
    public void initGPS() {
        GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
        if (lastKnownLocation != null && !TextUtils.isEmpty(lastKnownLocation.city)) {
            addCityArea(lastKnownLocation.city);
        } else {
            requestLocation(false);
        }
    }

    /**
     * Key marking the single placeholder entry placed in nearItem when location permission is
     * missing; a tap on that entry asks for permission again through requestLocation2.
     */
    public final String locationErrorCode = "locationErrorCode";

    /**
     * Used by grid taps, so a missing permission is reported to the user with a toast.
     */
    private void requestLocation() {
        requestLocation(true);
    }

    /**
     * Checks permission first. With permission, it sets coordinate type 1 for this request, and
     * each callback sets it back to 0 after updating nearItem. Without permission, nearItem
     * becomes one entry keyed locationErrorCode and the location grid gets it directly.
     */
    private void requestLocation(final boolean showToast) {
        GpsManager manager = new GpsManager(getContext(), null);
        if (manager.checkLocationPermission(showToast)) {
            GpsManager.setCoordinateType(1, getContext());
            // The callback is built on the application context, and every outcome goes through
            // addCityArea, with null on failure or exception so the failure label appears. Toasts
            // appear only while the panel is shown; searchSwiperHelper is null-checked because the
            // first request starts in init before the helper is assigned.
            GpsManager manager1 = new GpsManager(Globals.getApplication(), new GpsManager.LocationCallback() {
                @Override
                public void onLocationSuccess(TencentLocation location) {
                    addCityArea(location.getCity());
                    GpsManager.setCoordinateType(0, getContext());

                }

                @Override
                public void onLocationFail(String s) {
                    addCityArea(null);
                    GpsManager.setCoordinateType(0, getContext());
                    if (searchSwiperHelper != null && searchSwiperHelper.isShow()) {
                        if (NetworkUtils.isNetworkAvalid(getContext())) {
                            ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().networkErrorHint);
                        } else {
                            ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                        }
                    }
                }

                @Override
                public void onLocationException(Exception e) {
                    LogUtil.getLogger().e("location ex:" + e);
                    addCityArea(null);
                    GpsManager.setCoordinateType(0, getContext());
                    if (searchSwiperHelper != null && searchSwiperHelper.isShow()) {
                        ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    }
                }

                @Override
                public void onLocationUnChanged(TencentLocation location) {
                    addCityArea(location.getCity());
                    GpsManager.setCoordinateType(0, getContext());
                }
            });
            manager1.requestLocation(5 * 60 * 1000, 1000);
        } else {
            currentCity = "";
            nearItem.clear();
            KeyValue keyValue = new KeyValue();
            keyValue.setKey(locationErrorCode);
            keyValue.setValue("定位失败");
            nearItem.add(keyValue);
            if (showToast) {
                ToastManager.appDefaultToast(getContext(), "请对App打开定位服务");
            }
            // GridViewAdapter.setData copies the list, so later edits of nearItem reach the grid
            // only on the next setData call, here or in Holder.setData case 4.
            positionGridViewAdapter.setData(4, nearItem);
            if (haveUnFolded) {
                cityGridViewAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Asks the user for location permission: granted starts the same location request as
     * requestLocation, and denied shows the same single failure entry as its no-permission branch.
     */
    private void requestLocation2(final boolean showToast) {
        GpsManager.requestLocationPermission(new GpsManager.IRequestPermissionListener() {
            @Override
            public void onGranted() {
                locationSuccess();
            }

            @Override
            public void onDenied() {
                locationError(showToast);
            }
        }, getContext());
    }

    /**
     * Replaces nearItem with the single locationErrorCode entry, clears currentCity and pushes the
     * list to the location grid, with an optional toast asking the user to turn on location.
     */
    private void locationError(boolean showToast) {
        currentCity = "";
        nearItem.clear();
        KeyValue keyValue = new KeyValue();
        keyValue.setKey(locationErrorCode);
        keyValue.setValue("定位失败");
        nearItem.add(keyValue);
        if (showToast) {
            ToastManager.appDefaultToast(getContext(), "请对App打开定位服务");
        }
        positionGridViewAdapter.setData(4, nearItem);
        if (haveUnFolded) {
            cityGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a location request after permission was granted, with the same coordinate type
     * switching and the same four callbacks as requestLocation.
     */
    private void locationSuccess() {
        GpsManager.setCoordinateType(1, getContext());
        GpsManager manager1 = new GpsManager(Globals.getApplication(), new GpsManager.LocationCallback() {
            @Override
            public void onLocationSuccess(TencentLocation location) {
                addCityArea(location.getCity());
                GpsManager.setCoordinateType(0, getContext());

            }

            @Override
            public void onLocationFail(String s) {
                addCityArea(null);
                GpsManager.setCoordinateType(0, getContext());
                if (searchSwiperHelper != null && searchSwiperHelper.isShow()) {
                    if (NetworkUtils.isNetworkAvalid(getContext())) {
                        ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().networkErrorHint);
                    } else {
                        ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                    }
                }
            }

            @Override
            public void onLocationException(Exception e) {
                LogUtil.getLogger().e("location ex:" + e);
                addCityArea(null);
                GpsManager.setCoordinateType(0, getContext());
                if (searchSwiperHelper != null && searchSwiperHelper.isShow()) {
                    ToastManager.appDefaultToast(getContext(), EmptyViewConfig.getConfig().requestErrorHint);
                }
            }

            @Override
            public void onLocationUnChanged(TencentLocation location) {
                addCityArea(location.getCity());
                GpsManager.setCoordinateType(0, getContext());
            }
        });
        manager1.requestLocation(5 * 60 * 1000, 1000);
    }

    /**
     * Rebuilds nearItem and pushes it to the location grid. Order: chosen hot area (key "4"),
     * chosen city ("5"), chosen province ("6"), then the located city unless it equals the chosen
     * city, then the relocate entry. With no city, the located city is swapped for a failure
     * label.
     */
    private void addCityArea(String city) {
        nearItem.clear();
        if (!TextUtils.isEmpty(city)) {
            // Strips a trailing 市 so the name can equal the suffix-free names of the city list and
            // the chosen city. Example: 杭州市 becomes 杭州; with no selection nearItem becomes [杭州,
            // 定位], size 2, and with 上海 chosen it becomes [上海, 杭州, 定位], size 3.
            if ("市".equals(city.subSequence(city.length() - 1, city.length()))) {
                city = city.substring(0, city.length() - 1);
            }
            if (!TextUtils.isEmpty(searchFilterInfo.aresValue)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("4");
                cityKv.setValue(searchFilterInfo.aresValue);
                nearItem.add(cityKv);
            }

            if (!TextUtils.isEmpty(searchFilterInfo.city)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("5");
                cityKv.setValue(searchFilterInfo.city);
                nearItem.add(cityKv);
            }

            if (!TextUtils.isEmpty(searchFilterInfo.province)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("6");
                cityKv.setValue(searchFilterInfo.province);
                nearItem.add(cityKv);
            }

            // Skipping the located city when it equals the chosen city keeps it from being listed
            // twice; the two-entry bind then highlights the first entry because
            // searchFilterInfo.city is set.
            if (TextUtils.isEmpty(searchFilterInfo.city) || !searchFilterInfo.city.equals(city)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("5");
                cityKv.setValue(city);
                nearItem.add(cityKv);
            }
            KeyValue kv = new KeyValue();
            kv.setKey("");
            kv.setValue("定位");
            nearItem.add(kv);

            currentCity = city;
        } else {
            // Location failed: chosen entries stay, and a failure label with an empty key comes
            // before the relocate entry. Example: no selection gives [定位失败, 定位], and a tap on the
            // relocate entry requests a new fix because currentCity is empty.
            if (!TextUtils.isEmpty(searchFilterInfo.aresValue)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("4");
                cityKv.setValue(searchFilterInfo.aresValue);
                nearItem.add(cityKv);
            }

            if (!TextUtils.isEmpty(searchFilterInfo.city)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("5");
                cityKv.setValue(searchFilterInfo.city);
                nearItem.add(cityKv);
            }

            if (!TextUtils.isEmpty(searchFilterInfo.province)) {
                KeyValue cityKv = new KeyValue();
                cityKv.setKey("6");
                cityKv.setValue(searchFilterInfo.province);
                nearItem.add(cityKv);
            }
            KeyValue kv = new KeyValue();
            kv.setKey("");
            kv.setValue("定位失败");
            nearItem.add(kv);
            kv = new KeyValue();
            kv.setKey("");
            kv.setValue("定位");
            nearItem.add(kv);
            currentCity = "";
        }
        positionGridViewAdapter.setData(4, nearItem);
        if (haveUnFolded) {
            cityGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the selection object without rebinding, so the rows show the new selections only
     * after the next notifyDataSetChanged.
     */
    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.searchFilterInfo = filterInfo;
    }

    public void setSelectedTags(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    /**
     * Receives every search result together with the request map and the isLoading flag passed to
     * loadSearchData.
     */
    public interface UpdateView {
        void updateView(Map<String, Object> param, RespSearchItemResult result, boolean isLoading);
    }

    public void setUpdateView(UpdateView updateView) {
        this.updateView = updateView;
    }

    public boolean isShow() {
        return searchSwiperHelper.isShow();
    }

    /**
     * 打开分组筛选
     */
    public void showFilterView() {
        // Logs the open click with triggerType 0 and sends the attribute-tag and sort exposures,
        // then lets the helper show the panel; exposeEvent runs first and is skipped if the panel
        // already shows.
        Map<String, String> UTKeyValueStrdt = new HashMap<>();
        UTKeyValueStrdt.put("triggerType", "0");
        WDUT.commitClickEvent("SS_filter", UTKeyValueStrdt);

        if (attributeTags != null && !attributeTags.isEmpty()) {
            exposeEvent();
        }
        exposureOnShelfTimeOrderEvent();
        searchSwiperHelper.showFilterView();
    }

    /**
     * Returned to SearchSwiperHelper through supportSlideBack; false unless a caller turns it on.
     */
    private boolean isSupportSlideBack = false;

    public void setSupportSlideBack(boolean supportSlideBack) {
        isSupportSlideBack = supportSlideBack;
    }

    @Override
    public boolean supportSlideBack() {
        return isSupportSlideBack;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (searchSwiperHelper.isShow()) {
            super.dispatchTouchEvent(ev);
            searchSwiperHelper.processTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Lets the helper run LinearLayout's default dispatch without re-entering the override
        // above, which would hand the event back to the helper.
        super.dispatchTouchEvent(event);
    }

    public boolean processTouchEvent(MotionEvent event) {
        return searchSwiperHelper.processTouchEvent(event);
    }

    /**
     * Adapter for the panel rows; it reads the outer view's lists and selections on every bind, so
     * changes to them show after notifyDataSetChanged.
     */
    public class ListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        /**
         * Creates every grid adapter once; location code fills the position adapter even before
         * any row is bound, so this constructor has to run before initGPS.
         */
        public ListViewAdapter(Context context) {
            mContext = context;
            serviceGridViewAdapter = new GridViewAdapter(context);
            featureGridViewAdapter = new GridViewAdapter(context);
            goodsAttributeAdapter = new GridViewAdapter(context);
            brandGridViewAdapter = new GridViewAdapter(context);
            positionGridViewAdapter = new GridViewAdapter(context);
            hotAreaGridViewAdapter = new GridViewAdapter(mContext);
            cityGridViewAdapter = new GridViewAdapter(mContext);
            provinceAreaGridViewAdapter = new GridViewAdapter(mContext);

        }

        @Override
        public int getItemViewType(int position) {
            // Maps row positions to types. With credit: 0 is credit, 1 is price, the rest are grid
            // sections. Without credit: 0 is price, the rest are grid sections.
            if (position <= 1) {
                if (hasCredit) {
                    return position == 0 ? CREDICT_ITEM_TYPE : PRICE_ITEM_TYPE;
                } else if (position == 0) {
                    return PRICE_ITEM_TYPE;
                }
            }
            return CUSTOM_ITEM_TYPE;
        }

        @Override
        public int getItemCount() {
            return getCount();
        }

        /**
         * The price and credit rows each reuse one lazily created view. When checkShow is false
         * the price row gets an empty placeholder view, while onBindViewHolder still passes data
         * to selectPriceView.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case PRICE_ITEM_TYPE:
                    if (selectPriceView == null) {
                        selectPriceView = new SearchCategoryPriceView(getContext(),SearchFilterView.this);
                    }
                    selectPriceView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    if(selectPriceView.checkShow()) {
                        return new PriceHolder(selectPriceView);
                    }else{
                        return new PriceHolder(new View(getContext()));
                    }
                case CUSTOM_ITEM_TYPE:
                    return new Holder(LayoutInflater.from(mContext).inflate(R.layout.wdb_search_listview_item_for_category, null, false));
                case CREDICT_ITEM_TYPE:
                    if (searchCreditView == null) {
                        searchCreditView = new SearchCreditView(getContext(),SearchFilterView.this);
                    }
                    searchCreditView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    return new CreditHolder(searchCreditView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Grid rows turn the row position into a section index by subtracting the price row
            // and, if present, the credit row. Example: with credit, row 3 binds section 1, the
            // attributes.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case PRICE_ITEM_TYPE:
                    selectPriceView.setData(respSearchItemResult, searchFilterInfo);

                    break;
                case CUSTOM_ITEM_TYPE:
                    Holder holderTem = (Holder) holder;
                    holderTem.setData(position - 1 - (hasCredit ? 1 : 0));
                    break;
                case CREDICT_ITEM_TYPE:
                    searchCreditView.setData(respSearchItemResult, searchFilterInfo);
                    break;
            }
        }

        /**
         * 将特色服务有而相应分组查找后没有的补上
         */
        private ArrayList<KeyValue> solveFeatureServices(ArrayList<KeyValue> temFeatureServices) {
            // Adds each selected feature service whose value text is missing from the given list
            // to its front, changing that list in place; a null list is replaced by a new one.
            // Example: options [A, B] with selections [C, D] give [D, C, A, B].
            if (searchFilterInfo.keyValueFeatureServices != null && !searchFilterInfo.keyValueFeatureServices.isEmpty()) {
                for (int i = 0; i < searchFilterInfo.keyValueFeatureServices.size(); i++) {
                    boolean isExist = false;
                    if (temFeatureServices != null) {
                        for (int j = 0; j < temFeatureServices.size(); j++) {
                            if (searchFilterInfo.keyValueFeatureServices.get(i).getValue().equals(temFeatureServices.get(j).getValue())) {
                                isExist = true;
                                break;
                            }
                        }
                    }

                    if (!isExist) {
                        if (temFeatureServices == null) {
                            temFeatureServices = new ArrayList<>();
                        }
                        temFeatureServices.add(0, searchFilterInfo.keyValueFeatureServices.get(i));
                    }
                }
            }
            return temFeatureServices;
        }

        /**
         * Same merge for attribute tags: selected tags missing from the options by value are
         * inserted at the front in reverse selection order, and the given list is changed in
         * place.
         */
        private ArrayList<KeyValue> solveAttributeTags(ArrayList<KeyValue> temAttributeTags) {
            if (searchFilterInfo.attributeTags != null && !searchFilterInfo.attributeTags.isEmpty()) {
                for (int i = 0; i < searchFilterInfo.attributeTags.size(); i++) {
                    boolean isExist = false;
                    if (temAttributeTags != null) {
                        for (int j = 0; j < temAttributeTags.size(); j++) {
                            if (searchFilterInfo.attributeTags.get(i).getValue().equals(temAttributeTags.get(j).getValue())) {
                                isExist = true;
                                break;
                            }
                        }
                    }

                    if (!isExist) {
                        if (temAttributeTags == null) {
                            temAttributeTags = new ArrayList<>();
                        }
                        temAttributeTags.add(0, searchFilterInfo.attributeTags.get(i));
                    }
                }
            }
            return temAttributeTags;
        }

        /**
         * Wraps the shared price view or its empty placeholder; the price view receives its data
         * in onBindViewHolder.
         */
        class PriceHolder extends RecyclerView.ViewHolder {

            public PriceHolder(@NonNull View itemView) {
                super(itemView);
            }

        }

        class CreditHolder extends RecyclerView.ViewHolder {

            public CreditHolder(@NonNull View itemView) {
                super(itemView);
            }

        }

        /**
         * Holder for a grid section row: a title, a collapse button, a divider line and a GridView
         * whose adapter is swapped for each section.
         */
        class Holder extends RecyclerView.ViewHolder {
            LinearLayout collapseButton;
            GridView gridView;
            TextView name;
            View rl_head;
            ImageView line;

            public Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                collapseButton = itemView.findViewById(R.id.collapsebutton);
                line = itemView.findViewById(R.id.line);
                gridView = itemView.findViewById(R.id.brandsgridview);
                rl_head = itemView.findViewById(R.id.rl_head);
            }

            /**
             * Binds one section by section index, not row index, hiding the title, header and grid
             * when the section has no entries, then installs a new collapse listener.
             */
            private void setData(final int position) {
                switch (position) {
                    case 0://  searchFilterOptions   keyValueFeatureServices
                        //将特色服务有而相应分组查找后没有的补上
                        featureServices = solveFeatureServices(getSearchFilterView().featureServices);

                        // featureServices here is the outer field, now holding the merged list;
                        // the section stays hidden when even the merge leaves it empty.
                        if (featureServices == null || featureServices.isEmpty()) {
                            name.setVisibility(GONE);
                            gridView.setVisibility(GONE);
                            rl_head.setVisibility(GONE);
                            collapseButton.setVisibility(GONE);
                        } else {
                            name.setVisibility(VISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            rl_head.setVisibility(VISIBLE);
                            collapseButton.setVisibility(GONE);
                            name.setText("特色店铺");
                            featureGridViewAdapter.setData(position, featureServices);
                            gridView.setAdapter(featureGridViewAdapter);
                        }
                        break;
                    case 1:// 商品属性  searchFilterOptions  filterTags
                        // Same pattern for attributes; the merged list goes back into the outer
                        // attributeTags, whose size exposeEvent reports.
                        attributeTags = solveAttributeTags(getSearchFilterView().attributeTags);
                        if (attributeTags == null || attributeTags.isEmpty()) {
                            name.setVisibility(GONE);
                            gridView.setVisibility(GONE);
                            rl_head.setVisibility(GONE);
                            collapseButton.setVisibility(GONE);
                        } else {
                            name.setVisibility(VISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            rl_head.setVisibility(VISIBLE);
                            collapseButton.setVisibility(GONE);
                            name.setText("商品属性");
                            goodsAttributeAdapter.setData(position, attributeTags);
                            gridView.setAdapter(goodsAttributeAdapter);
                        }
                        break;
                    case 2://  优惠方式和服务   searchFilterOptions  wdServices
                        // Services merge through the outer solveWdServices, and the result
                        // replaces the outer wdServices list.
                        wdServices = solveWdServices(SearchFilterView.this.wdServices);
                        if (wdServices == null || wdServices.isEmpty()) {
                            name.setVisibility(GONE);
                            gridView.setVisibility(GONE);
                            rl_head.setVisibility(GONE);
                            collapseButton.setVisibility(GONE);
                            name.setText("服务");
                        } else {
                            name.setVisibility(VISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            rl_head.setVisibility(VISIBLE);
                            collapseButton.setVisibility(GONE);
                            name.setText("优惠及服务");
                            serviceGridViewAdapter.setData(position, wdServices);
                            gridView.setAdapter(serviceGridViewAdapter);
                        }
                        break;
                    case 3://品牌
                        // A chosen brand wins: only the chosen brands are shown and the collapse
                        // button is hidden. Otherwise current brands are shown, folded to the
                        // first six when there are more than six and the button is not selected.
                        // Example: 10 brands show 6 folded, and all 10 after a tap on the button.
                        if (searchFilterInfo.keyValueBrands.size() > 0) {
                            name.setVisibility(VISIBLE);
                            gridView.setVisibility(View.VISIBLE);
                            rl_head.setVisibility(VISIBLE);
                            collapseButton.setVisibility(GONE);
                            name.setText("品牌");
                            brandGridViewAdapter.setData(position, searchFilterInfo.keyValueBrands);
                            gridView.setAdapter(brandGridViewAdapter);
                        } else {
                            if (currentBrands.size() > 0) {
                                name.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.VISIBLE);
                                rl_head.setVisibility(VISIBLE);
                                name.setText("品牌");
                                if (currentBrands.size() > 6) {
                                    collapseButton.setVisibility(VISIBLE);
                                    if (collapseButton.isSelected()) {
                                        brandGridViewAdapter.setData(position, currentBrands);
                                        gridView.setAdapter(brandGridViewAdapter);
                                    } else {
                                        ArrayList<KeyValue> keyValues = new ArrayList<>();
                                        for (int i = 0; i < 6; i++) {
                                            keyValues.add(currentBrands.get(i));
                                        }

                                        brandGridViewAdapter.setData(position, keyValues);
                                        gridView.setAdapter(brandGridViewAdapter);
                                    }

                                } else {
                                    brandGridViewAdapter.setData(position, currentBrands);
                                    gridView.setAdapter(brandGridViewAdapter);
                                    collapseButton.setVisibility(GONE);
                                }
                            } else {
                                name.setVisibility(GONE);
                                collapseButton.setVisibility(GONE);
                                line.setVisibility(GONE);
                                gridView.setVisibility(GONE);
                                rl_head.setVisibility(GONE);
                            }
                        }
                        break;
                    case 4://地区
                        // The location section is shown on every bind, and its collapse button
                        // reflects the expanded state held in haveUnFolded.
                        name.setText("地区");
                        line.setVisibility(View.GONE);
                        collapseButton.setVisibility(View.VISIBLE);
                        gridView.setVisibility(View.VISIBLE);
                        rl_head.setVisibility(View.VISIBLE);

                        if (haveUnFolded) {
                            collapseButton.setSelected(true);
                        } else {
                            collapseButton.setSelected(false);
                        }
                        // nearItem may have been rebuilt or replaced since the last bind, so the
                        // grid gets the current list each time.
                        positionGridViewAdapter.setData(position, nearItem);
                        gridView.setAdapter(positionGridViewAdapter);
                        break;
                    // Hot area, city and province sections show their fixed lists; getCount
                    // reaches section 5 only while the location section is expanded.
                    case 5:
                        name.setText("热门地区");
                        line.setVisibility(GONE);
                        collapseButton.setVisibility(GONE);
                        gridView.setVisibility(View.VISIBLE);
                        rl_head.setVisibility(View.VISIBLE);
                        hotAreaGridViewAdapter.setData(position, hotAreaItem);
                        gridView.setAdapter(hotAreaGridViewAdapter);
                        break;
                    case 6:
                        name.setText("城市");
                        line.setVisibility(GONE);
                        collapseButton.setVisibility(GONE);
                        gridView.setVisibility(View.VISIBLE);
                        rl_head.setVisibility(View.VISIBLE);
                        cityGridViewAdapter.setData(position, cityItem);
                        gridView.setAdapter(cityGridViewAdapter);
                        break;
                    case 7:
                        name.setText("省份");
                        line.setVisibility(GONE);
                        collapseButton.setVisibility(GONE);
                        gridView.setVisibility(View.VISIBLE);
                        rl_head.setVisibility(View.VISIBLE);
                        provinceAreaGridViewAdapter.setData(position, provinceItem);
                        gridView.setAdapter(provinceAreaGridViewAdapter);
                        break;
                    default:
                        break;
                }
                // Section 3 flips the brand fold state kept in the button's selected flag; section
                // 4 flips haveUnFolded, which changes getCount. The full rebind afterwards applies
                // either change.
                collapseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position == 3) {
                            // 点击品牌更多
                            if (collapseButton.isSelected()) {
                                collapseButton.setSelected(false);
                            } else {
                                collapseButton.setSelected(true);
                            }
                        } else if (position == 4) {
                            // 点击地区更多
                            if (collapseButton.isSelected()) {
                                collapseButton.setSelected(false);
                                haveUnFolded = false;
                            } else {
                                collapseButton.setSelected(true);
                                haveUnFolded = true;
                            }
                        }
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
            }

        }

        final SearchFilterView getSearchFilterView() {
            return SearchFilterView.this;
        }
    }

    /**
     * 获取性质优惠  和  服务数据
     */
    private ArrayList<KeyValue> solveWdServices(ArrayList<KeyValue> temWdServices) {
        // Same merge as solveFeatureServices for discount and service options, keyed on value
        // text: selected services missing from the options go to the front, the given list is
        // changed in place, and null becomes a new list.
        if (searchFilterInfo.keyValueWdServices != null && !searchFilterInfo.keyValueWdServices.isEmpty()) {
            for (int i = 0; i < searchFilterInfo.keyValueWdServices.size(); i++) {
                boolean isExist = false;
                if (temWdServices != null) {
                    for (int j = 0; j < temWdServices.size(); j++) {
                        if (searchFilterInfo.keyValueWdServices.get(i).getValue().equals(temWdServices.get(j).getValue())) {
                            isExist = true;
                            break;
                        }
                    }
                }

                if (!isExist) {
                    if (temWdServices == null) {
                        temWdServices = new ArrayList<>();
                    }
                    temWdServices.add(0, searchFilterInfo.keyValueWdServices.get(i));
                }
            }
        }
        return temWdServices;
    }

    /**
     * Called by updateTab with the current selections before each search and on reset.
     */
    public interface OnFilterCategoryChangeListener {
        void onFilterCategoryChanged(SearchFilterInfo selectKeyValue);
    }

    /**
     * Defaults isLoading to true; the panel's own taps and buttons pass false instead.
     */
    public void loadSearchData(SearchFilterInfo searchFilterInfo) {
        loadSearchData(searchFilterInfo, true);
    }

    /**
     * Notifies the tab listener, shows the loading dialog and records the chosen price, all from
     * this view's own searchFilterInfo, while the footprint id, keyword and request parameters
     * come from the argument. Each call asks for page 1 with PAGE_SIZE items, plus the selected
     * tags when there are any.
     */
    public void loadSearchData(SearchFilterInfo searchFilterInfo, boolean isLoading) {
        //刷新tab 并发起搜索请求
        updateTab(this.searchFilterInfo);
        showProcessDialog();
        preChoosePrice = this.searchFilterInfo.chosePrices;
        searchFilterInfo.footprintId = FootprintIdManager.getInstance().getFootprintId();
        ReqItemSearchParam reqItemSearchParam = searchFilterInfo.getReqItemSearchParam();
        reqItemSearchParam.setKeyWord(searchFilterInfo.keyword);
        reqItemSearchParam.setLimit(PAGE_SIZE);
        reqItemSearchParam.setPage(1);
        if (selectedTags != null && selectedTags.size() > 0) {
            reqItemSearchParam.setTags(this.selectedTags);
        }
        request(reqItemSearchParam, isLoading);
    }


    /**
     * Cached child views of a grid item, stored as the item view's tag so recycled views skip the
     * lookups.
     */
    private class ViewHolder {
        TextView button;
        ImageView selectedIcon;
    }

    /**
     * Grid adapter shared by all sections; type holds the section index and is copied into each
     * button's tag, so bind and click code know the section and the KeyValue of each button.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<KeyValue> mKeyValue = new ArrayList<>();

        public GridViewAdapter(Context context) {
            mContext = context;
        }

        private int type = 0;

        /**
         * Copies the given list into the adapter. A null or empty list only updates the type,
         * keeping the previous items and skipping the refresh.
         */
        public void setData(int currentType, ArrayList<KeyValue> keyValue) {
            type = currentType;
            if (keyValue != null && keyValue.size() > 0) {
                mKeyValue.clear();
                mKeyValue.addAll(keyValue);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mKeyValue.size();
        }

        @Override
        public Object getItem(int position) {
            return mKeyValue.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new item view is inflated only when there is none to recycle; binding and a fresh
         * click listener run on every call.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wdb_search_gridview_item_for_category, null, false);
                holder.button = (TextView) convertView.findViewById(R.id.gridview_text);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selecticon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            setGridViewItem(position, holder, mKeyValue);
            setButtonClick(position, holder);
            return convertView;
        }

        /**
         * Each tap reads the section and KeyValue from the button's tag and updates the
         * selections. Unless a branch returns early, it then calls updateTab and starts a
         * first-page search with isLoading false.
         */
        private void setButtonClick(final int position, final ViewHolder holder) {
            holder.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GridViewItemObjForCategory obj = (GridViewItemObjForCategory) v.getTag();
                    switch (obj.getType()) {
                        case 0:// 特色店铺
                            if (v.isSelected()) {
                                v.setSelected(false);
                                holder.selectedIcon.setVisibility(GONE);
                                // The button state and check icon change at once, before any
                                // rebind, and the tapped option joins or leaves the selected
                                // feature services.
                                searchFilterInfo.keyValueFeatureServices.remove(obj.getKeyValue());

                            } else {
                                v.setSelected(true);
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                if (!searchFilterInfo.keyValueFeatureServices.contains(obj.getKeyValue())) {
                                    searchFilterInfo.keyValueFeatureServices.add(obj.getKeyValue());
                                }
                                HashMap<String, String> UTKeyValueStr = new HashMap<>();
                                UTKeyValueStr.put("tagName", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("featured_stores", UTKeyValueStr);
                            }
                            break;
                        case 1://商品属性
                            boolean oldSelectState = v.isSelected();
                            if (oldSelectState) {
                                v.setSelected(false);
                                holder.selectedIcon.setVisibility(GONE);
                                searchFilterInfo.attributeTags.remove(obj.getKeyValue());

                            } else {
                                // At most three attribute tags: a fourth selection shows a toast
                                // and returns before tracking and searching. Example: with 3
                                // chosen, tapping a fourth changes nothing, while tapping a chosen
                                // one still clears it.
                                if (searchFilterInfo.attributeTags != null && searchFilterInfo.attributeTags.size() >= 3) {
                                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "筛选标签不能超过3个");
                                    return;
                                }
                                v.setSelected(true);
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                if (!searchFilterInfo.attributeTags.contains(obj.getKeyValue())) {
                                    searchFilterInfo.attributeTags.add(obj.getKeyValue());
                                }

                            }

                            HashMap<String, String> UTKeyValueStr = new HashMap<>();
                            UTKeyValueStr.put("labelName", obj.getKeyValue().getValue());
                            // confirm is 1 when the tap selected the tag and 0 when it cleared it.
                            UTKeyValueStr.put("confirm", oldSelectState ? "0" : "1");
                            WDUT.commitClickEvent("SS_label", UTKeyValueStr);
                            break;
                        case 2://wdServices: 优惠及服务
                            // Service taps also report to serviceSelectListener with the service
                            // key and the new selected state, on both selecting and clearing; the
                            // tracking and sort click events fire only on selection.
                            if (v.isSelected()) {
                                v.setSelected(false);
                                holder.selectedIcon.setVisibility(GONE);
                                searchFilterInfo.keyValueWdServices.remove(obj.getKeyValue());
                            } else {
                                v.setSelected(true);
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                                if (!searchFilterInfo.keyValueWdServices.contains(obj.getKeyValue())) {
                                    searchFilterInfo.keyValueWdServices.add(obj.getKeyValue());

                                }

                                HashMap<String, String> UTKeyValueStr2 = new HashMap<>();
                                UTKeyValueStr2.put("service", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("SS_filter_service", UTKeyValueStr2);

                                clickServiceEvent(obj.getKeyValue());
                            }
                            if (serviceSelectListener != null) {
                                serviceSelectListener.onServiceSelect(obj.getKeyValue().getKey(), v.isSelected());
                            }
                            break;
                        case 3://品牌
                            // Brands are single choice: any tap clears the chosen brands, and
                            // selecting then adds just the tapped one, so the section afterwards
                            // lists only that brand.
                            if (v.isSelected()) {
                                v.setSelected(false);
                                searchFilterInfo.keyValueBrands.clear();
                            } else {
                                v.setSelected(true);
                                searchFilterInfo.keyValueBrands.clear();
                                searchFilterInfo.keyValueBrands.add(obj.getKeyValue());
                                HashMap<String, String> UTKeyValueStrBr = new HashMap<>();
                                UTKeyValueStrBr.put("brandName", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("SS_filter_brand", UTKeyValueStrBr);
                            }
                            break;
                        case 4://附近
                            // Location taps branch on how many entries the grid holds. With two
                            // and no located city, any tap requests a new fix; otherwise the first
                            // entry toggles the located city as the chosen city and the second
                            // requests a new fix.
                            if (mKeyValue.size() == 2) {
                                if (TextUtils.isEmpty(currentCity)) {
                                    requestLocation();
                                    WDUT.commitClickEvent("SS_filter_area_pos");
                                    return;
                                } else {
                                    if (position == 0) {
                                        if (holder.button.isSelected()) {
                                            searchFilterInfo.city = "";
                                        } else {
                                            searchFilterInfo.city = obj.getKeyValue().getValue();
                                            HashMap<String, String> UTKeyValueStrNZ = new HashMap<>();
                                            UTKeyValueStrNZ.put("areaName", obj.getKeyValue().getValue());
                                            WDUT.commitClickEvent("SS_filter_area", UTKeyValueStrNZ);
                                        }
                                        searchFilterInfo.aresValue = "";
                                        searchFilterInfo.aresValue = "";
                                        listViewAdapter.notifyDataSetChanged();
                                    } else {
                                        requestLocation();
                                        WDUT.commitClickEvent("SS_filter_area_pos");
                                        return;
                                    }
                                }
                            } else if (mKeyValue.size() == 3) {// nearItem
                                // With three entries the first is the chosen area: tapping it
                                // clears every area choice and drops it. The second is the located
                                // city, which becomes the chosen city and replaces the old choice,
                                // leaving [city, 定位]. The third requests a fix without searching.
                                if (position == 0) {
                                    searchFilterInfo.city = "";
                                    searchFilterInfo.aresValue = "";
                                    searchFilterInfo.province = "";
                                    nearItem.remove(0);

                                }

                                if (position == 1) {//城市
                                    searchFilterInfo.city = obj.getKeyValue().getValue();
                                    searchFilterInfo.aresValue = "";
                                    searchFilterInfo.province = "";
                                    HashMap<String, String> UTKeyValueStrNearCity = new HashMap<>();
                                    UTKeyValueStrNearCity.put("areaName", obj.getKeyValue().getValue());
                                    WDUT.commitClickEvent("SS_filter_area", UTKeyValueStrNearCity);

                                    nearItem.remove(0);

                                }
                                if (position == 2) {//定位
                                    requestLocation();
                                    WDUT.commitClickEvent("SS_filter_area_pos");
                                    return;
                                } else {
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            } else if (mKeyValue.size() == 1) {
                                // A single entry comes from the missing-permission branch; when
                                // its key is locationErrorCode the tap asks for permission again,
                                // and the search below still runs.
                                KeyValue keyValue = mKeyValue.get(0);
                                if (keyValue.getKey().equals(locationErrorCode)) {
                                    requestLocation2(true);
                                }
                            }
                            break;
                        case 5://热门
                            // Hot area, city and province are exclusive: each tap sets or clears
                            // its own field, clears the other two, and replaces the chosen-area
                            // entry at the front of nearItem. Example: [杭州, 定位] plus 江浙沪 gives
                            // [江浙沪, 杭州, 定位]; choosing 珠三角 next drops the first entry and gives
                            // [珠三角, 杭州, 定位].
                            if (holder.button.isSelected()) {
                                holder.button.setSelected(false);
                                searchFilterInfo.aresValue = "";
                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                            } else {
                                holder.button.setSelected(true);
                                searchFilterInfo.aresValue = obj.getKeyValue().getValue();

                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                                KeyValue city = new KeyValue();
                                city.setKey("4");
                                city.setValue(obj.getKeyValue().getValue());

                                ArrayList<KeyValue> kvc = new ArrayList<>();
                                kvc.add(city);
                                kvc.addAll(nearItem);
                                // nearItem is replaced by a new list here; the location grid
                                // receives it when the rows are rebound below.
                                nearItem = kvc;
                                HashMap<String, String> UTKeyValueStrA = new HashMap<>();
                                UTKeyValueStrA.put("areaName", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("SS_filter_area", UTKeyValueStrA);
                            }
                            searchFilterInfo.city = "";
                            searchFilterInfo.province = "";
                            listViewAdapter.notifyDataSetChanged();
                            break;
                        case 6://城市
                            if (holder.button.isSelected()) {
                                holder.button.setSelected(false);
                                searchFilterInfo.city = "";
                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                            } else {
                                holder.button.setSelected(true);
                                searchFilterInfo.city = obj.getKeyValue().getValue();

                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                                // A city equal to the located city gets no extra entry, since the
                                // located entry already shows it and is highlighted through
                                // searchFilterInfo.city. Example: located 杭州, choosing 杭州 leaves
                                // [杭州, 定位].
                                if (!obj.getKeyValue().getValue().equals(currentCity)) {
                                    KeyValue city = new KeyValue();
                                    city.setKey("5");
                                    city.setValue(obj.getKeyValue().getValue());

                                    ArrayList<KeyValue> kvc = new ArrayList<>();
                                    kvc.add(city);
                                    kvc.addAll(nearItem);
                                    nearItem = kvc;
                                }
                                HashMap<String, String> UTKeyValueStrA = new HashMap<>();
                                UTKeyValueStrA.put("areaName", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("SS_filter_area", UTKeyValueStrA);
                            }
                            searchFilterInfo.aresValue = "";
                            searchFilterInfo.province = "";
                            listViewAdapter.notifyDataSetChanged();

                            break;
                        case 7://省份
                            // Provinces follow the hot-area pattern, with key "6" on the front
                            // entry.
                            if (holder.button.isSelected()) {
                                holder.button.setSelected(false);
                                searchFilterInfo.province = "";
                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                            } else {
                                holder.button.setSelected(true);
                                searchFilterInfo.province = obj.getKeyValue().getValue();

                                if (nearItem.size() == 3) {
                                    nearItem.remove(0);
                                }

                                KeyValue city = new KeyValue();
                                city.setKey("6");
                                city.setValue(obj.getKeyValue().getValue());

                                ArrayList<KeyValue> kvc = new ArrayList<>();
                                kvc.add(city);
                                kvc.addAll(nearItem);
                                nearItem = kvc;

                                HashMap<String, String> UTKeyValueStrP = new HashMap<>();
                                UTKeyValueStrP.put("areaName", obj.getKeyValue().getValue());
                                WDUT.commitClickEvent("SS_filter_area", UTKeyValueStrP);
                            }
                            searchFilterInfo.aresValue = "";
                            searchFilterInfo.city = "";
                            listViewAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                    //刷新tab 并发起搜索请求
                    updateTab(searchFilterInfo);
                    // Every tap that reaches this point searches at once, including one that only
                    // cleared a selection.
                    loadSearchData(searchFilterInfo, false);
                }
            });
        }

        /**
         * Binds one button: text from the KeyValue, a tag holding section type and KeyValue, a
         * 31dp height and 3dp side padding. Then selection state and icon are recomputed from
         * searchFilterInfo by value text, reset in each case because recycled views keep the
         * previous item's state.
         */
        private void setGridViewItem(final int position, ViewHolder holder, ArrayList<KeyValue> keyValue) {
            if (mKeyValue != null) {
                KeyValue keyValueSingleton = mKeyValue.get(position);
                if (holder.button != null) {
                    holder.button.setText(mKeyValue.get(position).getValue());
                    GridViewItemObjForCategory obj = new GridViewItemObjForCategory();
                    obj.setType(type);
                    obj.setKeyValue(keyValueSingleton);
                    holder.button.setTag(obj);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            AppUtil.DensityUtil.dip2px(getContext(), 31));
                    holder.button.setLayoutParams(params);
                    int padding = AppUtil.DensityUtil.dip2px(getContext(), 3);
                    holder.button.setPadding(padding, 0, padding, 0);
                    switch (type) {
                        case 0:// 特色店铺
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);
                            for (int j = 0; j < searchFilterInfo.keyValueFeatureServices.size(); j++) {
                                if (holder.button.getText().equals(searchFilterInfo.keyValueFeatureServices.get(j).getValue())) {
                                    holder.button.setSelected(true);
                                    holder.selectedIcon.setVisibility(View.VISIBLE);
                                    break;
                                }

                            }
                            break;
                        case 1://商品属性
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);
                            for (int j = 0; j < searchFilterInfo.attributeTags.size(); j++) {
                                if (holder.button.getText().equals(searchFilterInfo.attributeTags.get(j).getValue())) {
                                    holder.button.setSelected(true);
                                    holder.selectedIcon.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            break;
                        case 2://wdServices: 优惠及服务
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);
                            for (int j = 0; j < searchFilterInfo.keyValueWdServices.size(); j++) {
                                if (holder.button.getText().equals(searchFilterInfo.keyValueWdServices.get(j).getValue())) {
                                    holder.button.setSelected(true);
                                    holder.selectedIcon.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            break;
                        case 3://品牌
                            // Brand buttons are 47dp tall; while a brand is chosen only that brand
                            // is listed, so every button is drawn selected exactly when one is
                            // chosen.
                            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    AppUtil.DensityUtil.dip2px(getContext(), 47));
                            holder.button.setLayoutParams(params1);
                            if (searchFilterInfo.keyValueBrands.size() > 0) {
                                holder.button.setSelected(true);
                                holder.selectedIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.button.setSelected(false);
                                holder.selectedIcon.setVisibility(GONE);
                            }
                            break;
                        case 4://附近
                            // Location entries get 12dp side padding, and their look depends on
                            // list size and position, matching the tap logic: chosen area, located
                            // city or failure label, or the relocate entry with a refresh icon on
                            // a transparent background.
                            int padding1 = AppUtil.DensityUtil.dip2px(getContext(), 12);
                            holder.button.setPadding(padding1, 0, padding1, 0);
                            if (keyValue.size() == 2) {
                                if (position == 0) {
                                    // No located city means position 0 is the failure label, drawn
                                    // disabled, with its own text color and no icon.
                                    if (TextUtils.isEmpty(currentCity)) {
                                        holder.button.setEnabled(false);
                                        holder.button.setSelected(false);
                                        holder.selectedIcon.setVisibility(GONE);
                                        holder.button.setTextColor(Color.parseColor("#FF7300"));
                                        holder.button.setCompoundDrawables(null, null, null, null);
                                    } else {
                                        // Located city: plain location icon while no city is
                                        // chosen, highlighted icon and text once
                                        // searchFilterInfo.city is set, which in a two-entry list
                                        // means the located city is the chosen one.
                                        if (TextUtils.isEmpty(searchFilterInfo.city)) {
                                            holder.button.setSelected(false);
                                            holder.selectedIcon.setVisibility(GONE);
                                            holder.button.setTextColor(Color.parseColor("#757575"));
                                            Drawable drawableLeft = getResources().getDrawable(R.drawable.wdb_search_location);
                                            drawableLeft.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10), AppUtil.DensityUtil.dip2px(getContext(), 12));
                                            holder.button.setCompoundDrawables(drawableLeft, null, null, null);
                                            holder.button.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 0));
                                        } else {
                                            holder.button.setSelected(true);
                                            holder.selectedIcon.setVisibility(GONE);
                                            holder.button.setTextColor(Color.parseColor("#FF1F50"));
                                            Drawable drawableLeft = getResources().getDrawable(R.drawable.wdb_search_location_light);
                                            drawableLeft.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 10), AppUtil.DensityUtil.dip2px(getContext(), 12));
                                            holder.button.setCompoundDrawables(drawableLeft, null, null, null);
                                            holder.button.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 0));
                                        }
                                    }
                                } else {//刷新定位
                                    holder.button.setBackgroundColor(Color.TRANSPARENT);
                                    Drawable drawableLeft = getResources().getDrawable(R.drawable.wdb_search_refresh_position);
                                    holder.button.setTextColor(Color.parseColor("#757575"));
                                    drawableLeft.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 15), AppUtil.DensityUtil.dip2px(getContext(), 15));
                                    holder.button.setCompoundDrawables(drawableLeft, null, null, null);
                                    holder.button.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 0));
                                    holder.button.setSelected(false);
                                    holder.selectedIcon.setVisibility(GONE);
                                }
                            } else if (keyValue.size() == 3) {
                                // With three entries the first is always the chosen area, drawn
                                // selected with the check icon.
                                if (position == 0) {
                                    // 已选城市
                                    holder.button.setSelected(true);
                                    holder.selectedIcon.setVisibility(View.VISIBLE);
                                } else if (position == 1) {
                                    // 定位
                                    if (TextUtils.isEmpty(currentCity)) {
                                        holder.button.setEnabled(false);
                                        holder.button.setSelected(false);
                                        holder.selectedIcon.setVisibility(GONE);
                                        holder.button.setTextColor(Color.parseColor("#FF7300"));
                                        holder.button.setCompoundDrawables(null, null, null, null);
                                    } else {
                                        holder.button.setSelected(false);
                                        holder.selectedIcon.setVisibility(GONE);
                                        Drawable drawableLeft = getResources().getDrawable(R.drawable.wdb_search_location);
                                        drawableLeft.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 8.5f), AppUtil.DensityUtil.dip2px(getContext(), 10.5f));
                                        holder.button.setCompoundDrawables(drawableLeft, null, null, null);
                                        holder.button.setTextColor(Color.parseColor("#757575"));
                                        holder.button.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 5));
                                    }
                                } else {//刷新定位
                                    holder.button.setBackgroundColor(Color.TRANSPARENT);
                                    Drawable drawableLeft = getResources().getDrawable(R.drawable.wdb_search_refresh_position);
                                    drawableLeft.setBounds(0, 0, AppUtil.DensityUtil.dip2px(getContext(), 15), AppUtil.DensityUtil.dip2px(getContext(), 15));
                                    holder.button.setCompoundDrawables(drawableLeft, null, null, null);
                                    holder.button.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(), 1));
                                    holder.button.setTextColor(Color.parseColor("#757575"));
                                    holder.button.setSelected(false);
                                    holder.selectedIcon.setVisibility(GONE);
                                }
                            }
                            break;
                        // Hot area, city and province buttons are selected when their value equals
                        // the matching field of searchFilterInfo; an empty field selects nothing.
                        case
                                5://热门
                                if (!TextUtils.isEmpty(searchFilterInfo.aresValue) && searchFilterInfo.aresValue.equals(obj.getKeyValue().getValue())) {
                            holder.button.setSelected(true);
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);
                        }
                        break;
                        case
                                6://城市
                                if (!TextUtils.isEmpty(searchFilterInfo.city) && searchFilterInfo.city.equals(obj.getKeyValue().getValue())) {
                            holder.button.setSelected(true);
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);
                        }
                        break;
                        case
                                7://省份
                                if (!TextUtils.isEmpty(searchFilterInfo.province) && searchFilterInfo.province.equals(obj.getKeyValue().getValue())) {
                            holder.button.setSelected(true);
                            holder.selectedIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.button.setSelected(false);
                            holder.selectedIcon.setVisibility(GONE);

                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Builds the request map, records filter tracking, and runs the search asynchronously through
     * FaithService; both callbacks check getContext before touching the view.
     */
    private void request(final ReqItemSearchParam reqItemSearchParam, final boolean isLoading) {
        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();

        builder.setParam(reqItemSearchParam);

        SearchTrackingHelper.trackFilterPage(getContext(), searchFilterInfo);

        final Map<String, Object> iInput = builder.create();
        FaithService service = ThorManager.getInstance().getService(FaithService.class);
        service.searchItem(iInput, new ThorCallback<RespSearchItemResult>() {
            @Override
            public void onSuccess(ThorStatus status, RespSearchItemResult result) {
                if (getContext() == null) {
                    return;
                }
                // UpdateView gets every result, null included, before the null check, and the
                // loading dialog closes either way.
                if (updateView != null) {
                    updateView.updateView(iInput, result, isLoading);
                }
                dismissProcessDialog();
                if (result == null) {
                    return;
                }

                // The brand section then lists only brands of the new result; missing options or
                // brands clear it, which hides the section unless a brand is chosen.
                if (result.getSearchFilterOptions() != null) {
                    if (result.getSearchFilterOptions().getBrands() != null) {
                        currentBrands.clear();
                        currentBrands.addAll(result.getSearchFilterOptions().getBrands());

                    } else {
                        currentBrands.clear();
                    }

                } else {
                    currentBrands.clear();

                }
                listViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ThorException e) {
                if (getContext() == null) {
                    return;
                }
                // On failure the dialog closes and a network toast appears; selections and lists
                // stay as they were.
                dismissProcessDialog();
                ToastManager.appDefaultToast(getContext(), "网络异常,请重试~");
            }
        });

    }

    /**
     * 刷新tab
     *
     * @param searchFilterInfo
     */
    public void updateTab(SearchFilterInfo searchFilterInfo) {
        // Forwards the given selections to the tab listener when one is set; called before each
        // search and on reset.
        if (onFilterCategoryChangeListener != null) {
            onFilterCategoryChangeListener.onFilterCategoryChanged(searchFilterInfo);
        }
    }

    /**
     * Reuses the dialog until dismissProcessDialog clears the field; the next search then creates
     * a new one.
     */
    private void showProcessDialog() {
        if (mProcessDialog == null) {
            mProcessDialog = new LoadingDialog2(getContext());
        }
        mProcessDialog.showLoadingDialog();
    }

    private void dismissProcessDialog() {
        // Any exception from dismiss is ignored, and the field is cleared in finally either way,
        // so the next search builds a fresh dialog.
        try {
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mProcessDialog = null;
        }

    }

    /**
     * 监听分组筛选是否变更
     *
     * @param onFilterCategoryChangeListener
     */
    public void setOnFilterCategoryChangeListener(OnFilterCategoryChangeListener onFilterCategoryChangeListener) {
        this.onFilterCategoryChangeListener = onFilterCategoryChangeListener;
    }

    /**
     * 显示教学气泡
     */
    public void showPop() {
        // The stored flag defaults to true, so the tip shows until hidePop stores false; once
        // shown it hides itself after 8000 ms or when the helper reports a close.
        if (!FileUtil.loadBoolean(getContext(), "search_left_filter", true)) {
            iv_tip.setVisibility(GONE);
        } else {
            iv_tip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hidePop();
                }
            }, 8000);

            searchSwiperHelper.setCloseTipListener(new SearchSwiperHelper.CloseTipListener() {
                @Override
                public void closeTip() {
                    hidePop();
                }
            });
        }
    }

    /**
     * 隐藏教学气泡
     */
    public void hidePop() {
        // Persists false, so showPop hides the tip on every later construction.
        iv_tip.setVisibility(GONE);
        FileUtil.saveBoolean(getContext(), "search_left_filter", false);
    }

    /**
     * Rebinds every row from the current lists and selections, which setFilterInfo and
     * setHasCredit do not do on their own.
     */
    public void notifyDataSetChanged() {
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * 服务点击事件
     */
    public interface OnServiceSelectListener {
        void onServiceSelect(String serviceType, boolean selected);
    }

    public void setServiceSelectListener(OnServiceSelectListener listener) {
        this.serviceSelectListener = listener;
    }

    /**
     * Sends one sort exposure per call from showFilterView, chosen by showOnShelfTimeOrder: true
     * sends UpdateSort, false sends SS_sort_rpr, null sends nothing. Both use event id 2201 and
     * position 0.
     */
    private void exposureOnShelfTimeOrderEvent() {
        if (showOnShelfTimeOrder == null) {
            return;
        }

        if (showOnShelfTimeOrder) {
            UTEventInfo.Builder utEventInfoBuilder = UTEventInfo.newBuilder();
            utEventInfoBuilder.setEventId(2201);
            utEventInfoBuilder.setArg1("UpdateSort");
            Map<String, Object> args = new HashMap<>();
            args.put("position", "0");
            utEventInfoBuilder.setArgs(args);
            WDUT.trackEvent(utEventInfoBuilder.build());
        } else {
            UTEventInfo.Builder utEventInfoBuilder = UTEventInfo.newBuilder();
            utEventInfoBuilder.setEventId(2201);
            utEventInfoBuilder.setArg1("SS_sort_rpr");
            Map<String, Object> args = new HashMap<>();
            args.put("position", "0");
            utEventInfoBuilder.setArgs(args);
            WDUT.trackEvent(utEventInfoBuilder.build());
        }
    }

    /**
     * The null checks come first because a switch on a null String throws NullPointerException;
     * only the two sort-related service keys send an extra click event, other keys are ignored.
     */
    private void clickServiceEvent(KeyValue keyValue) {
        if (keyValue == null) {
            return;
        }
        String wdService = keyValue.getKey();
        if (wdService == null) {
            return;
        }
        switch (wdService) {
            case "repeat_customer":
                clickRepeatCustomEvent();
                break;
            case "onshelf_time":
                clickOnShelfTimeEvent();
                break;
            default:

        }
    }

    /**
     * Click counterparts of the sort exposures, sent only when the matching service option is
     * selected in the grid.
     */
    private void clickOnShelfTimeEvent() {
        Map<String, Object> args = new HashMap<>();
        args.put("position", "0");
        WDUT.trackClickEvent("UpdateSort", args);
    }

    private void clickRepeatCustomEvent() {
        Map<String, Object> args = new HashMap<>();
        args.put("position", "0");
        WDUT.trackClickEvent("SS_sort_rpr", args);
    }

}
