/*
 * Shows the home discovery feed: a paged list fetched from the server for the user's city, with
 * page one saved to storage and reused as a fallback or as an instant display. Lifecycle callbacks
 * drive it. onCreateView builds the view once and reuses it, starts a location lookup and applies
 * the skin. onStart then reports the city and either reloads page one or refreshes a stale cache.
 * loadPage and loadFeed send the requests, and handleFeedResult and handleFeedError choose between
 * the list, the cached list, an empty screen and an error screen. Scroll callbacks report item
 * exposure and may show a one-time notice, while message-bus events update shop collection state
 * and the skin.
 */
package com.fenvolin.qualator.buyer.fragment.attention;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import com.google.android.material.appbar.AppBarLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.StartupTracker;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.event.SyveVanEvent;
import com.fenvolin.qualator.buyer.event.SkinChangeEvent;
import com.fenvolin.qualator.buyer.cache.viewpool.ViewPoolPreloader;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedBeanVap;
import com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.CityWideFlowRequest;
import com.fenvolin.qualator.buyer.request.FindFlowRequest;
import com.fenvolin.qualator.buyer.ut.FeedUtHelper;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.SkinUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.HomeNoticeTitle;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.util.DeviceUtil;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the click listener for the search hint, the search icon and the QR icon.
 */
public class HomeFindListFragment extends BaseHomeFeedFragment implements View.OnClickListener {

    private View rootView;
    private LoadingInfoView loadingView;
    private FeedAdapter feedAdapter;
    private LinearLayoutItemDecoration itemDecoration;
    private HomeNoticeTitle noticeTitle;
    private WdImageView qrCodeIcon;
    private TextView searchHint;
    private View searchIcon;
    private WdImageView logoImage;
    private AppBarLayout appBarLayout;

    /**
     * Items requested per page; handleFeedResult advances pageNo by one after each non-empty page,
     * so pages are requested as 1, 2, 3 and so on.
     */
    private final int pageSize = 10;

    /**
     * Holds the city and coordinates that loadFeed copies into each request and that
     * reportExposure stamps on beans; updateLocation may fill it later from a location callback,
     * so a feed requested before then goes out with whatever values it held at that moment.
     */
    private CityWideFlowRequest cityFlowRequest;

    /**
     * Set when a refresh starts so the list jumps to position 0 once the new first page arrives;
     * it is cleared only after a non-empty page has been added.
     */
    private boolean scrollToTopPending;

    /**
     * Static, so the search hint loaded by one instance is shared with every other instance of
     * this fragment.
     */
    private static ShadeWordBean shadeWord;

