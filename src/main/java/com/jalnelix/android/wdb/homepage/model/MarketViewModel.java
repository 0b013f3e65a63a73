/*
 * Holds the state behind a market home screen: it fetches the paged main feed, category tabs,
 * child-tab feeds, search shade words, the top-right icon and item feedback through Thor services,
 * running the network calls on RxJava IO threads and publishing results through LiveData fields.
 * The main feed runs requestRefresh, then getHomeData, then getHomeFeedBeanVap, which reads the
 * last known location, builds a request from mPage and paramMap, parses the reply, caches
 * first-page refreshes to a file, updates the tab list and network state, and on any error falls
 * back to that file. Child tabs follow the same save-on-success, load-on-failure pattern under
 * their own cache key. The cold start id is read from paramMap when each request is built, so
 * setParamMap has to run before the fetch for the id to be sent. isClicked records an item that a
 * later checkIsClicked turns into a single coupon upgrade call.
 */
package com.jalnelix.android.wdb.homepage.model;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.common.internal.Objects;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.transformers.thor.PoseidonService;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorInZhugeRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp;
import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingLiveDelegate;
import com.jalnelix.android.wdb.homepage.request.HomeFeedListRequest;
import com.jalnelix.android.wdb.homepage.request.HomeFeedbackRequest;
import com.jalnelix.android.wdb.homepage.util.HomeCardManager;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;

/**
 * Most LiveData fields start as null and are created by their getter on first use, so code in this
 * class calls the getter before it touches the field directly.
 */
public class MarketViewModel extends ViewModel implements Serializable {

    /**
     * File cache key for the main feed. It is written only after a successful refresh and read
     * back when a first-page request fails.
     */
    public static final String HOME_PAGE_REC_FEED = "market_recommend_feed";
    /**
     * File cache key for child tabs; only page 1 of DEFAULT_TAB_TYPE is stored under it.
     */
    public static final String HOME_FEED_CHILD_TAB = "market_child_tab";
    /**
     * Tab types are sent as request.tabId in getChildTabData and stamped onto each child-tab
     * result.
     */
    public static final int DISCOUNT_TAB_TYPE = 2;
    public static final int DEFAULT_TAB_TYPE = 1;
    /**
     * Page size sent as the request limit by both the main feed and the child-tab feed.
     */
    public static final int PAGE_LIMIT = 10;
    /**
     * 10 * 60 * 1000 = 600000 ms, which is ten minutes; getFeedbackList caps the reported duration
     * at this, so 900000 is sent as 600000.
     */
    public static final int VALID_TIME_MAX = 10 * 60 * 1000;
    /**
     * Id of the single fallback tab built by getDefaultTabs.
     */
    public static final int CAT_TAB_HOME = 0;

    /**
     * Category page link from the config center, set by getAppConf; when it is null or empty,
     * jumpToCat uses a fixed scheme link instead.
     */
    public String catJumpUrl;
    @Nullable
    private MutableLiveData<List<TabInfo>> catListLD;
    public boolean isHeaderEmpty = false;
    @Nullable
    private MutableLiveData<HomeFeedBeanVap> childTabLiveData;
    /**
     * Pending clicked item, set by isClicked and consumed once by checkIsClicked.
     */
    ClickBean clickBean;
    //用户是否刷新过顶会搜索词
    public boolean needUpdateSearch = false;
    @Nullable
    private MutableLiveData<HomeNetworkState> netStateLiveData;
    @Nullable
    private MutableLiveData<ShadeWordBean> shadeWordBeanLiveData;
    @Nullable
    private MutableLiveData<LocationBean> locationBeanLiveData;
    @Nullable
    private MutableLiveData<RecommendItemsModel> feedbackLiveData;
    /**
     * Read inside the background map when the request is built, so it must be set before the fetch
     * subscribes; within this class it is only ever assigned 1. It is also stamped into each
     * network state and tracking event.
     */
    private int mPage = 1;//刷新第一页，loadMore 加载更多
    public int mTabType;
    @Nullable
    private MutableLiveData<TopIconBean> topIconLiveData = new MutableLiveData<>(new TopIconBean());

