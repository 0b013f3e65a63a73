/*
 * Backs the buyer home page: it publishes the search shade word, price-type flag, user points,
 * skin and location through lazily created LiveData, and acts as its own paging condition. Each
 * page load zips a recommend feed stream with a banner stream. Both streams first read the last
 * known GPS location on an io thread, call the server with its city, cache the reply to local
 * storage and fall back to that cache on error. The zipped result goes to the paging callback on
 * the main thread, and onCleared disposes those page-load subscriptions.
 */
package com.fenvolin.qualator.buyer.home.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.common.internal.Objects;
import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailVPointResponse;
import com.fenvolin.qualator.buyer.model.feed.BannerFeedBeanVap;
import com.fenvolin.qualator.buyer.model.productsearch.ShadeWordBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.request.feed.HomeTopBannerRequest;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.util.SkinUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.lazy.LazyHolder;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.DataFetcher;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingArch;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingCondition;
import com.jalnelix.android.wdb.business.ui.loadingarch.paging.PagingLiveDelegate;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class HomePageViewModel extends ViewModel implements PagingCondition {

    /**
     * File keys for the cached JSON; the fallback paths read back exactly what the doOnNext steps
     * wrote under these keys.
     */
    private static final String RECOMMEND_FEED_CACHE_KEY = "home_page_recommend_feed";
    private static final String BANNER_FEED_KEY = "home_page_banner_feed";

    /**
     * Paging delegate handed to the view; this class supplies both its condition and its loader
     * through createLoader.
     */
    private final PagingLiveDelegate<HomeBannerData, Object> pagingHelper = new PagingLiveDelegate<>();
    /**
     * Holds the zipped page-load subscriptions so onCleared can dispose them.
     */
    private final CompositeDisposable loads = new CompositeDisposable();
    private MutableLiveData<ShadeWordBean> shadeWord;
    private MutableLiveData<Boolean> priceType;
    private MutableLiveData<HomeUserInfo> userVPoint;
    private MutableLiveData<LocationInfo> location;

    /**
     * Extra page parameters from setParams; only coldStartId is read, by loadFeedList.
     */
    private final Map<String, String> params = new HashMap<>();

    /**
     * Sentinel returned when the banner request fails with no usable cache; the later map step
     * recognises it by identity and turns it into BannerResult.EMPTY.
     */
    private BannerFeedBeanVap defaultBanner = new BannerFeedBeanVap();
    /**
     * Created on first get, so getSkin and loadSkin share one LiveData.
     */
    private LazyHolder<MutableLiveData<SkinBean>> skin = new LazyHolder<MutableLiveData<SkinBean>>() {
        @Override
        protected MutableLiveData<SkinBean> create() {
            return new MutableLiveData<>();
        }
    };

    @Override
    public boolean hasMore(Object last) {
        // Reports more data after every page.
        return true;
    }

    // untyped entry point of the paging condition
    @Override
    public boolean canLoad(Object last) {
        // Casts to HomeBannerData; any other non-null type would throw ClassCastException.
        return canLoad((HomeBannerData) last);
    }

    // untyped entry point of the paging condition
    @Override
    public boolean isEmpty(Object data) {
        // Emptiness is decided by isLocationEmpty, which also treats null as empty.
        return isLocationEmpty((HomeBannerData) data);
    }

    public PagingLiveDelegate<HomeBannerData, Object> getPagingHelper() {
        return pagingHelper;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes page loads still in flight, so their results no longer reach the paging
        // callback of a cleared model.
        loads.clear();
    }

    public LiveData<Boolean> getPriceTypeLiveData() {
        if (priceType == null) {
            priceType = new MutableLiveData<>();
        }
        return priceType;
    }

    public void loadPriceType(Context context) {
        try {
            // Ensures priceType exists before the direct field write below.
            getPriceTypeLiveData();
            // A config read that throws, or a null result failing to unbox, lands in the catch and
            // leaves the previous value in place.
            boolean isPriceType = ConfigCenter.getInstance().getConfigSync(context, "homePriceTypeText", Boolean.class);
            priceType.setValue(isPriceType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isPriceType() {
        boolean result = false;
        if (this.priceType != null) {
            Boolean value = this.priceType.getValue();
            // Falls back to false when loadPriceType has never run or set no value; the feed
            // parsing reads this from an io thread.
            result = value != null ? value : false;
        }
        return result;
    }

    public LiveData<ShadeWordBean> getShadeWord() {
        if (shadeWord == null) {
            shadeWord = new MutableLiveData<>();
        }
        return shadeWord;
    }

    public void fetchShadeWord() {
        VapClient.getInstance().shadeWord(new BaseVapRequest(), new BaseVapCallback<ShadeWordBean>() {
            @Override
            public void onResponse(ShadeWordBean response) {
                // Creates the LiveData if no observer asked for it yet, so the write below cannot
                // hit null.
                getShadeWord();
                shadeWord.setValue(response);
            }
        });
    }

    public LiveData<HomeUserInfo> getUserVPoint2() {
        if (userVPoint == null) {
            userVPoint = new MutableLiveData<>();
        }
        return userVPoint;
    }

    public void fetchUserVPoint() {
        // Creates userVPoint before either callback or the logged-out branch writes it.
        getUserVPoint2();
        boolean loginState = WdLogin.getInstance().isLogin();
        if (loginState) {
            final HomeUserInfo userInfo = new HomeUserInfo();
            // Keeps the login user info, or null when the login holds none.
            userInfo.setUserInfo(WdLogin.getInstance().getUserInfo() != null ? WdLogin.getInstance().getUserInfo().info : null);
            VapClient.getInstance().getUserVPoint(new BaseVapRequest(), new BaseVapCallback<GoodsDetailVPointResponse>() {
                @Override
                public void onResponse(GoodsDetailVPointResponse response) {
                    super.onResponse(response);
                    userInfo.setVpointMemberH5Url(response.getVpointMemberH5Url());
                    // Missing points become 0, e.g. a null weiPoint publishes 0 together with the
                    // member URL.
                    userInfo.setWeiPoint(response.getWeiPoint() == null ? 0 : response.getWeiPoint());
                    userVPoint.setValue(userInfo);
                }

                @Override
                public void onError(Status status) {
                    super.onError(status);
                    // On failure the user info is still published, only without points or member
                    // URL.
                    userVPoint.setValue(userInfo);
                }
            });
        } else {
            // Logged out: publishes null so any earlier user data is replaced.
            userVPoint.setValue((HomeUserInfo) null);
        }

    }

    public LiveData<SkinBean> getSkin() {
        return skin.get();
    }

    public void loadSkin(final Context context) {
        Observable.fromCallable(new Callable<SkinBean>() {
            @Override
            public SkinBean call() throws Exception {
                // Runs on an io thread; a null skin is turned into an error so only real data
                // reaches the LiveData.
                SkinBean skinBean = SkinUtil.getSkinBean(context);
                if (skinBean == null) {
                    throw new IllegalArgumentException("无皮肤数据");
                }
                return skinBean;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<SkinBean>() {
            @Override
            public void accept(SkinBean skinBean) throws Exception {
                // postValue because, with no observeOn, this consumer runs on the io thread.
                skin.get().postValue(skinBean);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // no skin data: the current skin stays
            }
        });
    }

    public void setParams(Map<String, String> data) {
        // Replaces rather than merges: a null map leaves the parameters empty, dropping any
        // previous coldStartId.
        this.params.clear();
        if (data != null) {
            this.params.putAll(data);
        }
    }

    public LiveData<LocationInfo> getLocation() {
        if (this.location == null) {
            this.location = new MutableLiveData<>();
        }
        return this.location;
    }

    /**
     * 请求数据
     */
    @NonNull
    @Override
    public DataFetcher createLoader(@NonNull PagingArch controller) {
        // Each fetchData call builds a new zip; the result arrives only once both the feed and the
        // banner stream have emitted.
        return new DataFetcher<HomeBannerData>() {
            @Override
            public void fetchData(final Callback<HomeBannerData> callback) {
                // Request and caching failures in either source are replaced by cached or empty
                // data, so only errors after that, such as in the banner mapping or this combiner,
                // reach onError.
                Observable.zip(loadFeedList(), loadBannerFeed(), new BiFunction<HomeFeedBeanVap, BannerResult, HomeBannerData>() {
                    @Override
                    public HomeBannerData apply(HomeFeedBeanVap homeFeed, BannerResult bannerResult) throws Exception {
                        HomeBannerData result = new HomeBannerData();
                        result.setHomeFeed(homeFeed);
                        result.setBannerResult(bannerResult);
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<HomeBannerData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onCleared can cancel a load that has not finished.
                        loads.add(d);
                    }

                    @Override
                    public void onNext(HomeBannerData homeBannerData) {
                        callback.onSuccess(homeBannerData);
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
        };
    }

    public boolean isLocationEmpty(HomeBannerData data) {
        // Null data counts as empty, as does data whose own isEmpty says so.
        return data == null || data.isEmpty();
    }

    public boolean canLoad(HomeBannerData last) {
        return true;
    }

    /**
     * 加载Banner数据
     */
    private Observable<BannerResult> loadBannerFeed() {
        return loadLocation().flatMap(new Function<LocationInfo, ObservableSource<BannerFeedBeanVap>>() {
            @Override
            public ObservableSource<BannerFeedBeanVap> apply(LocationInfo locationInfo) throws Exception {
                HomeTopBannerRequest request = new HomeTopBannerRequest();
                // EMPTY is checked by identity: without a GPS fix the request keeps its default
                // city.
                request.city = locationInfo == LocationInfo.EMPTY ? request.city : locationInfo.city;
                // The client call returns its result directly and runs on the io thread where
                // loadLocation emits; anything it throws goes to onErrorReturn.
                return Observable.just(VapClient.getInstance().getHomeBannerFeed2(request));
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<BannerFeedBeanVap>() {
            @Override
            public void accept(BannerFeedBeanVap bannerFeedBeanVap) throws Exception {
                // Caches the raw banner and records the save time in milliseconds under a separate
                // key.
                FileUtil.saveString(Globals.getApplication(), BANNER_FEED_KEY, FastJsonUtil.toJson(bannerFeedBeanVap));
                FileUtil.saveLong(Globals.getApplication(), "home_find_cache_dead_line", System.currentTimeMillis());
            }
        }).onErrorReturn(new Function<Throwable, BannerFeedBeanVap>() {
            @Override
            public BannerFeedBeanVap apply(Throwable throwable) throws Exception {
                //Banner加载失败时，使用本地缓存
                String cache = FileUtil.loadString(Globals.getApplication(), BANNER_FEED_KEY);
                BannerFeedBeanVap cacheData = null;
                // Fallback order: parsed cache, else defaultBanner; a missing cache or a null
                // parse result both end at defaultBanner.
                if (!TextUtils.isEmpty(cache)) {
                    cacheData = FastJsonUtil.fromJson(cache, BannerFeedBeanVap.class);
                    if (cacheData != null) {
                        return cacheData;
                    }
                }
                return defaultBanner; //Banner加载失败时，使用默认缓存
            }
        }).map(new Function<BannerFeedBeanVap, BannerResult>() {
            @Override
            public BannerResult apply(BannerFeedBeanVap bannerFeedBeanVap) throws Exception {
                // Identity check, so only the fallback sentinel becomes BannerResult.EMPTY, not a
                // real reply that happens to be empty.
                if (bannerFeedBeanVap == defaultBanner) {
                    return BannerResult.EMPTY;
                }
                BannerResult result = new BannerResult();
                result.setFeedData(BannerFeedBeanVap.parseFeedData(bannerFeedBeanVap));
                return result;
            }
        });
    }

    /**
     * 加载推荐流数据
     */
    private Observable<HomeFeedBeanVap> loadFeedList() {
        return loadLocation().flatMap(new Function<LocationInfo, ObservableSource<HomeFeedBeanVap>>() {
            @Override
            public ObservableSource<HomeFeedBeanVap> apply(LocationInfo locationInfo) throws Exception {
                HomeFeedListRequest request = new HomeFeedListRequest();
                // Always the first page of 10 items with tag -1; city and cold start id are the
                // only inputs that vary.
                request.limit = 10;
                request.page = 1;
                request.tagId = "-1";
                request.city = locationInfo == LocationInfo.EMPTY ? request.city : locationInfo.city;
                // Sent only when non-empty, otherwise the request keeps its default.
                String coldId = params.get("coldStartId");
                if (!TextUtils.isEmpty(coldId)) {
                    request.coldStartId = coldId;
                }
                return Observable.just(VapClient.getInstance().getFeedList2(request));
            }
        }).observeOn(Schedulers.io()).doOnNext(new Consumer<HomeFeedBeanVap>() {
            @Override
            public void accept(HomeFeedBeanVap homeFeedBeanVap) throws Exception {
                //缓存推荐流
                if (homeFeedBeanVap.feedDatas != null) {
                    FileUtil.saveString(Globals.getApplication(), RECOMMEND_FEED_CACHE_KEY, FastJsonUtil.toJson(homeFeedBeanVap));
                }
                // Parsing uses the price-type flag current at load time, so a later change to the
                // flag needs a new load.
                homeFeedBeanVap.parseFeedList(isPriceType());
            }
        }).onErrorReturn(new Function<Throwable, HomeFeedBeanVap>() {
            @Override
            public HomeFeedBeanVap apply(Throwable throwable) throws Exception {
                String cache = FileUtil.loadString(Globals.getApplication(), RECOMMEND_FEED_CACHE_KEY);
                HomeFeedBeanVap cacheData = null;
                if (!TextUtils.isEmpty(cache)) {
                    cacheData = FastJsonUtil.fromJson(cache, HomeFeedBeanVap.class);
                    if (cacheData != null) {
                        // Cached data is parsed with the current flag, just as a fresh reply would
                        // be.
                        cacheData.parseFeedList(isPriceType());
                    }
                }
                // Returns an empty feed object rather than null, since RxJava does not allow a
                // null item into the zip.
                return cacheData != null ? cacheData : new HomeFeedBeanVap();
            }
        });
    }

    private Observable<LocationInfo> loadLocation() {
        return Observable.fromCallable(new Callable<LocationInfo>() {
            @Override
            public LocationInfo call() throws Exception {
                // Read on every subscription; loadFeedList and loadBannerFeed each subscribe, so
                // one page load reads the location twice.
                GpsManager.LastKnownLocation last = GpsManager.getLastKnownLocation();
                // EMPTY is a shared sentinel compared by identity elsewhere, so it is never filled
                // in here.
                LocationInfo result = last != null ? new LocationInfo() : LocationInfo.EMPTY;
                if (last != null) {
                    result.city = last.city;
                    result.latitude = last.latitude;
                    result.longitude = last.longitude;
                    // Publishes only the first fix; later fixes feed the requests but leave the
                    // LiveData unchanged. getLocation also makes sure location is non-null for
                    // postValue.
                    if (getLocation().getValue() == null) {
                        location.postValue(result);
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io());
    }

    public static class LocationInfo {
        /**
         * Sentinel for no GPS fix that callers compare with ==, holding default 0 and null fields.
         */
        public static LocationInfo EMPTY = new LocationInfo();
        public double longitude;
        public double latitude;
        public String city;

        @Override
        public boolean equals(Object o) {
            if (o instanceof LocationInfo) {
                LocationInfo other = (LocationInfo) o;
                // Compares coordinates exactly and city null-safely, so EMPTY equals any instance
                // still at 0, 0 and null.
                return this.longitude == other.longitude && this.latitude == other.latitude
                        && Objects.equal(this.city, other.city);
            }
            return false;
        }
    }
}