    /**
     * Subscribes the instance to the message bus so the WDSubscribe handlers for shop collection
     * and skin changes receive events.
     */
    public HomeFindListFragment() {
        MessageBus.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and wired only while rootView is null; later calls return the
        // cached view, which onDestroyView detaches from its old parent, and onDestroy clears it
        // so the next call builds it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_home_find_list_fragment_new, container, false);
            recyclerView = (WdRecyclerView) rootView.findViewById(R.id.recycler_view);
            feedAdapter = new FeedAdapter(getActivity(), 1);
            recyclerView.setAdapter(feedAdapter);
            recyclerView.setMinLoadingTime(200);
            recyclerView.setOnRefreshListener(this);
            loadingView = rootView.findViewById(R.id.loading);
            loadingView.setRefreshListener(this);
            noticeTitle = rootView.findViewById(R.id.home_notice);
            qrCodeIcon = rootView.findViewById(R.id.qrcode_icon);
            qrCodeIcon.setOnClickListener(this);
            // Visible-range callbacks go to reportExposure, which reports each bean only once.
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int firstPos, int lastPos) {
                    reportExposure(firstPos,lastPos);
                }
            },500);
            recyclerView.getOnScrollListener().closeExpouseFilter();
            setupRecommendReasonTrigger();
            setupItemDecoration();
            appBarLayout = rootView.findViewById(R.id.app_bar_test);
            searchHint = rootView.findViewById(R.id.search_hint);
            logoImage = rootView.findViewById(R.id.wd_logo);
            searchIcon = rootView.findViewById(R.id.search_icon);
            searchHint.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
            // Forwards the app bar's collapse offset to the home container on every change.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    getHomeContainer().setVerticalOffset(verticalOffset);
                }
            });
            new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
            recyclerView.openPreLoading(5);
        }
        // Runs on every onCreateView call, not only the first, so location and skin are refreshed
        // each time the cached view is reattached.
        updateLocation();
        applySkin(SkinUtil.getSkinBean(getContext()));
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBus.getInstance().register(this);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fetches the search hint each time the view is created; errors are ignored and the hint
        // stays as it was.
        loadShadeWord();
        viewCreated = true;
    }

    private void loadShadeWord(){
        BaseVapRequest request = new BaseVapRequest();
        VapClient.getInstance().shadeWord(request, new FragmentVapCallback(this) {
            @Override
            public void onFragmentResponse(Object o) {
                applyShadeWord((ShadeWordBean) o);
            }

            public void applyShadeWord(ShadeWordBean shadeWordBean){
                // Stored in the static field first, because updateSearchHint reads it from there.
                HomeFindListFragment.shadeWord = shadeWordBean;
                updateSearchHint();
            }

            @Override
            public void onFragmentError(Status status) {

            }
        });
    }

    private void updateSearchHint(){
        // A missing response and an empty script both fall back to the fixed default hint.
        if (shadeWord == null ){
            searchHint.setText("寻找商品、店铺");
        }else if(TextUtils.isEmpty(shadeWord.getScript())){
            searchHint.setText("寻找商品、店铺");
        }else{
            searchHint.setText(shadeWord.getScript());
        }
    }

    @Override
    protected void refreshOnStart() {
        // needReload is forced true also when the adapter is empty, so loadPage(1) shows the
        // cached feed or the loading screen before the request; otherwise only a stale cache
        // triggers a reload.
        if (needReload || (feedAdapter != null && feedAdapter.isEmpty())) {
            needReload = true;
            loadPage(1);
        } else {
            refreshIfCacheStale();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches the known city to the analytics page properties before any reload starts.
        if(cityFlowRequest != null && !TextUtils.isEmpty(cityFlowRequest.city)){
            Map<String, String> map = new HashMap<String, String>();
            map.put("city", cityFlowRequest.city);
            WDUT.updatePageProperties(map);
        }
        refreshOnStart();
    }

    private void applySkin(SkinBean skinBean) {
        // With a skin, the logo, QR icon and app bar background each go to SkinUtil with their
        // default resource and a skin key; without one, the three defaults are set directly.
        if(skinBean != null){
            SkinAttributesDefBean logoSkinAttributiesDefBean = new SkinAttributesDefBean();
            logoSkinAttributiesDefBean.iconR = R.drawable.wd_logo;
            SkinUtil.skinChange(getActivity(), logoImage, logoSkinAttributiesDefBean, skinBean, "homeLogo", true);
            SkinAttributesDefBean qrCodeSkinAttributiesDefBean = new SkinAttributesDefBean();
            qrCodeSkinAttributiesDefBean.iconR = R.drawable.wdb_scan_icon;
            SkinUtil.skinChange(getActivity(), qrCodeIcon, qrCodeSkinAttributiesDefBean, skinBean, "homeQRIcon", true);
            SkinAttributesDefBean searchSkinAttributiesDefBean = new SkinAttributesDefBean();
            searchSkinAttributiesDefBean.layoutBgColorR = R.color.colorWhite;
            SkinUtil.skinChange(getActivity(), appBarLayout, searchSkinAttributiesDefBean, skinBean, "homeSearchBg", true);

        }else{
            logoImage.setImageResource(R.drawable.wd_logo);
            qrCodeIcon.setImageResource(R.drawable.wdb_scan_icon);
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the spinner and hides the loading view so it is not left on screen; when the
        // fragment starts again, loadPage may show it once more.
        hideLoading();
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private String currentPage;

    @Override
    public void onResume() {
        super.onResume();
        // Page name sent with every exposure event from reportExposure.
        currentPage = WDUT.getCurPage();
    }
    @Override
    public void onDestroy() {
        MessageBus.getInstance().unregister(this);
        // Drops pending location callbacks, which would otherwise write into cityFlowRequest.
        GpsManager.removeCallbacks();
        super.onDestroy();
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        // Forces the next onCreateView to inflate a new view.
        rootView = null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needed because onCreateView returns the same view object, and a view that still has a
        // parent cannot be added to a new container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }


    private void updateLocation() {
        // Created lazily and then kept, so values from an earlier lookup persist until
        // overwritten.
        if (cityFlowRequest == null) {
            cityFlowRequest = new CityWideFlowRequest();
        }
        GpsManager.LastKnownLocation lastLocation = GpsManager.getLastKnownLocation();
        // A cached fix with a city is used directly; otherwise a fresh lookup starts, but only
        // when fine or coarse location permission is granted, and without permission the request
        // keeps its previous values.
        if (lastLocation != null && !TextUtils.isEmpty(lastLocation.city)) {
            cityFlowRequest.city = lastLocation.city;
            cityFlowRequest.setLat(lastLocation.latitude);
            cityFlowRequest.setLng(lastLocation.longitude);
        } else {
            // Any exception from the permission checks or the location setup is printed and
            // swallowed, leaving the previous location values in place.
            try {
                boolean fine = DeviceUtil.checkPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
                boolean coarse = DeviceUtil.checkPermissions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
                if (fine || coarse) {
                    GpsManager.removeCallbacks();
                    // Coordinate type 1 is set for this lookup, and each of the four callbacks
                    // calls resetCoordinateType to set it back to 0.
                    GpsManager.setCoordinateType(1, getContext());
                    GpsManager.LocationCallback callback = new GpsManager.LocationCallback() {
                        @Override
                        public void onLocationSuccess(TencentLocation tencentLocation) {
                            cityFlowRequest.city = tencentLocation.getCity();
                            cityFlowRequest.setLat(tencentLocation.getLatitude());
                            cityFlowRequest.setLng(tencentLocation.getLongitude());
                            resetCoordinateType();
                        }

                        // Failure clears the city and zeroes the coordinates, so later feed
                        // requests carry no location.
                        @Override
                        public void onLocationFail(String error) {
                            //定位失败
                            cityFlowRequest.city = null;
                            cityFlowRequest.setLat(0);
                            cityFlowRequest.setLng(0);
                            resetCoordinateType();
                        }

                        @Override
                        public void onLocationException(Exception e) {
                            //location异常
                            cityFlowRequest.city = null;
                            cityFlowRequest.setLat(0);
                            cityFlowRequest.setLng(0);
                            resetCoordinateType();
                        }

                        @Override
                        public void onLocationUnChanged(TencentLocation tencentLocation) {
                            //位置未改变
                            cityFlowRequest.city = tencentLocation.getCity();
                            cityFlowRequest.setLat(tencentLocation.getLatitude());
                            cityFlowRequest.setLng(tencentLocation.getLongitude());
                            resetCoordinateType();
                        }
                    };
                    GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(), callback);
                    gpsManager.stopLocation(AppUtil.getAppContext());
                    gpsManager.requestLocation(300 * 1000, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void resetCoordinateType() {
        GpsManager.setCoordinateType(0, getContext());
    }

    private void setupRecommendReasonTrigger() {
        // The notice can appear only once: the stored flag defaults to true and is saved as false
        // right after the notice is shown.
        if (FileUtil.loadBoolean(AppUtil.getAppContext(), "home_show_recommend_resaon", true)) {
            if (noticeTitle == null || !noticeTitle.isShowing()) {
                recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
                    @Override
                    public void onScrollStateChanged(ViewGroup recyclerView, int newState) {

                    }

                    @Override
                    public void onScroll(ViewGroup recyclerView, int first, int last) {
                        int count = 0;
                        // Counting runs only when currentType is 0, the last visible position is
                        // past 10 and the data holds more than last items; each call recounts
                        // frontType 16 items from position 0 to last, so with last 14, ten such
                        // items in positions 0 to 14 show the notice and nine do not.
                        if (currentType == 0 && last > 10) {
                            for (int i = 0; feedAdapter.getData().size() > last && i <= last; i++) {
                                if (feedAdapter.getItem(i).frontType == 16) {
                                    count++;
                                }
                                // Checked again for each item, so a cleared flag or a notice that
                                // is already showing stops the scan.
                                if (!FileUtil.loadBoolean(AppUtil.getAppContext(), "home_show_recommend_resaon", true)
                                        || noticeTitle.isShowing()) {
                                    return;
                                }
                                if (count >= 10) {
                                    noticeTitle.showNotice();
                                    FileUtil.saveBoolean(AppUtil.getAppContext(), "home_show_recommend_resaon", false);
                                    // Removing the listener ends all further counting once the
                                    // notice has been shown.
                                    HomeFindListFragment.this.recyclerView.removeOnScrollChangeListener();
                                    return;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void setupItemDecoration() {
        // The decoration is built once and reused; dividers are 7 dp tall and drawn in the
        // background color.
        if (itemDecoration == null) {
            itemDecoration = new LinearLayoutItemDecoration(getActivity());
            itemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(getActivity(), 7.0F));
            itemDecoration.setColor(getResources().getColor(R.color.wdb_background));
        }
        recyclerView.setItemDecoration(itemDecoration);
    }

    /**
     * Page numbers start at 1; responses go to handleFeedResult and failures to handleFeedError,
     * and nothing is sent before the list view exists.
     */
    public void loadFeed(final int page) {
        if (recyclerView == null) {
            return;
        }
        FindFlowRequest request = new FindFlowRequest();
        request.setLimit(pageSize);
        request.setPage(page);
        if (cityFlowRequest != null) {
            request.setLat(cityFlowRequest.getLat());
            request.setLng(cityFlowRequest.getLng());
            // The city is sent without its trailing suffix; see trimCityName.
            request.setCity(trimCityName(cityFlowRequest.getCity()));
        }
        VapClient.getInstance().getFeedTestB(request, new FragmentVapCallback<FeedBeanVap>(this) {
            @Override
            protected void onFragmentResponse(FeedBeanVap data) {
                onFeedLoaded(data);
            }

            protected void onFeedLoaded(FeedBeanVap response) {
                handleFeedResult(response, 0, page);
                // The startup tracker is ended and reported on both success and error.
                StartupTracker.markEnd();
                StartupTracker.report();
            }

            @Override
            protected void onFragmentError(Status errorData) {
                handleFeedError(errorData);
                StartupTracker.markEnd();
                StartupTracker.report();
            }

        });
    }

    /**
     * Removes one trailing 市 character, so 杭州市 becomes 杭州; null, empty and names without the
     * suffix are returned unchanged.
     */
    public String trimCityName(String city) {
        if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
            return city.substring(0, city.length() - 1);
        } else {
            return city;
        }
    }

    private void handleFeedResult(FeedBeanVap feedBeanVap, int start, int pageNo) {
        // For an empty first page the current list is not cleared; the cached feed is shown only
        // if the list is empty and a cache exists, else the no-data screen appears.
        boolean fromBegin = pageNo == 1;
        if (fromBegin && (feedBeanVap == null || feedBeanVap.feedDatas == null || feedBeanVap.feedDatas.size() == 0)) {
            recyclerView.onRefreshComplete();
            if (!loadCachedFeed()) {
                showNoData();
            }
            return;
        }
        showContent();
        if (fromBegin) {
            // A non-empty first page replaces both the saved cache and the adapter contents,
            // including any cached items shown earlier.
            saveFeedCache(feedBeanVap);
            feedAdapter.clearData();
        }
        if (feedBeanVap != null && feedBeanVap.feedDatas != null && feedBeanVap.feedDatas.size() != 0) {
            feedAdapter.setRefreshTime(String.valueOf(System.currentTimeMillis()));
            List<BaseFeedBean> list = FeedBeanVap.parseFeedList(feedBeanVap);
            feedAdapter.addData(list);
            if (fromBegin) {
                // When the list has three or fewer items, automatic loading of further pages is
                // paused.
                if(feedAdapter.getContentCount() <= 3){
                    recyclerView.pauseAutoLoading();
                }
                setupRecycledPool(list);
            }
            // pageNo advances only after a non-empty page, so an empty later page leaves it
            // unchanged and the next pull-up asks for that same page again.
            this.pageNo++;
            recyclerView.onRefreshComplete();
            // The guide toast appears only when this flag was saved as true, and it is cleared
            // right after.
            if (FileUtil.loadBoolean(getActivity(), "show_guide_home_toast", false)) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "已根据兴趣为你生成首页");
                FileUtil.saveBoolean(getActivity(), "show_guide_home_toast", false);
            }
            if (scrollToTopPending) {
                recyclerView.setSelection(0);
                scrollToTopPending = false;
            }
        } else {
            recyclerView.onRefreshComplete();
        }
    }

    private void setupRecycledPool(List<BaseFeedBean> list) {
        // Views are preloaded only for a non-empty first page and only when the content view
        // returns no recycled view pool.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (recyclerView.getContentView().getRecycledViewPool() != null) {
            return;
        }
        new ViewPoolPreloader().preload(feedAdapter, recyclerView.getContentView());
    }

    private void handleFeedError(Status errorData){
        // If items are already listed, a failure only shows a toast; if the list is empty, the
        // cached feed is tried, and the error is toasted over it when shown, otherwise the error
        // screen appears.
        recyclerView.onRefreshComplete();
        if(!feedAdapter.getData().isEmpty()){
            ToastManager.appDefaultToast(Globals.getApplication(), errorData);
        }else{
            if(!loadCachedFeed()){
                showFeedError(errorData);
            }else{
                ToastManager.appDefaultToast(Globals.getApplication(), errorData);
            }
            hideLoading();
        }
    }

    private void reportExposure(int startPosition, int endPosition) {
        int startPos = startPosition;
        int endPos = endPosition;
        NullMap<String, String> ma = new NullMap<String, String>();
        // Reports only when the adapter holds more than endPos items, and skips any bean whose
        // hasExposure flag is already set, so each bean object is reported once.
        for (int i = startPos; feedAdapter.getData().size() > endPos && i <= endPos; i++) {
            BaseFeedBean bean = feedAdapter.getItem(i);
            if (bean.hasExposure){
                continue;
            }
            ma.clear();
            // Each bean gets the current city, when one is known, and its list position before its
            // parameters are built; the event uses id 2201 and the page name cached in onResume.
            if (cityFlowRequest != null && !TextUtils.isEmpty(cityFlowRequest.city)) {
                bean.currentCity = cityFlowRequest.city;
            }
            bean.position = i;
            ma = FeedUtHelper.fillFeedParams(ma, bean, "");
            bean.hasExposure = true;
            UtReporter.commitEvent(2201, ma, currentPage);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        WDUT.commitClickEvent("home_refresh");
        // Restarts from page 1 and asks for a jump to the top once the new page arrives.
        loadPage(1);
        scrollToTopPending = true;
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
    }

    @Override
    public void onPullUpToRefresh() {
        // Requests the page number reached after the last non-empty page.
        loadFeed(pageNo);
    }

    public void loadPage(int pageNo) {
        // Only a page-1 load with needReload set shows the cached feed first, or the loading
        // screen if there is no cache; needReload is then cleared so later page-1 loads skip this
        // step.
        this.pageNo = pageNo;
        if (recyclerView != null) {
            if (this.pageNo == 1 && this.needReload) {
                if (!loadCachedFeed()) { //先显示缓存
                    showLoading();
                }
                needReload = false;
            }
            loadFeed(this.pageNo);
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            // An empty list gets a full reload behind the loading screen; otherwise the list is
            // made visible, moved to the top and refreshed with the pull animation.
            if (feedAdapter != null && feedAdapter.isEmpty()) {
                onRefresh();
            } else {

                if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                recyclerView.setSelection(0);
                if (recyclerView != null) {
                    recyclerView.refreshWithAnimation();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentType is saved here and restored in onViewStateRestored, because the
        // recommend-notice scroll check and the login reload both depend on it.
        outState.putInt("currentType", currentType);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getInt("currentType");
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        // The list is hidden while the loading view is showing.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only dismisses the spinner and leaves the loading view visible, so callers that want it gone
     * also change its visibility.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.dimissLoading();
        }
    }

    /**
     * Set by showNoData; showContent uses it to reset the root background once content returns.
     */
    private boolean noDataShown = false;
    private void showNoData() {
        noDataShown = true;
        hideLoading();
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        Bundle data = new Bundle();
        data.putInt("drawableId", R.drawable.wdb_attention_feed_nodata);
        data.putString("message", "未发现数据");
        data.putString("buttontext", "重新加载");
        loadingView.showNoData(getActivity(), data);
        // The retry button shows the loading screen and reloads page 1.
        loadingView.getmNoDataBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadPage(1);
            }
        });
    }

    private void showFeedError(Status errorData){
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, errorData);
        hideLoading();
    }

    private void showContent() {
        if (noDataShown) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            noDataShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        hideLoading();
    }


    @Override
    public void onRefresh() {
        showLoading();
        // Same reload as a pull-down, but with the loading screen shown first.
        scrollToTopPending = true;
        loadPage(1);
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            // After login, only a non-zero currentType forces a page-1 reload with the cache-first
            // display; logout adds nothing beyond the base handling.
            if (recyclerView != null && currentType != 0) {
                needReload = true;
                loadPage(1);
            }
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            return;
        }
    }

    private boolean loadCachedFeed() {
        boolean cachedShown = false;
        String feedCache = FileUtil.loadString(getActivity(), "home_find_cache");
        // Cached data is only loaded into an empty list, so items already on screen are never
        // mixed with the cache; returns whether the cache was shown.
        if (!TextUtils.isEmpty(feedCache) && feedAdapter.getData().isEmpty()) {
            showContent();
            FeedBeanVap feedBeanVap = FastJsonUtil.fromJson(feedCache, FeedBeanVap.class);
            feedAdapter.addData(FeedBeanVap.parseFeedList(feedBeanVap));
            cachedShown = true;
        }
        return cachedShown;
    }

    private void saveFeedCache(FeedBeanVap feedBeanVap) {
        FileUtil.saveString(getActivity(), "home_find_cache", FastJsonUtil.toJson(feedBeanVap));
        // The stored value is the time of writing, and refreshIfCacheStale measures the cache age
        // from it.
        FileUtil.saveLong(getActivity(), "home_find_cache_dead_line", System.currentTimeMillis());
    }

    private void refreshIfCacheStale() {
        long cacheDeadLine = FileUtil.loadLong(getActivity(), "home_find_cache_dead_line");
        long delta = System.currentTimeMillis() - cacheDeadLine;
        // reload once the cached feed is six hours old
        if (delta >= 21600000L && cacheDeadLine != 0) {
            resetFeed();
            loadFeed(pageNo);
        }
    }

    @WDSubscribe(route = "shop_collect_from_Shop")
    public void onSyveVanEvent(MessageEvent event) {
        // Ignores events that arrive before the adapter has been built.
        if (feedAdapter == null) {
            return;
        }
        SyveVanEvent e = (SyveVanEvent) event.getData();
        // Updates the feed entries for the event's shopId as collected or uncollected.
        if (e.collected) {
            feedAdapter.onShopCollected(e.shopId, -1);
        } else {
            feedAdapter.onShopUncollected(e.shopId, -1);
        }
    }

    @WDSubscribe(route = "event_skin_change")
    public void onSkinChangeEvent(MessageEvent event) {
        // Skips updates while the view is not attached; onCreateView applies the stored skin when
        // it is attached again.
        if (rootView == null || rootView.getParent() == null) {
            return;
        }
        SkinChangeEvent e = (SkinChangeEvent) event.getData();
        // A null event payload restores the default images and background.
        SkinBean skinBean = e != null ? e.skinBean : null;
        applySkin(skinBean);
    }


    @Override
    public String getPageName() {
        return "home";
    }

    @Override
    public void onClick(View v) {
        // The search hint and search icon open the same route; the QR icon logs a click event and
        // then opens the scanner.
        switch (v.getId()){
            case R.id.search_icon:
            case R.id.search_hint:
                RouteUtils.route(getActivity(), RouteUtils.getRouteURL("guide_select_tags_page_test_b"));
                break;
            case R.id.qrcode_icon:
                WDUT.commitClickEvent("qr_scan");
                WDBRoute.qrCode(getActivity());
                break;
            default:
                break;
        }
    }
}