    @NonNull
    public LiveData<List<TabInfo>> getCatListLD() {
        if (catListLD == null) {
            catListLD = new MutableLiveData<>();
        }
        return catListLD;
    }

    /**
     * Returned as-is by getPagingLiveDelegate; nothing in this class drives it.
     */
    @NonNull
    private final PagingLiveDelegate<HomeFeedBeanVap, Object> pagingLiveDelegate = new PagingLiveDelegate<>();

    @NonNull
    public PagingLiveDelegate<HomeFeedBeanVap, Object> getPagingLiveDelegate() {
        return pagingLiveDelegate;
    }


    @NonNull
    public LiveData<ShadeWordBean> getShadeWordBeanLiveData() {
        if (shadeWordBeanLiveData == null) {
            shadeWordBeanLiveData = new MutableLiveData<>();
        }
        return shadeWordBeanLiveData;
    }


    @NonNull
    public LiveData<HomeNetworkState> getNetStateLiveData() {
        if (netStateLiveData == null) {
            netStateLiveData = new MutableLiveData<>();
        }
        return netStateLiveData;
    }

    @NonNull
    public LiveData<HomeFeedBeanVap> getChildTabLD() {
        if (childTabLiveData == null) {
            childTabLiveData = new MutableLiveData<>();
        }
        return childTabLiveData;
    }


    @NonNull
    public LiveData<TopIconBean> getTopIconLiveData() {
        return topIconLiveData;
    }

    /**
     * Loads only the category link; the top icon comes from loadTopRightIconEnterConfig and
     * setTopIconBeanByHomeBean.
     */
    public void getAppConf() {
        loadHomeCategoryUrl();
    }

    private void loadHomeCategoryUrl() {
        // Synchronous config read on the calling thread; if it throws, catJumpUrl keeps its
        // previous value.
        try {
            catJumpUrl = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "homeCategoryUrl", String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null: a missing or empty config, a failed conversion or any exception each
     * yield a fresh default TopIconBean. showEntrance is derived only from whether entranceImg is
     * non-empty.
     */
    private TopIconBean loadHomeTitleEntrance() {
        TopIconBean topIconBean;
        try {
            JSONObject config = ConfigUtil.getConfig("HomeTitleEntrance");
            if (config != null && !TextUtils.isEmpty(config.toString())) {
                topIconBean = FastJsonConverUtil.JsonToObject(config.toString(), TopIconBean.class);
            } else {
                topIconBean = null;
            }

            if (topIconBean == null) {
                return new TopIconBean();
            }
            topIconBean.showEntrance = !TextUtils.isEmpty(topIconBean.entranceImg);
            return topIconBean;
        } catch (Exception e) {
            return new TopIconBean();
        }
    }

    private void loadAppConfigTopIcon() {
        // setValue, so this must run on the main thread.
        topIconLiveData.setValue(loadHomeTitleEntrance());
    }


    /**
     * The click is tracked with the resolved link before the page opens, so the event records the
     * fallback link when no config value is set.
     */
    public void jumpToCat() {
        JSONObject jsonObject = new JSONObject();
        String jumpUrl = catJumpUrl;
        if (TextUtils.isEmpty(jumpUrl)) {
            jumpUrl = "weidianbuyer://weex/category";
        }

        try {
            jsonObject.put("url", jumpUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("search_category", jsonObject);

        HybridClient.toStaticH5(AppUtil.getAppContext(), jumpUrl);
    }


    public void changeCatTab(Fragment fragment, int tabPosition) {
        commitTabClick(fragment, tabPosition);
    }

    /**
     * An out-of-range position gives a null tab, and the event is still tracked, with an empty
     * JSON payload and no page properties added.
     */
    private void commitTabClick(Fragment fragment, int tabPosition) {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> ext = new HashMap<>();
        try {
            TabInfo tabInfo = getCatTitleByIndex(tabPosition);
            if (tabInfo != null) {
                jsonObject.put("catId", tabInfo.id);
                jsonObject.put("tabName", tabInfo.title);
                ext.put("tabName", tabInfo.title);
                ext.put("catId", tabInfo.id + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("tab", jsonObject);
        WDUT.appendPageProperty(fragment, ext);
    }

    /**
     * Reports how long an item was viewed and publishes the first recommendation from the reply to
     * feedbackLiveData, or null when there is none.
     */
    public void getFeedbackList(final String itemId, final String shopId, long duration, final String itemType) {

        final HomeFeedbackRequest request = new HomeFeedbackRequest();
        request.setDuration("" + Math.min(VALID_TIME_MAX, duration));
        request.setItemId(itemId);
        request.setShopId(shopId);
        request.setItemType(itemType);

        // Observable.just evaluates getService right away on the calling thread; only the
        // getFeedback call inside map runs on the IO scheduler.
        Observable.just(ThorManager.getInstance().getService(HomeThorApi.class))
                .subscribeOn(Schedulers.io())
                .map(new Function<HomeThorApi, HomeFeedbackModel>() {
                    @Override
                    public HomeFeedbackModel apply(HomeThorApi homeThorApi) throws Exception {
                        ThorResult<HomeFeedbackModel> feedback = homeThorApi.getFeedback(request);
                        HomeFeedbackModel result = feedback.getResult();
                        // A null result becomes an empty model, so the subscriber takes the
                        // empty-list branch and posts null instead of the stream failing.
                        return result != null ? result : new HomeFeedbackModel();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HomeFeedbackModel>() {
                    @Override
                    public void accept(HomeFeedbackModel homeFeedbackModel) throws Exception {
                        getFeedbackLiveData();
                        if (homeFeedbackModel == null || homeFeedbackModel.feedBackList == null || homeFeedbackModel.feedBackList.isEmpty()) {
                            // Null tells observers there is no feedback to show for this item.
                            feedbackLiveData.setValue(null);
                        } else {
                            // Only the first entry of the list is published; the rest are dropped.
                            RecommendItemsModel recommendItemsModel = homeFeedbackModel.feedBackList.get(0);
                            feedbackLiveData.setValue(recommendItemsModel);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; feedbackLiveData keeps whatever value it had.
                        throwable.printStackTrace();
                    }
                });

    }

    /**
     * Private copy of the caller's parameters; the request builders read only its coldStartId
     * entry.
     */
    private final Map<String, String> paramMap = new HashMap<>();

    /**
     * Clears first, so passing null removes every earlier parameter, including the cold start id.
     */
    public void setParamMap(Map<String, String> stringMap) {
        paramMap.clear();
        if (stringMap != null) {
            paramMap.putAll(stringMap);
        }

    }

    /**
     * 初始化卡片类型
     */
    public void registerCard() {
        // The dynamic card config is fetched before the default cards are registered.
        HomeCardManager.getInstance().getDynamicConfig();
        HomeCardManager.getInstance().defaultRegisterCard();
    }

    @NonNull
    public LiveData<LocationBean> getLocationBeanLiveData() {
        if (locationBeanLiveData == null) {
            locationBeanLiveData = new MutableLiveData<>();
        }
        return locationBeanLiveData;
    }


    @NonNull
    public LiveData<RecommendItemsModel> getFeedbackLiveData() {
        if (feedbackLiveData == null) {
            feedbackLiveData = new MutableLiveData<>();
        }
        return feedbackLiveData;
    }


    /**
     * Resets the page and the search-refresh flag at once, but the returned fetcher does no
     * network work until the paging machinery calls fetchData.
     */
    @NonNull
    public DataFetcher<HomeFeedBeanVap> requestRefresh() {
        mPage = 1;
        needUpdateSearch = false;
        return new DataFetcher<HomeFeedBeanVap>() {
            @Override
            public void fetchData(@NonNull final Callback<HomeFeedBeanVap> callback) {
                getHomeData(true, callback);
            }
        };
    }

    /**
     * Because getHomeFeedBeanVap ends in onErrorReturn, upstream failures arrive in onNext as a
     * cached or empty bean rather than in onError.
     */
    private void getHomeData(final boolean isRefresh, @NonNull final DataFetcher.Callback<HomeFeedBeanVap> callback) {

        getHomeFeedBeanVap(isRefresh)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HomeFeedBeanVap>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(HomeFeedBeanVap feedBeanVap) {
                callback.onSuccess(feedBeanVap);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Uses postValue because it is called from IO threads. A new state is posted only when none
     * exists yet or hasDifference reports a change, so repeated identical results do not notify
     * observers again.
     */
    private void changeNetState(boolean isSuccess) {
        getNetStateLiveData();
        HomeNetworkState networkState = new HomeNetworkState();
        networkState.isSuccess = isSuccess;
        networkState.requestPage = mPage;
        if (netStateLiveData.getValue() == null || netStateLiveData.getValue().hasDifference(networkState)) {
            netStateLiveData.postValue(networkState);
        }
    }

    //////主会场请求
    private Observable<HomeFeedBeanVap> getHomeFeedBeanVap(final boolean isRefresh) {
        // Location lookup, request and parsing all run off the main thread: subscribeOn comes from
        // getCacheLocationObservable, and observeOn(io) covers the later steps.
        return getCacheLocationObservable().map(new Function<LocationBean, HomeFeedBeanVap>() {
            @Override
            public HomeFeedBeanVap apply(LocationBean locationBean) throws Exception {
                HomeFeedListRequest request = new HomeFeedListRequest();
                request.limit = PAGE_LIMIT;
                request.page = mPage;
                // The NO_LOCATION sentinel is matched by identity, and in that case the request
                // keeps its default city.
                request.city = locationBean == LocationBean.NO_LOCATION ? request.city : locationBean.getCityName();
                // mPage == 1 selects the refresh variant of the supported card list.
                request.supportCardId = getHomeFeedSupportCardList(mPage == 1);
                //冷启动的id获取
                String coldStartId = paramMap.get("coldStartId");
                if (!TextUtils.isEmpty(coldStartId)) {
                    request.coldStartId = coldStartId;
                }
                // Blocking network call made on the IO thread.
                ThorResult<HomeFeedBeanVap> indexFeed = ThorManager.getInstance().getService(HomeThorApi.class).getIndexFeed(request);
                HomeFeedBeanVap vap = indexFeed.getResult();
                // The reply status is copied onto the bean so commitQualityEvent can report it.
                vap.status = indexFeed.getStatus();
                return vap;
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<HomeFeedBeanVap>() {
            @Override
            public void accept(HomeFeedBeanVap homeFeedBeanVap) throws Exception {
                // On refresh the parsed feed list is encoded back into feedDatas as a JSONArray
                // before the whole bean is written to HOME_PAGE_REC_FEED. The cache is written
                // only when feedDatas was non-null.
                if (isRefresh) {
                    homeFeedBeanVap.parseFeedList();
                    if (homeFeedBeanVap.feedDatas != null) {
                        homeFeedBeanVap.feedDatas = JSONArray.parseArray(JSON.toJSONString(homeFeedBeanVap.baseFeedBeanList));
                        String json = FastJsonUtil.toJson(homeFeedBeanVap);
                        FileUtil.saveString(AppUtil.getAppContext(), HOME_PAGE_REC_FEED, json);
                    }

                } else {
                    homeFeedBeanVap.parseFeedList();
                }
                // Tabs are republished on every page; a reply with no categories reverts the tabs
                // to the single default tab.
                setCatTabList(homeFeedBeanVap);
                // Success means a non-empty feed or a non-empty category list; for example, an
                // empty feed with three categories still counts as success.
                boolean success = homeFeedBeanVap != null &&
                        (
                                (homeFeedBeanVap.feedDatas != null && !homeFeedBeanVap.feedDatas.isEmpty())
                                        || (homeFeedBeanVap.catList != null && !homeFeedBeanVap.catList.isEmpty())
                        );

                changeNetState(success);
                commitQualityEvent(homeFeedBeanVap);
            }
        }).onErrorReturn(new Function<Throwable, HomeFeedBeanVap>() {
            @Override
            public HomeFeedBeanVap apply(Throwable throwable) throws Exception {
                HomeFeedBeanVap homeFeedBeanVap = null;
                int cacheState = 0;
                // The file cache is consulted only for a first page; later pages fail over to an
                // empty bean.
                if (isRefresh || mPage == 1) {
                    String cache = FileUtil.loadString(AppUtil.getAppContext(), HOME_PAGE_REC_FEED);
                    if (!TextUtils.isEmpty(cache)) {
                        homeFeedBeanVap = FastJsonUtil.fromJson(cache, HomeFeedBeanVap.class);
                    }
                    if (homeFeedBeanVap != null) {
                        // cacheState is 1 when cached data was served and 0 otherwise, and it is
                        // passed to failure tracking.
                        cacheState = 1;
                        homeFeedBeanVap.parseFeedList();
                    }
                }
                // Runs before the null replacement, so with no usable cache the tabs fall back to
                // the default tab.
                setCatTabList(homeFeedBeanVap);
                if (homeFeedBeanVap == null) {
                    homeFeedBeanVap = new HomeFeedBeanVap();
                }
                // Reported as a failure even when cached data was served.
                changeNetState(false);
                commitErrorEvent(throwable, cacheState);

                return homeFeedBeanVap;
            }
        });
    }

    /**
     * Picks the reply's categories, or the default tab when they are null or empty, and posts them
     * asynchronously.
     */
    private void setCatTabList(HomeFeedBeanVap homeFeedBeanVap) {
        List<TabInfo> catList;
        if (homeFeedBeanVap == null || homeFeedBeanVap.catList == null || homeFeedBeanVap.catList.isEmpty()) {
            catList = getDefaultTabs();
        } else {
            catList = homeFeedBeanVap.catList;
        }
        getCatListLD();
        catListLD.postValue(catList);
    }

    private void commitQualityEvent(HomeFeedBeanVap homeFeedBeanVap) {
        if (homeFeedBeanVap == null) {
            TrackUtil.trackHomeLoad(0, mPage, null);
        } else {
            // A null feed list is tracked as size 0.
            int size = homeFeedBeanVap.feedDatas == null ? 0 : homeFeedBeanVap.feedDatas.size();
            TrackUtil.trackHomeLoad(size, mPage, homeFeedBeanVap.status);
        }
    }

    private void commitErrorEvent(Throwable throwable, int cacheState) {
        TrackUtil.trackHomeFailed(throwable, cacheState, mPage);
    }

    //定位信息缓存取出来
    @SuppressWarnings("ConstantConditions")
    private Observable<LocationBean> getCacheLocationObservable() {
        return Observable.fromCallable(new Callable<LocationBean>() {
            @Override
            public LocationBean call() throws Exception {
                GpsManager.LastKnownLocation locationData = GpsManager.getLastKnownLocation();
                if (locationData == null) {
                    return LocationBean.NO_LOCATION;
                }

                LocationBean webData = new LocationBean();
                webData.city = locationData.city;
                webData.latitude = locationData.latitude;
                webData.longitude = locationData.longitude;
                if (getLocationBeanLiveData().getValue() == null) {
                    locationBeanLiveData.postValue(webData);
                }
                return webData;
            }
        }).subscribeOn(Schedulers.io());
    }

    //台账支持卡片
    @NonNull
    private String getSupportCardList(boolean isRefresh) {
        // Appends a fixed card id to the list from HomeCardManager; getChildTabData and getRequest
        // use this form.
        return HomeCardManager.getInstance().getSupportCardList(isRefresh) + "_4118";
    }

    @NonNull
    private String getHomeFeedSupportCardList(boolean isRefresh) {
        // The main feed appends one more card id on top of getSupportCardList.
        return getSupportCardList(isRefresh)
                + "_1059";
    }

    /**
     * Builds a request without page or limit, taking the city from the cached LocationBean; when
     * no location has been cached yet, the default city is kept.
     */
    public HomeFeedListRequest getRequest() {
        HomeFeedListRequest request = new HomeFeedListRequest();
        LocationBean homeLocation = getLocationBeanLiveData().getValue();
        if (homeLocation != null) {
            request.city = homeLocation == LocationBean.NO_LOCATION ? request.city : homeLocation.getCityName();

        }

        request.supportCardId = getSupportCardList(mPage == 1);
        //冷启动的id获取
        String coldStartId = paramMap.get("coldStartId");
        if (!TextUtils.isEmpty(coldStartId)) {
            request.coldStartId = coldStartId;
        }
        return request;
    }

    /**
     * Only records the item; the server call happens later in checkIsClicked.
     */
    public void isClicked(String itemId) {
        clickBean = new ClickBean();
        clickBean.isClicked = true;
        clickBean.itemId = itemId;
    }

    /**
     * Runs only when the model asks to close the window. It looks among the decor view's direct
     * children for the first one whose class name contains TrickFrameLayout, makes each of its
     * direct children whose class name contains TrickWebView INVISIBLE (so they keep their layout
     * space), and stops there.
     */
    public void hidePopView(FragmentActivity activity, HomeCouponUpgradeModel upgradeModel) {
        if (upgradeModel != null && upgradeModel.closeWin && activity != null) {
            Window window = null;
            try {
                if (activity.getWindow() != null) {
                    window = activity.getWindow();
                }
                if (window != null) {
                    View decorView = window.getDecorView();
                    if (decorView instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) decorView;
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View childAt = group.getChildAt(i);
                            boolean isTikViewGroup = (childAt.getClass().toString().contains("TrickFrameLayout"));
                            if (isTikViewGroup) {
                                if (childAt instanceof ViewGroup) {
                                    ViewGroup groupAt = (ViewGroup) childAt;
                                    for (int j = 0; j < groupAt.getChildCount(); j++) {
                                        View view = groupAt.getChildAt(j);
                                        boolean isTikViewWeb = (view.getClass().toString().contains("TrickWebView"));
                                        if (isTikViewWeb) {
                                            view.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                                // The scan stops at the first matching child, even when that child
                                // is not a ViewGroup and nothing was hidden.
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A logged-out user returns early and leaves clickBean pending for a later call. The flag is
     * cleared before the request, so repeat calls do not resend for the same click.
     */
    public void checkIsClicked(final DataFetcher.Callback<HomeCouponUpgradeModel> callback) {
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        if (clickBean != null && clickBean.isClicked && !TextUtils.isEmpty(clickBean.itemId)) {
            clickBean.isClicked = false;

            Map<String, Object> params = new HashMap<>(1);
            params.put("itemId", clickBean.itemId);

            ThorManager.getInstance().getService(HomeThorApi.class).upgradeCoupon(params, new ThorCallback<HomeCouponUpgradeModel>() {
                @Override
                public void onSuccess(ThorStatus status, HomeCouponUpgradeModel homeCouponUpgradeModel) {
                    // The callback fires only when the model reports success; failures and
                    // unsuccessful replies reach the caller as silence.
                    if (homeCouponUpgradeModel != null && homeCouponUpgradeModel.success) {
                        callback.onSuccess(homeCouponUpgradeModel);
                    }
                }


                @Override
                public void onFailure(ThorException exception) {
                    exception.getCode();
                }
            });
        }
    }

    public ClickBean getClickBean() {
        return clickBean;
    }

    //获取新的子tab页
    public void getChildTabData(final int page, final int tabType) {

        HomeFeedListRequest request = new HomeFeedListRequest();
        request.limit = PAGE_LIMIT;
        request.page = page;

        LocationBean locationBean = getLocationBeanLiveData().getValue();
        if (locationBean != null) {
            request.city = locationBean == LocationBean.NO_LOCATION ? request.city : locationBean.getCityName();
        }

        request.tabId = tabType;
        // Unlike the main feed, page 1 here is the only thing that selects the refresh card list,
        // since mPage is not used.
        request.supportCardId = getSupportCardList(page == 1);
        //冷启动的id获取
        String coldStartId = paramMap.get("coldStartId");
        if (!TextUtils.isEmpty(coldStartId)) {
            request.coldStartId = coldStartId;
        }

        Observable.just(request).map(new Function<HomeFeedListRequest, HomeFeedBeanVap>() {
            @Override
            public HomeFeedBeanVap apply(HomeFeedListRequest request) throws Exception {
                ThorResult<HomeFeedBeanVap> feedBeanVapThorResult = ThorManager.getInstance().getService(HomeThorApi.class).getMarketTabFeed(request);
                HomeFeedBeanVap homeFeedBeanVapThorResult = feedBeanVapThorResult.getResult();
                // tabType is stamped onto the result so observers of the shared childTabLiveData
                // can tell which tab it belongs to.
                homeFeedBeanVapThorResult.tabType = tabType;
                homeFeedBeanVapThorResult.status = feedBeanVapThorResult.getStatus();
                return homeFeedBeanVapThorResult;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HomeFeedBeanVap>() {
            @Override
            public void accept(HomeFeedBeanVap homeFeedBeanVap) {
                getChildTabLD();
                if (page == 1 && tabType == DEFAULT_TAB_TYPE) {
                    // The child-tab cache stores the bean before parseFeedList, whereas the main
                    // feed cache stores it after parsing.
                    String json = FastJsonUtil.toJson(homeFeedBeanVap);
                    FileUtil.saveString(AppUtil.getAppContext(), HOME_FEED_CHILD_TAB, json);
                }
                homeFeedBeanVap.parseFeedList();
                getChildTabLD();
                childTabLiveData.postValue(homeFeedBeanVap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure observers still get a value: cached data for the default tab's first
                // page, or an empty bean otherwise, always tagged with tabType.
                HomeFeedBeanVap cacheVapTemp = null;
                if (page == 1 && tabType == DEFAULT_TAB_TYPE) {
                    String cache = FileUtil.loadString(AppUtil.getAppContext(), HOME_FEED_CHILD_TAB);
                    if (!TextUtils.isEmpty(cache)) {
                        cacheVapTemp = FastJsonUtil.fromJson(cache, HomeFeedBeanVap.class);
                    }
                    if (cacheVapTemp != null) {
                        cacheVapTemp.parseFeedList();
                    }
                }
                if (cacheVapTemp == null) {
                    cacheVapTemp = new HomeFeedBeanVap();
                }
                cacheVapTemp.tabType = tabType;
                getChildTabLD();
                childTabLiveData.postValue(cacheVapTemp);
            }
        });
    }

    /**
     * Returns null when there are no tabs or the position is at or past the end; for example,
     * position 1 with only the default tab gives null.
     */
    public TabInfo getCatTitleByIndex(int position) {
        List<TabInfo> catTitleList = getCatTitleList();
        if (catTitleList == null || catTitleList.isEmpty()) {
            return null;
        } else {
            if (position >= catTitleList.size()) {
                return null;
            }
        }
        return catTitleList.get(position);

    }

    /**
     * Falls back to a fresh default list until the first tab list has been delivered; because
     * setCatTabList uses postValue, a value posted just before may not be visible yet.
     */
    public List<TabInfo> getCatTitleList() {
        getCatListLD();
        if (catListLD == null || catListLD.getValue() == null) {
            return getDefaultTabs();
        }
        return catListLD.getValue();
    }

    /**
     * Returns a new list each call, holding one home tab with id CAT_TAB_HOME.
     */
    public List<TabInfo> getDefaultTabs() {
        List<TabInfo> defaultTabInfos = new ArrayList<>();
        TabInfo missionTit = new TabInfo();
        missionTit.title = "首页";
        missionTit.id = CAT_TAB_HOME;
        defaultTabInfos.add(missionTit);
        return defaultTabInfos;
    }


    /**
     * Click record shared between isClicked and checkIsClicked.
     */
    public static class ClickBean {
        public String itemId;
        public boolean isClicked = false;
    }

    /**
     * Location snapshot used to choose the request city.
     */
    public static class LocationBean {
        public double longitude;
        public double latitude;
        public String city;

        /**
         * Sentinel for an unknown location; callers compare it with ==, so its fields are never
         * consulted.
         */
        public static LocationBean NO_LOCATION = new LocationBean();

        /**
         * Two beans are equal when both coordinates match exactly and the cities match, with two
         * null cities counting as equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = o instanceof LocationBean;
            if (result) {
                LocationBean locationBean = (LocationBean) o;
                boolean resultLongitude = this.longitude == locationBean.longitude;
                boolean resultLatitude = this.latitude == locationBean.latitude;
                boolean resultCity = Objects.equal(this.city, locationBean.city);
                return resultLongitude && resultLatitude && resultCity;
            }
            return false;
        }

        //去除文末的“市”字
        public String getCityName() {
            String cityName = city;
            if (!TextUtils.isEmpty(city) && city.endsWith("市")) {
                cityName = city.substring(0, city.length() - 1);
            }
            return cityName;
        }
    }

    private static final int SEND_REQUEST_REFRESH = 1;

    /**
     * On success the shade word is set directly, null included; a failure leaves the previous
     * value.
     */
    public void updateShadeWord() {
        ThorManager.getInstance().getService(HomeThorApi.class).getHotRecShadeWords(new ThorCallback<ShadeWordBean>() {
            @Override
            public void onSuccess(ThorStatus status, ShadeWordBean shadeWordBean) {
                getShadeWordBeanLiveData();
                shadeWordBeanLiveData.setValue(shadeWordBean);
            }

            @Override
            public void onFailure(ThorException exception) {
            }
        });
    }

    /**
     * Shows the top-right icon only when the first marketTopIcon entry has both an image and a
     * redirect link; any missing piece returns early and leaves the current icon unchanged.
     */
    public void loadTopRightIconEnterConfig() {
        TransformerBehaviorInZhugeRequest request = TransformerBehaviorInZhugeRequest.create(null, "marketTopIcon");
        ThorManager.getInstance().getService(PoseidonService.class).getBehaviorTransformersInfoInZunGe(request,
                new ThorCallback<TransformerBehaviorResp>() {

                    @Override
                    public void onSuccess(ThorStatus status, TransformerBehaviorResp behaviorResp) {
                        if (behaviorResp == null || behaviorResp.data == null)
                            return;
                        final TransformerResp.Data1 data1 = behaviorResp.data.get("marketTopIcon");
                        if (data1 == null || CollectionUtil.isEmpty(data1.dataList) || data1.dataList.get(0).renderDataJson == null) {
                            return;
                        }
                        TransformerResp.RenderDataJson renderDataJson = data1.dataList.get(0).renderDataJson;
                        if (TextUtils.isEmpty(renderDataJson.minImage) || TextUtils.isEmpty(data1.dataList.get(0).redirectUrl)) {
                            return;
                        }
                        TopIconBean topIconBean = new TopIconBean();
                        topIconBean.entranceImg = renderDataJson.minImage;
                        topIconBean.targetUrl = data1.dataList.get(0).redirectUrl;
                        topIconBean.showEntrance = true;
                        if (topIconLiveData == null) {
                            topIconLiveData = new MutableLiveData<>(topIconBean);
                        } else {
                            topIconLiveData.setValue(topIconBean);
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {

                    }
                });
    }


    /**
     * Builds the icon from the feed's topIcon, or from config when it is absent. The new badge is
     * suppressed when the remindId saved under TOP_ICON_CLICK_REMIND_ID equals the current one.
     */
    public void setTopIconBeanByHomeBean(HomeFeedBeanVap homeFeedBeanVap) {
        TopIconBean topIconBean = null;
        if (homeFeedBeanVap != null && homeFeedBeanVap.topIcon != null) {
            TopIconBeanV2 topIcon = homeFeedBeanVap.topIcon;
            topIconBean = new TopIconBean();
            topIconBean.entranceImg = topIcon.minImage;
            topIconBean.targetUrl = topIcon.redirectUrl;
            topIconBean.remindId = topIcon.remindId;
            topIconBean.showEntrance = !TextUtils.isEmpty(topIcon.minImage);
            String clickId = FileUtil.loadString(AppUtil.getAppContext()
                    , "TOP_ICON_CLICK_REMIND_ID");
            //缓存中已点击过的remindId与当前相同时，不再显示新标记
            if (!TextUtils.isEmpty(clickId)
                    && !TextUtils.isEmpty(topIcon.remindId)
                    && com.facebook.common.internal.Objects.equal(topIcon.remindId, clickId)) {
                topIconBean.hasNew = false;
            } else {
                topIconBean.hasNew = topIcon.hasNew;
            }
        } else {
            topIconBean = loadHomeTitleEntrance();
        }
        // Picks setValue on the main thread and postValue elsewhere, so this method can be called
        // from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            topIconLiveData.setValue(topIconBean);
        } else {
            topIconLiveData.postValue(topIconBean);
        }
    }
}
